/*
 * A full-width sheet anchored to the bottom of the screen, with a title, a LinearLayout that
 * callers fill with item views, and a cancel button that dismisses it.
 */
package com.mellarel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.R;

public class YotaPlusDialog extends Dialog implements View.OnClickListener {

	private TextView mTxtTitle;

	private LinearLayout mLayoutContent;

	private Button mBtnCancel;

	public YotaPlusDialog(Context context) {
		super(context, R.style.dialog);
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_yota_plus_layout);
		mTxtTitle = (TextView) findViewById(R.id.txt_dialog_yota_plus_title);
		mLayoutContent = (LinearLayout) findViewById(R.id.layout_dialog_yota_plus_content);
		mBtnCancel = (Button) findViewById(R.id.btn_dialog_plus_cancel);
		mBtnCancel.setOnClickListener(this);

		// Width is forced to MATCH_PARENT through the window attributes after setContentView, so
		// the sheet spans the screen instead of wrapping its content.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void show() {
		super.show();
	}

	public void setTitle(String titleString) {
		mTxtTitle.setText(titleString);
	}

	/**
	 * Views are appended in call order. Calling this each time the dialog is shown keeps adding
	 * rows, as nothing here clears the layout.
	 */
	public void addItem(View view) {
		mLayoutContent.addView(view);
	}

	public ViewGroup getContentGroup() {
		return mLayoutContent;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_plus_cancel: {
			dismiss();
		}
			break;

		default:
			break;
		}
	}
}
