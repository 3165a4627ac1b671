/*
 * Runs a four-tab match screen for dates, activities, publishing and settings. Each tab is a child
 * fragment, and all four sit stacked in one container; a tab switch hides all of them and shows
 * one. initViews creates and adds the four children, so it has to run before any call to
 * showFragment, which hides and shows them and restyles the tab header. Header taps and
 * closePublish both go through showFragment. While this fragment exists it listens on the default
 * EventBus for MatchFragmentMessage posts and reloads the child fragment that the message names.
 */
package com.mellarel.match.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellarel.R;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.util.LogUtil;

import de.greenrobot.event.EventBus;

public class MatchFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int TYPE_DATE = 0;
    private static final int TYPE_ACTIVITY = 1;
    private static final int TYPE_PUBLISH_ACTIVITY = 2;
    private static final int TYPE_SET = 3;
    /**
     * Holds the type last passed to showFragment. It starts as the activity tab, which is also the
     * tab initData opens.
     */
    private int currentType = TYPE_ACTIVITY;

    private ImageView mImgSet;
    private TextView mTxtActivity;
    private TextView mTxtDate;
    private View mViewActivityLine;
    private View mViewDate;
    private View mViewAdd;
    private View mViewSet;
    private ImageView mImgAdd;


    private FragmentManager mFragmentManager;
    private DateFragment mFragmentDate;
    private ActiveFragment mFragmentActivity;
    public PublishFragment mPublishFragment;
    private MatchSetFragment mSetFragment;
    private FrameLayout mLayoutFragment;

    private String mParam1;
    private String mParam2;

    /**
     * Pending-reload flags that showFragment consumes: when a flag is true, the next tab switch
     * reloads that child and clears the flag.
     */
    private boolean refreshDate = false;
    private boolean refreshActive = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MatchFragment.
     */
    public static MatchFragment newInstance(String param1, String param2) {
        MatchFragment fragment = new MatchFragment();
        // The parameters go in the arguments Bundle so the framework can restore them when it
        // recreates the fragment through the empty constructor; onCreate reads them back.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MatchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Registered here and unregistered in onDestroy, so the bus drops this fragment once it is
        // destroyed. In between, onEventMainThread receives every MatchFragmentMessage posted to
        // the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_match;
    }

    @Override
    public void initViews(View rootView) {
        // The children are added through this manager, and showFragment uses the same one for its
        // hide and show transactions.
        mFragmentManager = getFragmentManager();
        mImgSet = getViewById(rootView, R.id.img_match_set);
        mTxtActivity = getViewById(rootView, R.id.txt_match_activity);
        mTxtDate = getViewById(rootView, R.id.txt_match_date);

        mViewActivityLine = getViewById(rootView, R.id.view_match_activity_line);
        mViewDate = getViewById(rootView, R.id.view_match_date_line);
        mViewSet = getViewById(rootView, R.id.match_set_line);
        mViewAdd = getViewById(rootView, R.id.match_add_line);
        mImgAdd = getViewById(rootView, R.id.img_match_add);

        mLayoutFragment = getViewById(rootView, R.id.layout_match_fragment_container);

        // All four header areas share onClick, which tells them apart by view id.
        getViewById(rootView, R.id.layoutMatchSet).setOnClickListener(this);
        getViewById(rootView, R.id.layoutMatchActivity).setOnClickListener(this);
        getViewById(rootView, R.id.layoutMatchDate).setOnClickListener(this);
        getViewById(rootView, R.id.layoutMatchAdd).setOnClickListener(this);

        mFragmentDate = DateFragment.newInstance(null, null);
        mFragmentActivity = ActiveFragment.newInstance(null, null);
        mPublishFragment = new PublishFragment();
        mSetFragment = new MatchSetFragment();
        // All four children go into the same container in one transaction and stay added.
        // Switching tabs only hides and shows them, so each one keeps its view and state between
        // switches.
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.layout_match_fragment_container, mFragmentDate);
        transaction.add(R.id.layout_match_fragment_container, mFragmentActivity);
        transaction.add(R.id.layout_match_fragment_container, mPublishFragment);
        transaction.add(R.id.layout_match_fragment_container, mSetFragment);
        transaction.commit();

    }

    @Override
    public void initData() {
        // Opens on the activity tab, matching the initial currentType.
        showFragment(TYPE_ACTIVITY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutMatchSet:
                //设置
                showFragment(TYPE_SET);
                break;
            case R.id.layoutMatchActivity:
                //活动
                showFragment(TYPE_ACTIVITY);
                break;
            case R.id.layoutMatchDate:
                //约会
                showFragment(TYPE_DATE);
                break;
            case R.id.layoutMatchAdd:
                //添加
                if (!mPublishFragment.isHidden()) {
                    showFragment(TYPE_ACTIVITY);
                } else {
                    showFragment(TYPE_PUBLISH_ACTIVITY);
                }
                break;
            default:
                break;
        }
    }

    /**
     * type must be one of the four TYPE constants. For example, showFragment(TYPE_SET) resets the
     * header, hides all four children, swaps in the set_open icon, shows the set underline and
     * finally shows mSetFragment, all in one committed transaction.
     */
    private void showFragment(int type) {
        //将所有的Fragment都置为隐藏状态。
        reInitViewState();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();

        // The target is hidden along with the others; the show at the end of the same transaction
        // reveals it again, so the caller never needs to know which child was visible.
        transaction.hide(mFragmentActivity);
        transaction.hide(mFragmentDate);
        transaction.hide(mPublishFragment);
        transaction.hide(mSetFragment);
        Fragment fragment = null;

        switch (type) {
            case TYPE_DATE:
                mTxtDate.setTextColor(getResources().getColor(R.color.match_title_select));
                mViewDate.setVisibility(View.VISIBLE);
                fragment = mFragmentDate;
                break;
            case TYPE_ACTIVITY:
                mTxtActivity.setTextColor(getResources().getColor(R.color.match_title_select));
                mViewActivityLine.setVisibility(View.VISIBLE);
                fragment = mFragmentActivity;
                break;
            case TYPE_PUBLISH_ACTIVITY:
                fragment = mPublishFragment;
                mImgAdd.setImageResource(R.drawable.plus_iocn_click);
                mViewAdd.setVisibility(View.VISIBLE);

                break;
            case TYPE_SET:
                fragment = mSetFragment;
                mImgSet.setImageResource(R.drawable.set_open);
                mViewSet.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        // Each pending refresh runs once, at the first tab switch after its flag was set,
        // whichever tab is chosen.
        if (refreshDate) {
            mFragmentDate.loadData();
            refreshDate = false;

        }

        if (refreshActive) {
            mFragmentActivity.loadData();
            refreshActive = false;
        }

        currentType = type;
        transaction.show(fragment).commit();
    }

    /**
     * Puts every header text, icon and underline back in its unselected state, so after a switch
     * the only highlighted item is the one set by the showFragment branch.
     */
    private void reInitViewState() {
        mTxtActivity.setTextColor(getResources().getColor(R.color.match_title_unselect));
        mTxtDate.setTextColor(getResources().getColor(R.color.match_title_unselect));
        mImgAdd.setImageResource(R.drawable.btn_match_add_noraml);
        mImgSet.setImageResource(R.drawable.btn_match_set_normal);

        mViewDate.setVisibility(View.INVISIBLE);
        mViewActivityLine.setVisibility(View.INVISIBLE);
        mViewSet.setVisibility(View.INVISIBLE);
        mViewAdd.setVisibility(View.INVISIBLE);


    }


    /**
     * The null check covers calls made before initViews has created the activity child.
     */
    public void refreshPushActive() {
        if (mFragmentActivity != null) {
            mFragmentActivity.refreshPush();
        }
    }


    /**
     * Under EventBus's method-name convention this handler runs on the main thread, so the child
     * reloads can touch views. The named child reloads whether or not its tab is currently
     * showing.
     */
    public void onEventMainThread(MatchFragmentMessage message) {
        switch (message.type) {
            case MatchFragmentMessage.TYPE_DATE_CHANGED:
                LogUtil.d("CRL", "约会设置改变");
                mFragmentDate.loadData();

                break;
            case MatchFragmentMessage.TYPE_ACTIVE_CHANGED:
                LogUtil.d("CRL", "活动设置改变");
                mFragmentActivity.loadData();
                break;
            case MatchFragmentMessage.SHUAXIN_PUBLISH:
                mPublishFragment.loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Same toggle as the add button. If the publish page is hidden when this is called, it opens
     * that page instead of doing nothing.
     */
    public void closePublish() {
        if (!mPublishFragment.isHidden()) {
            showFragment(TYPE_ACTIVITY);
        } else {
            showFragment(TYPE_PUBLISH_ACTIVITY);
        }
    }

    /**
     * Posted by MatchSetFragment after the server accepts a changed setting, and by
     * CreateActivityFragment after a publish. type picks which child reloads.
     */
    public static class MatchFragmentMessage {
        public static final int TYPE_DATE_CHANGED = 0;
        public static final int TYPE_ACTIVE_CHANGED = 1;
        public static final int SHUAXIN_PUBLISH = 2;
        public int type;
    }
}
