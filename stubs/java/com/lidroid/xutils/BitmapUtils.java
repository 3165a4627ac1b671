// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: loads a picture from a
// local path or an http(s) URL off the main thread and shows it. No cache: each display() loads.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	// The last uri asked for each view (main thread only): a late answer for an earlier uri,
	// e.g. in a recycled list row, is dropped.
	private static final Map<View, String> sLastUri = new WeakHashMap<View, String>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig mConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
	}

	/** Sets the picture on the view once loaded; a failure leaves the view as it is. */
	public void display(ImageView container, String uri) {
		display(container, uri, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				container.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable failedDrawable) {
			}
		});
	}

	/** Call on the main thread; the callback runs there too (at once for an empty uri). */
	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		sLastUri.put(container, uri);
		if (TextUtils.isEmpty(uri)) {
			callBack.onLoadFailed(container, uri, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!uri.equals(sLastUri.get(container))) {
							return;
						}
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, mConfig,
									BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, null);
						}
					}
				});
			}
		}, "BitmapUtils").start();
	}

	/** Decodes the picture at uri, or returns null. */
	private static Bitmap load(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			String path = uri.startsWith("file://") ? uri.substring(7) : uri;
			return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
