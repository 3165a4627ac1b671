/*
 * Inflates one item of the plus menu and fills in its icon and label. getPlusItem must run before
 * either setConent overload, because until then the icon and text views are null.
 */
package com.mellarel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.R;

/**
 * 加号菜单中展现的Item
 * 
 */
public class PlusItem {
	private View mViewPlus;
	private ImageView mImgIcon;
	private TextView mTxtName;
	
	public View getPlusItem(Context pContext, ViewGroup pParent) {
		// attachToRoot is false, so the parent only supplies layout params; the caller must add
		// the returned view itself.
		mViewPlus = LayoutInflater.from(pContext).inflate(R.layout.item_plus_layout, pParent, false);
		mImgIcon = (ImageView) mViewPlus.findViewById(R.id.img_item_plus_icon);
		mTxtName = (TextView) mViewPlus.findViewById(R.id.txt_item_plus_name);
		return mViewPlus;
	}
	
	public void setConent(int pIcon, int pName){
		mImgIcon.setImageResource(pIcon);
		mTxtName.setText(pName);
	}
	
	public void setConent(int pIcon, String pName) {
		mImgIcon.setImageResource(pIcon);
		mTxtName.setText(pName);
	}
}
