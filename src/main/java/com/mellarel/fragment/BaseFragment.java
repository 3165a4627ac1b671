/*
 * Base for fragments that inflate a single layout and then set themselves up from it. onCreateView
 * inflates the layout id returned by getContentViewId, passes the root to initViews and then calls
 * initData, so initData can rely on views wired in initViews. getViewById casts findViewById
 * results to the caller's expected type.
 */
package com.mellarel.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：加载getContentViewId()的布局，然后依次调用initViews和initData。
 */
public abstract class BaseFragment extends Fragment {

    // 子类的adapter用它加载条目布局
    protected LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false because the fragment manager adds the returned view itself;
        // container only supplies layout params.
        View contentView = inflater.inflate(getContentViewId(), container, false);
        initViews(contentView);
        initData();
        return contentView;
    }

    /**
     * 布局id
     */
    public abstract int getContentViewId();

    /**
     * 初始化视图
     */
    public abstract void initViews(View contentView);

    /**
     * 初始化数据
     */
    public abstract void initData();

    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(View parent, int id) {
        // The cast is unchecked, so a wrong target type fails with a ClassCastException where the
        // caller assigns the result, not here.
        return (T) parent.findViewById(id);
    }
}
