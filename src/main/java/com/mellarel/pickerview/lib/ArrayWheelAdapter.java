/*
 * Exposes a List as wheel items, rendering each element with toString(); a null list counts as
 * empty.
 */
package com.mellarel.pickerview.lib;

import java.util.List;

/**
 * 列表数据的滚轮 Adapter, 条目文字取 toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = mItems.get(index);
        return item == null ? null : item.toString();
    }

    @Override
    public int getMaximumLength() {
        // Starting at -1 means an empty list, or one holding only nulls, reports -1; WheelView
        // then falls back to a width of two characters.
        int max = -1;
        for (int i = 0; i < getItemsCount(); i++) {
            String text = getItem(i);
            if (text != null && text.length() > max) {
                max = text.length();
            }
        }
        return max;
    }
}
