/*
 * Wraps a PopupWindow around a BaseMenuView's content. The constructor builds the window and
 * registers itself with the menu view. show centers the popup above an anchor view, and the menu
 * key or a touch outside dismisses it.
 */
package com.mellarel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.mellarel.util.Utils;

public class CustomPopupMenu {
	private Context mContext = null;
	private BaseMenuView mMenuView;
	private PopupWindow mPopupWindow;

	public CustomPopupMenu(Context context, BaseMenuView menuView) {
		mContext = context;
		mMenuView = menuView;
		initMenu(mMenuView.getContentView());
		mMenuView.setPopupMenu(this);
	}

	/**
	 * 初始化菜单
	 */
	private void initMenu(View pMenuViewContent) {
		// The window has a fixed size of 234x114 dp and is focusable, so the content view can
		// receive key events.
		mPopupWindow = new PopupWindow(pMenuViewContent,
				Utils.dip2px(mContext, 234), Utils.dip2px(mContext, 114), true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set, even one with no bitmap, so that outside touches and back
		// presses can dismiss the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
				mContext.getResources(), (Bitmap) null));
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the first ACTION_DOWN of the menu key is consumed, and it closes the popup;
				// repeats and other keys pass through unhandled.
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& event.getRepeatCount() == 0
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (mPopupWindow != null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					result = true;
				}
				return result;
			}
		});
	}

	public void show(View view, int xOff, int yOff) {
		// Does nothing if the popup is already showing, so repeated calls don't move it.
		if (null != mPopupWindow && !mPopupWindow.isShowing()) {
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			// measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural size
			// rather than the window's fixed size.
			mMenuView.mContentView.measure(0, 0);
			int width = mMenuView.mContentView.getMeasuredWidth();
			int height = mMenuView.mContentView.getMeasuredHeight();
			// No gravity, so screen coordinates. For an anchor at (300, 800) and content 200x100,
			// the popup goes to (200, 700).
			mPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - width / 2,
					location[1] - height);
		}
	}

	public void dismiss() {
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		}
	}
}
