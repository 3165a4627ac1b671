/*
 * Shows a swipeable stack of candidate users for dates, filled page by page from the server, with
 * a ripple loading screen or a countdown when there are no cards. loadData fills the shared data
 * list, and DateAdapter turns it into cards. A Yota swipe or Yota button sends a match request,
 * and a Nope swipe or Nope button sends a dislike. Every card exit calls isEmpty. When the adapter
 * is empty, isEmpty moves to the next page, asks the server for a lock time and reloads on
 * success. A server countdown instead starts DateCountDownTimer, whose finish goes back through
 * isEmpty, so page, size, data and countDownTimer are the state these paths share.
 */
package com.mellarel.match.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.mellarel.R;
import com.mellarel.dao.PushDB;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.match.activity.UserInfoActivity;
import com.mellarel.match.view.ConveyView;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONArrayRequestCallBack;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.MacthPersonUser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.net.parser.SimpleUserParser;
import com.mellarel.util.BitmapUtil;
import com.mellarel.util.LogUtil;
import com.mellarel.util.Utils;
import com.mellarel.view.CustomPopupMenu;
import com.mellarel.view.RippleBackground;
import com.mellarel.view.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;

public class DateFragment extends BaseFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private TextView tvContent;
    /**
     * Built in initViews from the application context and used by DateAdapter.getView for every
     * card avatar, so cards can only be drawn after initViews.
     */
    BitmapUtils bitmapUtils = null;

    private SwipeFlingAdapterView mFlingView;
    private DateAdapter mAdapter;
    private TextView mTxtTime;
    /**
     * The list from the latest page; removeFirstObjectInAdapter drops its first element and
     * loadData replaces the reference.
     */
    private ArrayList<PersionInfoParser.PersonInfo> data = new ArrayList<PersionInfoParser.PersonInfo>();

    private RelativeLayout mGroupRoot;
    private RippleBackground mViewLoad;
    private RippleBackground mRippleBg;
    private ImageView mImgAvatar;
    private LinearLayout mLayoutCountDown;
    private ImageView mImgShare;
    private TextView mTxtLoadingTips;
    private int setResult;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DateFragment.
     */
    public static DateFragment newInstance(String param1, String param2) {
        DateFragment fragment = new DateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DateFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_date;
    }

    @Override
    public void initViews(View rootView) {
        // mRippleBg, mImgAvatar and mImgShare are looked up inside the loading layout, not
        // rootView, so they belong to the ripple loading screen.
        mTxtTime = getViewById(rootView, R.id.txt_date_count_down);
        tvContent = getViewById(rootView, R.id.tvContent);
        mTxtLoadingTips = getViewById(rootView, R.id.txt_loading_tips);
        mLayoutCountDown = getViewById(rootView, R.id.layout_date_count_down);
        mGroupRoot = getViewById(rootView, R.id.layout_date_parent);
        mViewLoad = getViewById(rootView, R.id.layout_date_loading);
        mRippleBg = getViewById(mViewLoad, R.id.ripple_bg_narrow);
        mImgAvatar = getViewById(mViewLoad, R.id.img_load_data_avatar);
        mImgShare = getViewById(mViewLoad, R.id.img_load_data_share);

        mImgShare.setOnClickListener(this);
        mFlingView = getViewById(rootView, R.id.fling_date);
        mFlingView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // The tapped person is stored in PersonManager and persisted through PushDB before
                // UserInfoActivity starts; the Intent carries no extras, so the person reaches
                // that screen only through this shared state.
                PersonManager.getInstances().setOtherPerson(mAdapter.getDatas().get(itemPosition));
                //保存到本地数据库里
                PushDB db = PushDB.getInstance();
                db.savePerson(mAdapter.getDatas().get(itemPosition));
                PersonManager.getInstances().getOtherPerson().status = mAdapter.getDatas().get(itemPosition).status;
                //跳转到用户页面
                Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent);
            }
        });
        mAdapter = new DateAdapter(data);
        mFlingView.setAdapter(mAdapter);
        mFlingView.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {
            @Override
            public void removeFirstObjectInAdapter() {
                // The fling view takes the top card, so element 0 is dropped; data and the
                // adapter's list are the same object after initViews and after any load that
                // reaches setDatas.
                data.remove(0);
                mAdapter.notifyDataSetChanged();
            }


            @Override
            public void onScroll(float scrollProgressPercent) {
                //数字为负向左,或 左倾

                if (scrollProgressPercent < 0) {
                    // Only the exact extremes show a label: -1 shows the red Yota, 1 the white
                    // Nope, and a partial tilt such as -0.5 or 0.4 hides the label.
                    if (scrollProgressPercent == -1) {
                        //红色YOTA
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText("Yota");
                        tvContent.setTextColor(Color.parseColor("#FE5352"));
                    } else {
                        tvContent.setVisibility(View.GONE);
                    }
                } else {

                    //数字正 为向右,或 右倾
                    //白色大写nope
                    if (scrollProgressPercent == 1) {
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText("Nope");
                        tvContent.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        tvContent.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onRightCardExit(Object dataObject) {
                //检查是否需要锁定
                isEmpty();
                tvContent.setVisibility(View.GONE);
                //不喜欢
                if (dataObject instanceof PersionInfoParser.PersonInfo) {
                    PersionInfoParser.PersonInfo user = (PersionInfoParser.PersonInfo) dataObject;
                    // Both callbacks are empty, so the dislike's result is not shown to the user.
                    NetManager.doDislikeDate(user.uid, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                        @Override
                        public void onFinish(int code, String message, SimpParser simpParser) {

                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                }
            }


            @Override
            public void onLeftCardExit(Object dataObject) {
                //检查是否需要锁定
                isEmpty();
                tvContent.setVisibility(View.GONE);
                if (dataObject instanceof PersionInfoParser.PersonInfo) {
                    PersionInfoParser.PersonInfo user = (PersionInfoParser.PersonInfo) dataObject;
                    // Left is Yota: the match request, then the same dislike that the Yota button's
                    // right exit sends, which takes the card out of later loads.
                    NetManager.doMatchDate(user.uid, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                        @Override
                        public void onFinish(int code, String message, SimpParser simpParser) {
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                    NetManager.doDislikeDate(user.uid, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                        @Override
                        public void onFinish(int code, String message, SimpParser simpParser) {
                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                }
            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {

            }
        });

        mImgAvatar.setOnClickListener(this);
        bitmapUtils = new BitmapUtils(getActivity().getApplicationContext());
    }

    @Override
    public void initData() {

        // A separate BitmapUtils tied to the activity loads the user's own avatar into the centre
        // of the loading screen; the field instance is kept for the cards.
        BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
        bitmapUtils.display(mImgAvatar, PersonManager.getInstances().getPersonInfo().avatar, new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                // Rounds the corners with a radius of 360 before display; a failed load leaves the
                // image unchanged.
                imageView.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, 360));
            }

            @Override
            public void onLoadFailed(ImageView v, String s, Drawable d) {

            }
        });
        // Relinks the adapter to the current data list, which loadData may have replaced since the
        // adapter was built in initViews.
        mAdapter.setDatas(data);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_load_data_share://分享
                Utils.share(getActivity(), "");
                break;
        }
    }

    /**
     * 判断是否需要上锁
     */
    private void isEmpty() {

        // Example: with page 1 and no cards left, page becomes 2 and doLockTime is sent. Only a
        // code of 0 loads 30 users from page 2; an error leaves page at 2 with nothing loaded.
        if (mAdapter.getCount() == 0) {
            page++;
            LogUtil.d("CRL", "lock ");
            NetManager.doLockTime(new JSONObjectRequestCallBack<SimpleUserParser>(new SimpleUserParser()) {
                @Override
                public void onFinish(int code, String message, SimpleUserParser simpleUserParser) {
                    LogUtil.d("CRL", "lock finish " + message);
                    if (code == 0) {
                        loadData(size, page);
                    }
                }

                @Override
                public void onError(String message) {
                    LogUtil.d("CRL", "lock onError " + message);
                }
            });
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        // countDownTimer is null only when no countdown runs, because the timer clears it in
        // onFinish and onDestroy clears it too. While a countdown runs, or while cards remain,
        // showing the fragment only stops the ripples.
        super.onHiddenChanged(hidden);
        //如果不是隐藏就重新加在动画 true就停掉动画
        if (!hidden) {
            //加个判断 如果显示的时候数据为空 并且没有计时也没有倒计时

            if (mAdapter.getCount() == 0 && countDownTimer == null) {
                //没有数据重新请求
                loadData(size, page);
            } else {
                mViewLoad.stopRippleAnimation();
                mRippleBg.stopRippleAnimation();
            }

        } else {
            mViewLoad.stopRippleAnimation();
            mRippleBg.stopRippleAnimation();
        }
    }

    /**
     * Page number sent to doGetAllDate, starting at 1. isEmpty raises it, and a countdown response
     * lowers it.
     */
    private int page = 1;

    /**
     * Number of users asked for per page, sent as a string.
     */
    private int size = 30;

    public void loadData() {
        loadData(size, page);
    }

    /**
     * Switches to the loading screen first: ripples start, and the card stack and countdown are
     * hidden. The response then starts a countdown or, when users came back, moves them into the
     * adapter. With no users and no countdown, the loading screen stays up with its ripples
     * stopped.
     */
    public void loadData(int size, int page) {
        mViewLoad.setVisibility(View.VISIBLE);
        mFlingView.setVisibility(View.INVISIBLE);
        mLayoutCountDown.setVisibility(View.INVISIBLE);
        mViewLoad.startRippleAnimation();
        mRippleBg.startRippleAnimation();
        NetManager.doGetAllDate(String.valueOf(size), String.valueOf(page), new JSONArrayRequestCallBack<MacthPersonUser>(new MacthPersonUser()) {
            @Override
            public void onFinish(int code, String message, MacthPersonUser personUser) {
                mViewLoad.stopRippleAnimation();
                mRippleBg.stopRippleAnimation();
                // data now points to the server's list in both branches, but only the
                // non-countdown branch hands it to the adapter.
                data = personUser.users;
                if (personUser.countDown != 0) {
                    //显示倒计时
                    mLayoutCountDown.setVisibility(View.VISIBLE);
                    mTxtLoadingTips.setVisibility(View.INVISIBLE);

                    //开始计时
                    DateFragment.this.page--;
                    // countDown is in seconds, turned into milliseconds with one-second ticks; a
                    // countDown of 90 gives a 90000 ms timer that ticks about 90 times.
                    countDownTimer = new DateCountDownTimer(personUser.countDown * 1000, 1000);
                    countDownTimer.start();
                } else {
                    if (data.size() != 0) {
                        mAdapter.setDatas(data);
                        mAdapter.notifyDataSetChanged();
                        mViewLoad.setVisibility(View.INVISIBLE);
                        mFlingView.setVisibility(View.VISIBLE);
                    }
                }
                // The server message is shown as a toast whichever branch ran.
                Utils.showToast(message);

            }

            @Override
            public void onError(String message) {
                mViewLoad.stopRippleAnimation();
                mRippleBg.stopRippleAnimation();
                Utils.showToast(message);
            }
        });
    }


    /**
     * Keeps a reference to the list it is given, not a copy, so removals made through data show
     * here after notifyDataSetChanged while both refer to the same list.
     */
    private class DateAdapter extends BaseAdapter {
        private ArrayList<PersionInfoParser.PersonInfo> datas = new ArrayList<PersionInfoParser.PersonInfo>();

        public DateAdapter(ArrayList<PersionInfoParser.PersonInfo> datas) {
            this.datas = datas;
        }

        public ArrayList<PersionInfoParser.PersonInfo> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<PersionInfoParser.PersonInfo> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            LogUtil.d("CRL","约会 getview");
            // Child views are looked up once per inflated row and cached in a ViewHolder tag;
            // recycled rows reuse the holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_date, parent, false);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.mImgAvatar = (ImageView) convertView.findViewById(R.id.img_date_item_avatar);
                viewHolder.tvUserInfo = (TextView) convertView.findViewById(R.id.tvUserInfo);
                viewHolder.mAddress = (TextView) convertView.findViewById(R.id.tvDateAddress);
                viewHolder.btnYota = (TextView) convertView.findViewById(R.id.btnYota);
                viewHolder.btnNope = (TextView) convertView.findViewById(R.id.btnNope);
                viewHolder.viewLine = convertView.findViewById(R.id.viewLine);//分割线
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Only the top card, at position 0, shows the divider line.
            viewHolder.viewLine.setVisibility(position==0 ? View.VISIBLE:View.INVISIBLE);
            //填充view
            viewHolder.btnNope.setTag(datas.get(position));
            viewHolder.mImgAvatar.setTag(datas.get(position));

            bitmapUtils.display(viewHolder.mImgAvatar,datas.get(position).avatar);

            // Example: province A and district B give "AB，25岁" for age 25. If both are A, the
            // district is not repeated, giving "A，25岁". If the result is empty, no comma is added.
            String address = datas.get(position).province;
            String district = datas.get(position).district;
            if (!address.equals(district)) {
                address += district;
            }
            if (!TextUtils.isEmpty(address)){
                address+="，";
            }
            LogUtil.d("CRL","约会 地址"+address);
            viewHolder.tvUserInfo.setText(address + datas.get(position).age + "岁");
            viewHolder.mAddress.setText(datas.get(position).signature);
            viewHolder.btnNope.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //不喜欢
                    PersionInfoParser.PersonInfo user = (PersionInfoParser.PersonInfo) v.getTag();
                    // Nope throws the top card out to the right, then checks whether the stack is
                    // empty and sends the dislike for the stored person.
                    mFlingView.movedBeyondRightBorder();
                    isEmpty();
                    NetManager.doDislikeDate(user.uid, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                        @Override
                        public void onFinish(int code, String message, SimpParser simpParser) {

                        }

                        @Override
                        public void onError(String message) {
                        }
                    });
                }
            });


            // yotaStatus only chooses the toast text, one text for 1 and 3 and another for 2 and
            // 4. All four cases call agreeYota with the same value, 4.
            switch (datas.get(position).yotaStatus) {
                case 1:
                    viewHolder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已匹配");
                            agreeYota(datas.get(position), 4);
                        }
                    });
                    break;
                case 2:
                    viewHolder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已传达");
                            agreeYota(datas.get(position), 4);
                        }
                    });
                    break;
                case 3:
                    viewHolder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已匹配");
                            agreeYota(datas.get(position), 4);
                        }
                    });
                    break;
                case 4:
                    viewHolder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已传达");
                            agreeYota(datas.get(position), 4);

                        }
                    });
                    break;
            }


            return convertView;
        }
    }

    private class ViewHolder {
        public ImageView mImgAvatar;
        public TextView tvUserInfo;
        public TextView mAddress;
        public TextView btnYota;
        public TextView btnNope;
        public View viewLine;

    }

    //  回应传达 对方此时的uid
    private void agreeYota(final PersionInfoParser.PersonInfo user, final int matchStatus) {
        // Throws the top card out to the right before sending the match request for user; the
        // request result is not read.
        mFlingView.movedBeyondRightBorder();
        NetManager.doMatchDate(user.uid, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
            @Override
            public void onFinish(int code, String message, SimpParser simpParser) {

            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * 弹出传达动画
     */

    private void showChuanDaMenu(View v) {
        final ConveyView conveyView = new ConveyView(getActivity(), mGroupRoot);
        final CustomPopupMenu menu = new CustomPopupMenu(getActivity(), conveyView);
        menu.show(v, 0, 0);
        conveyView.setOnClickBtnListener(new ConveyView.OnClickBtnListener() {
            @Override
            public void onClickLeft() {
                Utils.showToast("点击发送消息");
                menu.dismiss();
            }

            @Override
            public void onClickRight() {
                Utils.showToast("点击获取机会");
                menu.dismiss();
            }
        });

    }


    /******
     * 计时器
     */
    private DateCountDownTimer countDownTimer;

    private class DateCountDownTimer extends CountDownTimer {
        public DateCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Example: 3725000 ms left gives hour 3725000 / 3600000 = 1, minute 125000 / 60000 = 2
            // and second 5000 / 1000 = 5, shown as "01:02:05". Values below 10 get a leading zero,
            // and hours are not capped at 24.
            int hour = (int) (millisUntilFinished / (1000 * 60 * 60));
            int minute = (int) (millisUntilFinished % (1000 * 60 * 60) / (1000 * 60));
            int second = (int) (millisUntilFinished % (1000 * 60 * 60) % (1000 * 60) / 1000);
            StringBuilder sb = new StringBuilder();
            if (hour < 10) {
                sb.append("0");
                sb.append(hour);
            } else {
                sb.append(hour);
            }
            sb.append(":");
            if (minute < 10) {
                sb.append("0");
                sb.append(minute);
            } else {
                sb.append(minute);
            }
            sb.append(":");
            if (second < 10) {
                sb.append("0");
                sb.append(second);
            } else {
                sb.append(second);
            }
            mTxtTime.setText(sb.toString());
        }

        @Override
        public void onFinish() {
            //倒计时结束
            //加载数据
            isEmpty();
            // Clearing the reference after isEmpty lets onHiddenChanged start a reload the next
            // time the fragment is shown with no cards.
            countDownTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to mTxtTime after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    private void notifyDataSetChanged() {
        ArrayList<PersionInfoParser.PersonInfo> tmpData = new ArrayList<PersionInfoParser.PersonInfo>();
        tmpData.addAll(data);
        data.clear();
        mAdapter.setDatas(data);
        mAdapter.notifyDataSetChanged();

        mImgAvatar.postDelayed(new Runnable() {
            @Override
            public void run() {
                data = tmpData;
                mAdapter.setDatas(data);
                mAdapter.notifyDataSetChanged();
            }
        }, 10);
    }


    public int getSetResult() {
        return setResult;
    }

    public void setSetResult(int setResult) {
        this.setResult = setResult;
    }
}
