/*
 * Maps wheel index i to the number min + i, optionally passed through a format, so (0, 23, "%02d")
 * yields 24 items from "00" to "23".
 */
package com.mellarel.pickerview.lib;

/**
 * 数字区间 [min, max] 的滚轮 Adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {

    private final int mMin;
    private final int mMax;
    /** 格式, 如 "%02d"; null 时直接显示数字 */
    private final String mFormat;

    public NumericWheelAdapter(int min, int max) {
        this(min, max, null);
    }

    public NumericWheelAdapter(int min, int max, String format) {
        mMin = min;
        mMax = max;
        mFormat = format;
    }

    @Override
    public int getItemsCount() {
        // A range whose max is below its min gives 0 items rather than a negative count.
        return Math.max(0, mMax - mMin + 1);
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = mMin + index;
        return mFormat == null ? Integer.toString(value) : String.format(mFormat, value);
    }

    @Override
    public int getMaximumLength() {
        if (getItemsCount() == 0) {
            return -1;
        }
        // Only the two ends are measured, because the widest number sits at one end of the range;
        // for example, 1..31 gives max(1, 2) = 2.
        return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
    }
}
