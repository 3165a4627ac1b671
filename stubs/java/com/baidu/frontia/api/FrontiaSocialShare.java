// Stand-in for Baidu Frontia (a social sharing service): instead of the service's own share to
// each medium, the title, text and link go to Android's own share (ACTION_SEND chooser).
package com.baidu.frontia.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class FrontiaSocialShare {
	/** 分享内容没有链接 */
	private static final int ERROR_NO_LINK = -1;

	private Context mContext;
	/** mediaType -> 应用ID */
	private final Map<String, String> mClientIds = new HashMap<String, String>();

	public void setContext(Context context) {
		mContext = context;
	}

	public void setClientId(String mediaType, String clientId) {
		mClientIds.put(mediaType, clientId);
	}

	public void share(FrontiaSocialShareContent content, String mediaType, FrontiaSocialShareListener listener) {
		if (TextUtils.isEmpty(content.getLinkUrl())) {
			listener.onFailure(ERROR_NO_LINK, "分享内容没有链接");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
		String text = TextUtils.isEmpty(content.getContent()) ? content.getLinkUrl()
				: content.getContent() + " " + content.getLinkUrl();
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, content.getTitle());
		if (!(mContext instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(chooser);
		listener.onSuccess();
	}
}
