/*
 * Shows a paged introduction with an image and a text on each page, a row of indicator dots and a
 * button whose label follows the page. initViews builds Data items from pics and txts, attaches
 * the adapter, and then initIndex adds one dot per adapter page. The page-change listener uses
 * preSelectIndex to unmark the old dot, marks the new one and relabels the button. The start
 * button moves one page forward, or opens login and finishes on the last page; the login button
 * does so at once.
 */
package com.mellarel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellarel.R;

import java.util.ArrayList;

public class WelcomeActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private LinearLayout mLayoutIndex;
    private ViewPagerAdapter mPagerAdapter;
    private Button mBtnTips;
    private Button mBtnLogin;

    /**
     * Position of the currently marked dot; it starts at 0, matching the first dot that initIndex
     * marks.
     */
    private int preSelectIndex;

    private int[] resources = {
            0xaabbccff,
            0x11ddffff,
            0xccddffff,
            0x44ddaaff,
            0x5658aeff
    };

    /**
     * pics sets the page count, so txts must have at least as many entries.
     */
    private int[] pics = {
            R.drawable.index_1,
            R.drawable.index_2,
            R.drawable.index_3,
            R.drawable.index_4,
            R.drawable.index_5
    };

    private int[] txts = {
            R.string.index_1,
            R.string.index_2,
            R.string.index_3,
            R.string.index_4,
            R.string.index_5
    };

    /**
     * Read by page position in onPageSelected, so it needs at least one label per page.
     */
    private String[] btnTxts = {
            "开始", "下一步", "好的", "学会了", "注册！"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initViews();
    }

    private void initViews() {
        // 引导按钮
        mBtnTips = (Button) findViewById(R.id.btn_welcome_start);
        mBtnTips.setOnClickListener(this);

        // 用户登录按钮
        mBtnLogin = (Button) findViewById(R.id.btn_welcome_login);
        mBtnLogin.setOnClickListener(this);

        // viewpager index layout
        mLayoutIndex = (LinearLayout) findViewById(R.id.layout_welcome_index);

        mViewPager = (ViewPager) findViewById(R.id.view_pager_welcome);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {

                ((ImageView) mLayoutIndex.getChildAt(preSelectIndex)).setImageResource(R.drawable.icon_welcome_index_unselect);
                ((ImageView) mLayoutIndex.getChildAt(position)).setImageResource(R.drawable.icon_welcome_index_select);
                mBtnTips.setText(btnTxts[position]);
                preSelectIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        ArrayList<Data> datas = new ArrayList<>();
        // Example: five pics give five pages, each with txts[i] resolved to a string here.
        for (int i = 0; i < pics.length; i++) {
            Data data = new Data();
            data.picId = pics[i];
            data.text = getResources().getString(txts[i]);
            datas.add(data);
        }
        mPagerAdapter = new ViewPagerAdapter(datas);
        mViewPager.setAdapter(mPagerAdapter);

        // 创建底部页码指示器
        initIndex();
    }

    // 初始化底部页码指示器布局，生成指示器view并添加到布局中，初始化当前页码为1
    private void initIndex() {
        int count = mPagerAdapter.getCount();
        for ( int i = 0 ; i < count ; i++ ) {
            ImageView view = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 默认为未选中状态
            view.setImageResource(R.drawable.icon_welcome_index_unselect);
            // Both side margins use the same dimension resource.
            params.leftMargin = (int) getResources().getDimension(R.dimen.welcome_index_margin_left);
            params.rightMargin = (int) getResources().getDimension(R.dimen.welcome_index_margin_left);
            mLayoutIndex.addView(view, params);
        }
        ((ImageView) mLayoutIndex.getChildAt(0)).setImageResource(R.drawable.icon_welcome_index_select);  // 将底部页码指示器初始化为第一页
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 进入登录界面
            case R.id.btn_welcome_login:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            // 下一步，或直接跳到登录界面
            case R.id.btn_welcome_start:
                int position = mViewPager.getCurrentItem();
                // With five pages, pressing on index 3 moves to 4; on index 4, 5 is not less than
                // 5, so login opens instead.
                if (position + 1 < mPagerAdapter.getCount()) {
                    mViewPager.setCurrentItem(++position);
                } else {
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Holds one page's drawable id and its text, already resolved to a string.
     */
    private class Data {
        public int picId;
        public String text;
    }

    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<Data> datas;
        private LayoutInflater inflater;

        private ViewPagerAdapter(ArrayList<Data> items) {
            datas = items;
            inflater = LayoutInflater.from(WelcomeActivity.this);
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = inflater.inflate(R.layout.layout_welcome_item, container, false);
            ImageView img = (ImageView) contentView.findViewById(R.id.img_welcome_item);
            TextView txt = (TextView) contentView.findViewById(R.id.txt_welcome_item);
            img.setImageResource(datas.get(position).picId);
            txt.setText(datas.get(position).text);
            // The inflated view is added to the container, then returned so the pager can later
            // hand it back to destroyItem.
            container.addView(contentView, 0);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem returned, so the container keeps only pages
            // the pager still holds.
            container.removeView((View)object);
        }
    }
}
