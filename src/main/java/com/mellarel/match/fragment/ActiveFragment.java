/*
 * Shows nearby activities as a stack of swipeable cards, fetched from the server with
 * NetManager.doGetAllActive and merged with push-received activities stored in PushDB. The field
 * data and the adapter's list are kept as the same ArrayList, so swipe removals, push refreshes
 * and reloads all act on one list. A left swipe sends a Yota request and then a dislike, and a
 * right swipe, the Nope button or a Yota button sends a dislike that also deletes the PushDB row
 * for that activity id. When the adapter runs empty, loadData shows the ripple loading view and
 * fetches again. Tapping a card loads that user's profile and opens UserInfoActivity.
 */
package com.mellarel.match.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.dao.PushActive;
import com.mellarel.dao.PushDB;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.match.activity.UserInfoActivity;
import com.mellarel.mine.PersonManager;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONArrayRequestCallBack;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.ActivityParser;
import com.mellarel.net.parser.ActivityParser.Active;
import com.mellarel.net.parser.OtherUserInfoParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.util.BitmapUtil;
import com.mellarel.util.LogUtil;
import com.mellarel.util.Utils;
import com.mellarel.view.RippleBackground;
import com.mellarel.view.flingswipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Use the {@link ActiveFragment#newInstance} factory method to create an instance
 * of this fragment.
 */
public class ActiveFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Tip text shown while the loading view is up and hidden once cards are displayed.
     */
    private TextView mTxtTips;

    private RelativeLayout mGroupRoot;

    /**
     * Loading overlay; the avatar, share button and inner ripple are looked up inside it, not in
     * the root view.
     */
    private RippleBackground mViewLoad;

    private RippleBackground mRippleBg;

    private ImageView mImgAvatar;

    private ImageView mImgShare;

    /**
     * Loads the signed-in user's avatar into mImgAvatar in initData.
     */
    private BitmapUtils bitmapUtils = null;

    private String mParam1;
    private String mParam2;

    /**
     * Card stack; its exits and scroll progress drive the swipe labels, the network calls and the
     * reloads.
     */
    private SwipeFlingAdapterView mFlingView;

    /**
     * Swipe label that shows a fixed word and colour only while a card is dragged fully to one
     * side.
     */
    private TextView tvContent;

    private ActiveAdapter mAdapter;

    /**
     * Cards in display order, index 0 being the top card; removeFirstObjectInAdapter depends on
     * this being the very list the adapter holds.
     */
    private ArrayList<Active> data = new ArrayList<Active>();

    /**
     * Keyed by activity id; removeActive drops the matching entry.
     */
    private HashMap<String, PushActive> dbActiveMap = new HashMap<String, PushActive>();

    /**
     * Use this factory method to create a new instance of this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ActiveFragment.
     */
    public static ActiveFragment newInstance(String param1, String param2) {
        // Stores both parameters as string arguments so they survive fragment re-creation and are
        // read back in onCreate.
        ActiveFragment fragment = new ActiveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ActiveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, so both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_activity;
    }

    @Override
    public void initViews(View rootView) {
        // Sets up the views, the adapter over data, and the swipe and item-click listeners; it
        // runs before initData, which starts loading.
        mTxtTips = getViewById(rootView, R.id.txt_active_tips);

        tvContent = getViewById(rootView, R.id.tvContent);
        mTxtTips.setText(R.string.active_more);

        mGroupRoot = getViewById(rootView, R.id.layout_active_parent);

        mViewLoad = getViewById(rootView, R.id.layout_activity_loading);
        // These three views live inside the loading overlay, so they are found from mViewLoad
        // rather than rootView.
        mRippleBg = getViewById(mViewLoad, R.id.ripple_bg_narrow);
        mImgAvatar = getViewById(mViewLoad, R.id.img_load_data_avatar);
        mImgShare = getViewById(mViewLoad, R.id.img_load_data_share);
        mImgShare.setOnClickListener(this);
        mFlingView = getViewById(rootView, R.id.fling_active);

        mImgAvatar.setOnClickListener(this);

        bitmapUtils = new BitmapUtils(getActivity().getApplicationContext());

        // The adapter is given the same list object as data, so later edits to data show after
        // notifyDataSetChanged.
        mAdapter = new ActiveAdapter(data);
        mFlingView.setAdapter(mAdapter);
        mFlingView.setFlingListener(new SwipeFlingAdapterView.onFlingListener() {

            // Called when the top card leaves; index 0 is the top card, so removing it and
            // notifying brings the next card up.
            @Override
            public void removeFirstObjectInAdapter() {
                // this is the simplest way to delete an object from the Adapter (/AdapterView)
                data.remove(0);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLeftCardExit(Object dataObject) {
                // Left is Yota: the request to join, then the same dislike that the Yota button's
                // right exit sends, which also drops a pushed card's row.
                Active active = (Active) dataObject;
                NetManager.doYotaActive(active.uid, active.id, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
                    @Override
                    public void onFinish(int code, String message, SimpParser simpParser) {
                        // A zero code means success and shows nothing; any other code shows the
                        // server message.
                        if (code != 0) {
                            Utils.showToast(message);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Utils.showToast(message);
                    }
                });
                dislikeActive(active);
                // The label may still show the last full-drag text, so it is hidden once the card
                // is gone.
                tvContent.setVisibility(View.GONE);
                // If this exit emptied the stack, isEmpty starts a new fetch.
                isEmpty();
            }

            // The right exit only sends a dislike; no join request is made.
            @Override
            public void onRightCardExit(Object dataObject) {
                dislikeActive((Active) dataObject);
                tvContent.setVisibility(View.GONE);
                isEmpty();

            }

            // Left empty; refilling is done by isEmpty after each exit instead.
            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
            }

            // The label shows only at exactly -1 or 1, so partial drags such as -0.5 or 0.8 hide
            // it; negative progress maps to the Yota text, positive to the Nope text.
            @Override
            public void onScroll(float scrollProgressPercent) {
                if (scrollProgressPercent < 0) {
                    if (scrollProgressPercent == -1) {
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText("Yota");
                        tvContent.setTextColor(Color.parseColor("#FE5352"));
                    } else
                        tvContent.setVisibility(View.GONE);
                } else {
                    if (scrollProgressPercent == 1) {
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText("Nope");
                        tvContent.setTextColor(Color.parseColor("#FFFFFF"));
                    } else
                        tvContent.setVisibility(View.GONE);
                }
            }
        });

        // Optionally add an OnItemClickListener
        mFlingView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            // Fetches the tapped card's user, shows a loading dialog that holds the request
            // handle, and opens the profile on success.
            @Override
            public void onItemClicked(final int itemPosition, Object dataObject) {
                final LoadingDialog dialog = new LoadingDialog(getActivity());
                HttpHandler handler = NetManager.doGetOtherUserInfo(((Active) mAdapter.getItem(itemPosition)).uid,
                        new JSONObjectRequestCallBack<OtherUserInfoParser>(new OtherUserInfoParser()) {

                            @Override
                            public void onFinish(int code, String message, OtherUserInfoParser t) {
                                dialog.dismiss();
                                if (code == 0) {
                                    // On success the profile is saved to PushDB and set as
                                    // PersonManager's other person before the activity starts,
                                    // since UserInfoActivity reads it there.
                                    PushDB db = PushDB.getInstance();
                                    db.savePerson(t.personInfo);
                                    PersonManager.getInstances().setOtherPerson(t.personInfo);
                                    // The card's yotaStatus and activity id are copied onto the
                                    // profile so the profile screen knows the state of this
                                    // invitation.
                                    PersonManager.getInstances().getOtherPerson().yotaStatus = ((Active) mAdapter.getItem(itemPosition)).yotaStatus;
                                    PersonManager.getInstances().getOtherPerson().activeId = ((Active) mAdapter
                                            .getItem(itemPosition)).id;
                                    Intent intent = new Intent(getActivity(), UserInfoActivity.class);
                                    startActivity(intent);
                                }
                                // The server message is shown whatever the code, after success as
                                // well as after failure.
                                Utils.showToast(message);
                            }

                            @Override
                            public void onError(String message) {
                                dialog.dismiss();
                                Utils.showToast(message);
                            }
                        });
                // The handler is passed to the dialog before it is shown, tying the request to the
                // dialog.
                dialog.setHttpHandler(handler);
                dialog.show();
            }
        });

    }

    /**
     * Loads the own avatar into the loading view, then starts the first fetch of activities.
     */
    @Override
    public void initData() {
        bitmapUtils.display(mImgAvatar, PersonManager.getInstances().getPersonInfo().avatar,
                new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
                                                BitmapDisplayConfig config, BitmapLoadFrom from) {
                        // The loaded bitmap is passed through BitmapUtil.toRoundCorner before
                        // display; a failed load leaves the view unchanged.
                        container.setImageBitmap(BitmapUtil.toRoundCorner(bitmap, 360));
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    }
                });
        loadData();
    }

    /**
     * Only the share button is handled here; other clicks routed to this listener fall through the
     * switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_load_data_share:
                Utils.share(getActivity(), "分享YOTA");
                break;

        }
    }

    /**
     * Shows the loading state, then fetches all activities; the cards replace the loader only when
     * the merged list is non-empty.
     */
    public void loadData() {
        mViewLoad.setVisibility(View.VISIBLE);
        mFlingView.setVisibility(View.INVISIBLE);
        mTxtTips.setVisibility(View.VISIBLE);
        mViewLoad.startRippleAnimation();
        mRippleBg.startRippleAnimation();

        NetManager.doGetAllActive(new JSONArrayRequestCallBack<ActivityParser>(new ActivityParser()) {
            @Override
            public void onFinish(int code, String message, final ActivityParser t) {
                // The server list replaces data, and pushed cards are then inserted at its front.
                data = t.list;



                for(Active active:data){
                    LogUtil.d("CRL","topic "+active.topic+" desc "+active.desc);
                }

                  // 添加推送内容!
                addPushData();

                // With no cards the loading view and its ripples stay running and the adapter
                // keeps its previous list.
                if (data.size() != 0) {
                    mAdapter.setDatas(data);
                    mAdapter.notifyDataSetChanged();

                    mViewLoad.stopRippleAnimation();
                    mRippleBg.stopRippleAnimation();
                    mViewLoad.setVisibility(View.INVISIBLE);
                    mFlingView.setVisibility(View.VISIBLE);
                    mTxtTips.setVisibility(View.INVISIBLE);

                } else {
                    LogUtil.d("CRL", "活动列表空");
                }
                // The message is shown for every finished request, including a successful one.
                Utils.showToast(message);
            }

            @Override
            public void onError(String message) {
                Utils.showToast(message);
            }
        });

    }

    /**
     * Named as a check, this also reloads: an empty adapter triggers loadData.
     */
    private void isEmpty() {
        if (mAdapter.getCount() == 0) {
            loadData();
        }
    }

    /**
     * Becoming visible with no cards reloads; in every other case, including being hidden, the
     * ripple animations are stopped.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mAdapter.getCount() == 0) {
            loadData();
        } else {
            mViewLoad.stopRippleAnimation();
            mRippleBg.stopRippleAnimation();
        }
    }

    /**
     * Feeds the card stack from a list that is replaced with setDatas; it does not copy the list,
     * so callers must notify it after edits.
     */
    private class ActiveAdapter extends BaseAdapter {

        private ArrayList<Active> datas = new ArrayList<Active>();

        public ActiveAdapter(ArrayList<Active> datas) {
            this.datas = datas;
        }

        public ArrayList<Active> getDatas() {
            return datas;
        }

        /**
         * Replaces the list reference only; notifyDataSetChanged must follow for the view to
         * update.
         */
        public void setDatas(ArrayList<Active> datas) {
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
            // Ids are positions, so they shift as top cards are removed.
            return position;
        }

        /**
         * Binds one card: avatar, texts chosen by yotaStatus with placeholder fallbacks, and the
         * Yota and Nope buttons.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // A new view is inflated only when there is none to reuse; the holder caches its
                // children so reused views skip the lookups.
                convertView = inflater.inflate(R.layout.item_active, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mImgAvatar = (ImageView) convertView.findViewById(R.id.img_active_item_avatar);
                holder.mTxtAgree = (TextView) convertView.findViewById(R.id.txt_active_argee);
                holder.mTxtAddress = (TextView) convertView.findViewById(R.id.tvLeftContent);
                holder.mTxtTime = (TextView) convertView.findViewById(R.id.tvRightTime);
                holder.btnYota = (TextView) convertView.findViewById(R.id.btnYota);
                holder.btnNope = (TextView) convertView.findViewById(R.id.btnNope);
                holder.viewLine = convertView.findViewById(R.id.viewLine);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The divider shows only on the card at position 0.
            holder.viewLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            // A new BitmapUtils is built on each bind, separate from the fragment's bitmapUtils
            // field.
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity().getApplicationContext());
            bitmapUtils.display(holder.mImgAvatar, datas.get(position).avatar);

            // The Active is stored as a tag so click handlers read the card currently bound to the
            // view, not the one from when it was created.
            holder.mImgAvatar.setTag(datas.get(position));
            holder.btnNope.setTag(datas.get(position));

            LogUtil.d("ACTIVE","username "+datas.get(position).username);
            LogUtil.d("ACTIVE","eid "+datas.get(position).id);
            LogUtil.d("ACTIVE","active name "+datas.get(position).topic);
            LogUtil.d("ACTIVE","yotaStatus "+datas.get(position).yotaStatus);

            // Each status gets its own Yota click toast and a request through agreeYota; statuses
            // outside 1 to 5 set no listener in this switch.
            switch (datas.get(position).yotaStatus) {
                case 1: {
                    holder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已匹配");
                            agreeYota(datas.get(position), 1);
                        }
                    });
                }
                break;
                case 2: {
                    holder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已传达");
                            agreeYota(datas.get(position), 1);
                        }
                    });
                }
                break;
                case 3: {
                    holder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已匹配");
                            agreeYota(datas.get(position), 1);
                        }
                    });
                }
                break;
                // Status 4 is the only case that passes 4 as the type to agreeYota; the others
                // pass 1.
                case 4: {
                    holder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已传达");
                            agreeYota(datas.get(position), 4);
                        }
                    });
                }
                break;
                // Status 5 marks cards built from pushes in addPushData; this case also makes the
                // agree text visible.
                case 5: {
                    holder.mTxtAgree.setVisibility(View.VISIBLE);
                    holder.btnYota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.showToast("已匹配");
                            agreeYota(datas.get(position), 1);
                        }
                    });
                }
                break;
            }

            // Nope moves the card past the right border and sends a dislike for the card found in
            // the button's tag.
            holder.btnNope.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mFlingView.movedBeyondRightBorder();
                    final Active active = (Active) v.getTag();

                    dislikeActive(active);
                }
            });

            // Empty topic, description, place or time fall back to fixed placeholder text; a
            // present topic is wrapped in # signs, so a topic of "Hiking" becomes "#Hiking#".
            String theme = datas.get(position).topic;
            if (TextUtils.isEmpty(theme)) {
                theme = "#看电影#";
            } else {
                theme = "#" + theme + "#";
            }
            String desc = datas.get(position).desc;
            if (TextUtils.isEmpty(desc)) {
                desc = "想一起去看电影";
            }
            String address = datas.get(position).place;
            if (TextUtils.isEmpty(address)) {
                address = "深圳电影院";
            }
            String time = datas.get(position).time;
            if (TextUtils.isEmpty(time)) {
                time = "今天14:30";
            }
            Drawable drawable = getResources().getDrawable(R.drawable.icon_local);
            // Bounds are set because setCompoundDrawables draws a drawable only with the bounds
            // already on it.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Status 1 uses a request layout: a fixed heading in red, the topic and description in
            // the address row with no icon, and no time; every other status shows topic, place
            // with icon and time.
            if (datas.get(position).yotaStatus != 1) {
                holder.mTxtAgree.setText(theme + desc);
                holder.mTxtAgree.setTextColor(getActivity().getResources().getColor(R.color.color_414141));
                holder.mTxtAddress.setTextColor(getActivity().getResources().getColor(R.color.color_828282));
                holder.mTxtAddress.setText(address);
                holder.mTxtAddress.setCompoundDrawables(drawable, null, null, null);
                holder.mTxtTime.setText(time);
                holder.mTxtTime.setVisibility(View.VISIBLE);

            } else {
                holder.mTxtAgree.setText("我想参加你的活动：");
                holder.mTxtAgree.setTextColor(getActivity().getResources().getColor(R.color.color_fe5352));
                holder.mTxtAddress.setText(theme + desc);
                holder.mTxtAddress.setCompoundDrawables(null, null, null, null);
                holder.mTxtAddress.setTextColor(getActivity().getResources().getColor(R.color.color_414141));
                holder.mTxtTime.setVisibility(View.GONE);
            }

            return convertView;
        }
    } // end of ActiveAdapter

    /**
     * Caches a card's child views in the inflated view's tag so reused views are bound without
     * findViewById.
     */
    private class ViewHolder {

        public TextView mTxtAgree;

        public TextView mTxtAddress;

        public TextView mTxtTime;

        public ImageView mImgAvatar;

        public TextView btnYota;

        public TextView btnNope;

        public View viewLine;

    }



    // 活动信息推送
    private void addPushData(){
        // Turns each stored PushActive into an Active with yotaStatus 5 and inserts it at index 0
        // of data; stored order [A, B, C] becomes C, B, A ahead of the server cards.
        LogUtil.d("CRL", "addPushData ");
        LogUtil.d("CRL", "addPushData size "+data.size());
        Active active;
        PushDB db = PushDB.getInstance();
        List<PushActive> allActive = db.getAllActive();
        LogUtil.d("CRL","本地存储"+allActive.size());
        // With no stored pushes data is left as it was.
        if(allActive!=null&&allActive.size()>0){
            for (PushActive pushActive : allActive) {
                LogUtil.d("CRL", "收到活动推送 " + pushActive.getTopic() + " " + pushActive.getDesc());
                active = new Active();
                active.username = pushActive.getUsername();
                active.avatar = pushActive.getAvatar();
                active.desc = pushActive.getDesc();
                active.id = pushActive.getActive_id();
                active.place = pushActive.getPlace();
                active.status = pushActive.getStatus();
                active.time = pushActive.getTime();
                active.topic = pushActive.getTopic();
                active.uid = pushActive.getUid();
                // Status 5 is how refreshPush later finds the pushed cards, and how getView picks
                // its case.
                active.yotaStatus = 5;

                // 推送消息总是在首位
                data.add(0,active);
                LogUtil.d("CRL", "add 活动 ");
            }
        }
        LogUtil.d("CRL", "addPushData end size "+data.size());

    }



    // 刷新推送信息
    public void refreshPush(){
        LogUtil.d("CRL", "refreshPush ");
        // This adds to data on the calling thread; only the adapter refresh is posted to the UI
        // thread. getActivity() must be non-null here, so this needs the fragment to be attached.
        // addPushData adds every stored push, so the pushed cards already shown are taken out first.
        for (int i = data.size() - 1; i >= 0; i--) {
            // The loop runs from the end so removals do not shift indexes not yet checked; with
            // [P1, X, P2] it removes P2, then P1, leaving [X].
            if (data.get(i).yotaStatus == 5) {
                data.remove(i);
            }
        }
        addPushData();
        LogUtil.d("CRL", "addPushData() over ");
        // The adapter refresh touches views, so it runs on the UI thread once data has been
        // rebuilt.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("CRL","start  runOnUiThread");
                notifyDataSetChanged();
            }
        });

    }


    // 不感兴趣
    public void dislikeActive(final Active active){
        // Tells the server the activity is declined; once the request finishes, with any code, the
        // local push row for that id is deleted.
        NetManager.doDislikeActive(active.id, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
            @Override
            public void onFinish(int code, String message, SimpParser simpParser) {
                // removeActive runs for every finished response, not only code 0, so a rejected
                // dislike still deletes the row.
                LogUtil.d("CRL", "disable active " + code + " message " + message);
                // 删除数据库数据
                removeActive(active.id);
            }

            @Override
            public void onError(String message) {
                LogUtil.d("CRL", "onError" + message);
            }
        });
    }




    /**
     * Deletes the activity's stored push row and its dbActiveMap entry, so addPushData no longer
     * brings it back.
     */
    public void removeActive(String active_id){
        PushDB db = PushDB.getInstance();
        db.removeActive(active_id);
        dbActiveMap.remove(active_id);
    }





    // 发送Yota请求
    private void agreeYota(final Active active, final int type) {

        // The card is moved past the right border before the request is sent.
        mFlingView.movedBeyondRightBorder();

        // Sends the join request for the card's user and activity; only failures are shown.
        NetManager.doYotaActive(active.uid, active.id, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
            @Override
            public void onFinish(int code, String message, SimpParser simpParser) {
                if (code != 0) {
                    Utils.showToast(message);
                }
            }

            @Override
            public void onError(String message) {
                Utils.showToast(message);
            }
        });

    }






    // 刷新自身数据
    private void notifyDataSetChanged(){
        // Copies the current cards, briefly shows an empty adapter when it had cards, then after
        // 200 ms shows the copy; with four cards the stack empties and then returns with all four.
        final ArrayList<Active> tmpData = new ArrayList<Active>();
        int count = mAdapter.getCount();

        tmpData.addAll(data);

        LogUtil.d("CRL", "notifyDataSetChanged size "+data.size());

        // Clearing data also empties the adapter's list, since both refer to the same object, and
        // the notify makes the stack drop its cards.
        if(count!=0) {
            data.clear();
            mAdapter.setDatas(data);
            mAdapter.notifyDataSetChanged();
        }

        // The delayed post on mImgAvatar runs on the UI thread, giving the stack time to lay out
        // the empty state before refilling.
        mImgAvatar.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("CRL", "开始刷新数据"    );
                // data now refers to the copy, which becomes the adapter's list again when
                // setDatas is called below.
                data = tmpData;

                for(Active active:data){
                    LogUtil.d("CRL","topic "+active.topic+" desc "+active.desc);
                }

                // With no cards the loading view is left as it was and nothing is bound.
                if (data.size() != 0) {
                    mAdapter.setDatas(data);
                    LogUtil.d("CRL", "开始刷新数据 data" + data.size());
                    mAdapter.notifyDataSetChanged();
                    mViewLoad.setVisibility(View.INVISIBLE);
                    mFlingView.setVisibility(View.VISIBLE);
                    mTxtTips.setVisibility(View.INVISIBLE);
                }else{
                    LogUtil.d("CRL", "活动列表空");
                }

            }
        },200);

    }


}
