/*
 * A two-button confirmation dialog whose title, body and button labels are set after construction;
 * clicks on the left or right button go to one OnClickYotaDialogListener. Neither button closes
 * the dialog, so the listener must call dismiss() itself.
 */
package com.mellarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellarel.R;

public class YotaDialog extends Dialog implements View.OnClickListener {

	private TextView mTxtTitle;

	private TextView mTxtContent;

	private OnClickYotaDialogListener commitListener;

	private Button mBtnLeft;

	private Button mBtnRight;

	public YotaDialog(Context context) {
		super(context, R.style.CustomDialog);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_yota_sure_layout);
		mTxtTitle = (TextView) findViewById(R.id.txt_dialog_yota_title);
		mTxtContent = (TextView) findViewById(R.id.txt_dialog_yota_content);
		mBtnLeft = (Button) findViewById(R.id.btn_dialog_yota_left);
		mBtnRight = (Button) findViewById(R.id.btn_dialog_yota_right);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
	}
	
	public void setLeftText(String leftText) {
		mBtnLeft.setText(leftText);
	}
	
	public void setRightText(String rightText) {
		mBtnRight.setText(rightText);
	}

	/**
	 * Overloads rather than overrides Dialog.setTitle(CharSequence): only a String argument
	 * reaches this title view, while any other CharSequence still sets the window title.
	 */
	public void setTitle(String titleString) {
		mTxtTitle.setText(titleString);
	}

	public void setContent(String contentString) {
		mTxtContent.setText(contentString);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, both buttons do nothing.
		switch (v.getId()) {
		case R.id.btn_dialog_yota_left: {
			if (commitListener != null) {
				commitListener.onClickLeft();
			}
		}
			break;
		case R.id.btn_dialog_yota_right: {
			if (commitListener != null) {
				commitListener.onClickRight();
			}
		}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Takes effect for the next click; passing null disables both buttons.
	 */
	public void setOnClickYotaDialogListener(OnClickYotaDialogListener commitListener) {
		this.commitListener = commitListener;
	}

	public interface OnClickYotaDialogListener {
		void onClickRight();

		void onClickLeft();
	}
}
