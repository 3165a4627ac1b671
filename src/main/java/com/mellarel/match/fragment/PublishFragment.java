/*
 * Lists the current user's own published activities, showing an empty-state view when there are
 * none. Every refresh goes through an UPDATE PublishMessage on EventBus. The fragment posts one
 * when it is shown again and after a close or restart succeeds; onEventMainThread receives it and
 * calls loadData. loadData fetches the list, shows a LoadingDialog that holds the request handle,
 * and then shows either the list or the empty view. The fragment registers with EventBus in
 * onCreate and unregisters in onDestroy, so it only receives these events between those two calls.
 * Rows can be expanded one at a time and offer close, restart and share actions.
 */
package com.mellarel.match.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.match.message.MatchContainerMessage;
import com.mellarel.match.message.PublishMessage;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONArrayRequestCallBack;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.ActivityParser;
import com.mellarel.net.parser.SimpParser;
import com.mellarel.util.LogUtil;
import com.mellarel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PublishFragment extends BaseFragment implements View.OnClickListener {
    private ListView mListView;
    private Button mBtnCreate;
    private View headerView;

    private View mViewEmpty;

    /**
     * This is the adapter's first backing list, and it starts empty. loadData gives the adapter
     * the parser's list instead of filling this one, so after a load this field no longer holds
     * what the list shows.
     */
    private ArrayList<ActivityParser.Active> data = new ArrayList<ActivityParser.Active>();
    private ActivityAdapter adapter = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must pair with the unregister in onDestroy. While registered, the fragment also receives
        // the UPDATE messages it posts itself.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_publish;
    }

    @Override
    public void initViews(View view) {
        mListView = (ListView) getViewById(view, R.id.list_view_publish);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the list as parent with attachToRoot false gives the header list layout params
        // without attaching it; addHeaderView below attaches it.
        headerView = inflater.inflate(R.layout.layout_publish_header, mListView, false);

        mBtnCreate = (Button) getViewById(view, R.id.btn_publish_create);
        mBtnCreate.setOnClickListener(this);
        mViewEmpty = getViewById(view, R.id.layout_publish_empty);
        // This must happen before initData calls setAdapter, because on older platform versions
        // headers cannot be added once an adapter is set.
        mListView.addHeaderView(headerView);

        // Both views stay hidden until the first load result decides which one to show.
        mListView.setVisibility(View.GONE);
        mViewEmpty.setVisibility(View.GONE);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Posts UPDATE instead of calling loadData directly, so a return to this fragment
        // refreshes through the same path as a successful close or restart.
        if (!hidden) {
            PublishMessage message = new PublishMessage();
            message.type = PublishMessage.TYPE.UPDATE;
            EventBus.getDefault().post(message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        adapter = new ActivityAdapter(data);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_publish_create:
                MatchContainerMessage message = new MatchContainerMessage();
                message.type = MatchContainerMessage.TYPE.CREATE_ACTIVE;
                // Only posts the request; whatever subscribes to MatchContainerMessage decides
                // what is shown next.
                EventBus.getDefault().post(message);
                break;
        }
    }

    /**
     * EventBus delivers each PublishMessage here on the main thread, which loadData needs because
     * it changes views. Types other than UPDATE are ignored.
     */
    public void onEventMainThread(PublishMessage message) {
        switch (message.type) {
            case UPDATE:
                loadData();
                break;
        }
    }

    public void loadData() {
        // A new dialog is created on every call and is dismissed in both callbacks, so overlapping
        // loads each get their own dialog.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        HttpHandler handler = NetManager.doGetMyActive(new JSONArrayRequestCallBack<ActivityParser>(new ActivityParser()) {

            @Override
            public void onFinish(int code, String message, ActivityParser activityParser) {
                loadingDialog.dismiss();
                // Only code 0 changes the views. For any other code, whatever was shown before
                // stays, and only the toast below appears.
                if (code == 0) {
                    if (activityParser.list.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mViewEmpty.setVisibility(View.GONE);
                        // The adapter now holds the parser's list by reference. For example, a
                        // result of 3 items makes getCount return 3, and row clicks later flip
                        // isClick on those same objects.
                        adapter.setList(activityParser.list);
                        adapter.notifyDataSetChanged();
                    } else {
                        mListView.setVisibility(View.GONE);
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }

                }
                // The server message is shown as a toast after every finish, whether or not it
                // succeeded.
                Utils.showToast(message);
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                Utils.showToast(error);

                // Any network error switches to the empty view, even if an earlier load had shown
                // items.
                mListView.setVisibility(View.GONE);
                mViewEmpty.setVisibility(View.VISIBLE);
            }
        });
        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }

    private class ActivityAdapter extends BaseAdapter {
        private ArrayList<ActivityParser.Active> list = new ArrayList<ActivityParser.Active>();

        /**
         * Keeps the caller's list by reference instead of copying it.
         */
        public ActivityAdapter(ArrayList<ActivityParser.Active> list) {
            this.list = list;
        }

        public void setList(ArrayList<ActivityParser.Active> list) {
            this.list = list;
            LogUtil.d("CRL", "size " + list.size());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so it is not stable across reloads.
            return position;
        }


        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled convertView already carries its ViewHolder in its tag, so child views are
            // looked up only when a row is first inflated.
            if (null == convertView) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_published_activity, viewGroup, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_activity_title);
                holder.mTxtAddress = (TextView) convertView.findViewById(R.id.txt_activity_address);
                holder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_activity_time);
                holder.mViewDoing = convertView.findViewById(R.id.layout_item_my_active_doing);
                holder.mTxtRestart = (TextView) convertView.findViewById(R.id.txt_item_my_active_restart);
                holder.mTxtCancel = (TextView) convertView.findViewById(R.id.txt_item_my_active_cancel);
                holder.mTxtShare = (TextView) convertView.findViewById(R.id.txt_item_my_active_share);
                holder.mViewParent = convertView.findViewById(R.id.layout_active_publish_parent);
                holder.mViewKeepOut = convertView.findViewById(R.id.layout_active_keep_out);
                holder.mTxtDesc = (TextView) convertView.findViewById(R.id.txt_active_desc);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Empty fields fall back to fixed default strings. The topic is then wrapped in '#';
            // for example, a topic "abc" is shown as "#abc#".
            String theme = list.get(i).topic;
            if (TextUtils.isEmpty(theme)) {
                theme = "看电影";
            }

            theme = "#" + theme + "#";

            String desc = list.get(i).desc;
            if (TextUtils.isEmpty(desc)) {
                desc = "想一起去看电影";
            }

            String address = list.get(i).place;
            if (TextUtils.isEmpty(address)) {
                address = "深圳电影院";
            }
            String time = list.get(i).time;
            if (TextUtils.isEmpty(time)) {
                time = "今天14:30";
            }

            holder.mTxtTitle.setText(theme);
            holder.mTxtAddress.setText(address);
            holder.mTxtTime.setText(time);
            holder.mTxtDesc.setText(desc);

            // The overlay appears only on an expanded item whose status is 0. All other items hide
            // it.
            if (list.get(i).isClick) {
                if (list.get(i).status == 0) {
                    holder.mViewKeepOut.setVisibility(View.VISIBLE);
                } else {
                    holder.mViewKeepOut.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.mViewKeepOut.setVisibility(View.INVISIBLE);
            }

            // Status 0 gets the lighter background, shows the doing panel and hides restart. Any
            // other status gets the darker background and shows restart instead.
            if (list.get(i).status == 0) {
                convertView.setBackgroundResource(R.color.color_f8f8f8);
                holder.mViewDoing.setVisibility(View.VISIBLE);
                holder.mTxtRestart.setVisibility(View.INVISIBLE);
            } else {
                convertView.setBackgroundResource(R.color.color_ededed);
                holder.mViewDoing.setVisibility(View.INVISIBLE);
                holder.mTxtRestart.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind because a recycled row may have been bound to
            // a different position.
            holder.mTxtRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A successful restart or close posts UPDATE, which reloads the whole list
                    // instead of patching this row.
                    restartActive(list.get(i).id);
                }
            });

            holder.mTxtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeActive(list.get(i).id);
                }
            });

            holder.mTxtShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.share(list.get(i).id, getActivity());
                }
            });

            holder.mViewParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling first and then clearing every other index lets a second tap on the
                    // same row collapse it. For example, tapping row 2 while row 0 is expanded
                    // sets row 2 true and row 0 false.
                    list.get(i).isClick = !list.get(i).isClick;

                    // Only one item can be expanded at a time
                    for (int j = 0; j < list.size(); j++) {
                        if (j != i) {
                            list.get(j).isClick = false;
                        }
                    }
                    // Rebinding every row re-runs the overlay logic in getView for all items.
                    ActivityAdapter.this.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            public TextView mTxtTitle;
            public TextView mTxtAddress;
            public TextView mTxtTime;
            public View mViewDoing;
            public TextView mTxtRestart;
            public TextView mTxtCancel;
            public TextView mTxtShare;
            public View mViewParent;
            public View mViewKeepOut;
            public TextView mTxtDesc;
        }

    }

    /**
     * On success, posts UPDATE to reload the list. On error, only the dialog is dismissed and no
     * toast is shown.
     */
    private void closeActive(String id) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        HttpHandler handler = NetManager.doCloseActive(id, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
            @Override
            public void onFinish(int code, String message, SimpParser simpParser) {
                loadingDialog.dismiss();
                Utils.showToast(message);
                if (code == 0) {
                    PublishMessage publishMessage = new PublishMessage();
                    publishMessage.type = PublishMessage.TYPE.UPDATE;
                    EventBus.getDefault().post(publishMessage);
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
            }
        });

        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }

    /**
     * Same flow as closeActive, but it calls doRestartActive.
     */
    public void restartActive(String id) {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        HttpHandler handler = NetManager.doRestartActive(id, new JSONObjectRequestCallBack<SimpParser>(new SimpParser()) {
            @Override
            public void onFinish(int code, String message, SimpParser simpParser) {
                loadingDialog.dismiss();
                Utils.showToast(message);
                if (code == 0) {
                    PublishMessage publishMessage = new PublishMessage();
                    publishMessage.type = PublishMessage.TYPE.UPDATE;
                    EventBus.getDefault().post(publishMessage);
                }
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
            }
        });

        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }

    public void close() {

    }
}
