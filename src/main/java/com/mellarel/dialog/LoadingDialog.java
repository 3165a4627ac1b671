/*
 * Shows a modal spinner from the dialog_loading layout and the rotate animation, and links it to
 * one xUtils HttpHandler so that cancelling the dialog cancels that request. Callers create it,
 * may call setHttpHandler, then show it.
 */
package com.mellarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;

public class LoadingDialog extends Dialog {

	private ImageView mImgLoading;
	private HttpHandler httpHandler;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomDialog);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_loading);
		Animation operatingAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.rotate);
		mImgLoading = (ImageView) findViewById(R.id.img_loading);
		mImgLoading.startAnimation(operatingAnim);
		// Runs on cancel (back press or cancel()) but not on dismiss(), so closing the dialog with
		// dismiss() leaves the request running.
		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpHandler != null) {
					httpHandler.cancel();
				}
			}
		});
	}
	
	public void setHttpHandler(HttpHandler httpHandler) {
		this.httpHandler = httpHandler;
	}
}
