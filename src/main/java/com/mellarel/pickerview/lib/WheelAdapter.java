package com.mellarel.pickerview.lib;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {

    /** 
     * 获取Adapter的长度
     * @return the adapter length
     */
    public abstract int getItemsCount();

    /**
     * 获取Adapter的Item
     * @param index the item index
     * @return the wheel item text or null
     */
    public abstract String getItem(int index);

    /**
     * 获取Item的最大长度
     * @return the maximum length of items text or -1 to ignore
     */
    public abstract int getMaximumLength();
}
