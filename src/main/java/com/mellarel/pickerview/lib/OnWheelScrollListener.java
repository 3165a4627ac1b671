/*
 * Callbacks for a WheelView, invoked when a scroll starts and when it finishes.
 */
package com.mellarel.pickerview.lib;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    public abstract void onScrollingStarted(WheelView wheel);
    public abstract void onScrollingFinished(WheelView wheel);
}
