/*
 * A RelativeLayout that hosts fragments in itself, using its own view id as the container id of
 * every FragmentManager transaction. init must receive the FragmentManager before any add, replace
 * or remove call, otherwise those calls hit a null field. Every operation is pushed onto the back
 * stack, so Back undoes it.
 */
package com.mellarel.fragment.container;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FragmentContainer extends RelativeLayout {

	private FragmentManager mFragmentManager;

	public FragmentContainer(Context context) {
		super(context);
	}

	public FragmentContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragmentContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(FragmentManager manger) {
		mFragmentManager = manger;
	}

	/**
	 * Builds the back-stack entry name from the fragment's toString plus the current millisecond
	 * time and returns it, so a caller can later pop to that entry by name. The commit is
	 * asynchronous, so the fragment isn't attached yet when this returns.
	 */
	public String addFragment(Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.add(this.getId(), fragment, tag);
		String backTag = fragment.toString() + System.currentTimeMillis();
		fragmentTransaction.addToBackStack(backTag);
		fragmentTransaction.commit();
		return backTag;
	}

	public String replaceFragment(Fragment fragment, String tag) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.replace(this.getId(), fragment, tag);
		String backTag = fragment.toString() + System.currentTimeMillis();
		fragmentTransaction.addToBackStack(backTag);
		fragmentTransaction.commit();
		return backTag;
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		fragmentTransaction.remove(fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	public void removeFragment(String fragmentTag) {
		FragmentTransaction fragmentTransaction = mFragmentManager
				.beginTransaction();
		Fragment fragment = mFragmentManager.findFragmentByTag(fragmentTag);
		fragmentTransaction.remove(fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
}
