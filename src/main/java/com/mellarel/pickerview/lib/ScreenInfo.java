package com.mellarel.pickerview.lib;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸(像素)与密度.
 */
public class ScreenInfo {

    private final int mWidth;
    private final int mHeight;
    private final float mDensity;

    public ScreenInfo(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        mDensity = dm.density;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float getDensity() {
        return mDensity;
    }
}
