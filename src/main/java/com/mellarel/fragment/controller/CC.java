/*
 * Static shortcut to one shared FragmentContainer: setFragmentContainer stores it, and every other
 * method forwards to it with the same arguments and result. The field starts null, so
 * setFragmentContainer must run before any fragment call, and a later call replaces the target.
 */
package com.mellarel.fragment.controller;

import android.support.v4.app.Fragment;

import com.mellarel.fragment.container.FragmentContainer;

public class CC {

	private static FragmentContainer fragmentContainer;

	public static FragmentContainer getFragmentContainer() {
		return fragmentContainer;
	}

	public static void setFragmentContainer(FragmentContainer fragmentContainer) {
		CC.fragmentContainer = fragmentContainer;
	}

	public static String addFragment(Fragment fragment, String tag) {
		return fragmentContainer.addFragment(fragment, tag);
	}

	public static String replaceFragment(Fragment fragment, String tag) {
		return fragmentContainer.replaceFragment(fragment, tag);
	}

	public static void removeFragment(Fragment fragment) {
		fragmentContainer.removeFragment(fragment);
	}

	public static void removeFragment(String fragmentTag) {
		fragmentContainer.removeFragment(fragmentTag);
	}
}
