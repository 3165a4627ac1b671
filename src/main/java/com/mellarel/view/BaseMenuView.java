/*
 * Base for popup menu content: subclasses build the view, and CustomPopupMenu links itself back
 * through setPopupMenu.
 */
package com.mellarel.view;

import android.content.Context;
import android.view.View;

/**
 * 菜单基类
 */
public abstract class BaseMenuView {
	protected Context mContext;
	public View mContentView;
	private CustomPopupMenu mCustomPopupMenu;
	
	public BaseMenuView(Context context) {
		mContext = context;
		// createContentView runs inside this superclass constructor, so a subclass's own fields
		// are not yet initialized when it executes.
		mContentView = createContentView();
	}
	
	//创建内容视图
	public abstract View createContentView();
	
	protected View getContentView() {
		return mContentView;
	}
	
	public CustomPopupMenu getPopupMenu(){
		return mCustomPopupMenu;
	} 
	
	void setPopupMenu(CustomPopupMenu pCustomPopupMenu) {
		mCustomPopupMenu = pCustomPopupMenu;
	}
}
