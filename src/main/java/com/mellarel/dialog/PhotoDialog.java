/*
 * Offers a menu of photo actions anchored to the bottom of the screen: gallery, camera, show the
 * big picture, delete and cancel. Each action entry reports to the single OnClickPhotoItemListener
 * and then closes the dialog. showDelete and showBigPicButton each make one entry visible together
 * with its separator line.
 */
package com.mellarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.R;

public class PhotoDialog extends Dialog implements View.OnClickListener {

	private OnClickPhotoItemListener onClickPhotoItemListener;
	TextView mTxtDelete = null;
	private ImageView bigPicline;
	private ImageView line;
	private TextView btnShowBigPic;

	public PhotoDialog(Context context) {
		super(context, R.style.CustomDialog);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_photo_select);
		// Tapping outside cancels the dialog without calling any listener method.
		setCanceledOnTouchOutside(true);

		TextView txtGralley = (TextView) findViewById(R.id.txt_photo_gralley);
		txtGralley.setOnClickListener(this);

		TextView txtCamera = (TextView) findViewById(R.id.txt_photo_camera);
		txtCamera.setOnClickListener(this);

		mTxtDelete = (TextView) findViewById(R.id.txt_photo_delete);
		mTxtDelete.setOnClickListener(this);

		bigPicline = (ImageView) findViewById(R.id.ivShowBigPic_line);
		btnShowBigPic = (TextView) findViewById(R.id.txt_show_big_pic);
		btnShowBigPic.setOnClickListener(this);
		
		line = (ImageView) findViewById(R.id.img_photo_line);

		Button btnCancel = (Button) findViewById(R.id.btn_photo_cancel);
		btnCancel.setOnClickListener(this);

		// Pins the window to the bottom of the screen, like an action sheet.
		this.getWindow().setGravity(Gravity.BOTTOM);
	}

	public void showDelete() {
		line.setVisibility(View.VISIBLE);
		mTxtDelete.setVisibility(View.VISIBLE);
	}
	
	public void showBigPicButton() {
		bigPicline.setVisibility(View.VISIBLE);

		btnShowBigPic.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// The listener is called before dismiss(), so it runs while the dialog is still showing;
		// with no listener set, every entry just closes the dialog.
		switch (view.getId()) {
		case R.id.txt_photo_camera: {
			if (onClickPhotoItemListener != null) {
				onClickPhotoItemListener.onClickCamera();
			}
			dismiss();
		}
			break;
		case R.id.txt_photo_gralley: {
			if (onClickPhotoItemListener != null) {
				onClickPhotoItemListener.onClickGralley();
			}
			dismiss();
		}
			break;
		case R.id.txt_show_big_pic: {
			if (onClickPhotoItemListener != null) {
				onClickPhotoItemListener.onClickBigPic();
			}
			dismiss();
		}
			break;
		case R.id.txt_photo_delete: {
			if (onClickPhotoItemListener != null) {
				onClickPhotoItemListener.onClickDelete();
			}
			dismiss();
		}
			break;
		case R.id.btn_photo_cancel: {
			dismiss();
		}
		default:
			break;
		}
	}

	/**
	 * Only one listener is kept; a later call replaces it, and null turns the entries into plain
	 * close buttons.
	 */
	public void setOnClickPhotoItemListener(
			OnClickPhotoItemListener onClickPhotoItemListener) {
		this.onClickPhotoItemListener = onClickPhotoItemListener;
	}

	public interface OnClickPhotoItemListener {
		void onClickGralley();

		void onClickCamera();

		void onClickDelete();

		void onClickBigPic();
	}
}
