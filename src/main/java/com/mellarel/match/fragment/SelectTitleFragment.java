/*
 * Shows a list of activity themes fetched from the server so the user can pick one while creating
 * an activity. The list loads lazily: onHiddenChanged requests it only when the fragment is shown
 * and the adapter is still empty. Tapping a row posts a CreateMessage of type THEME carrying the
 * chosen theme, then a CREATE_ACTIVE MatchContainerMessage. The close button posts only the
 * container message. The fragment only posts events and does not subscribe to any.
 */
package com.mellarel.match.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.HttpHandler;
import com.mellarel.R;
import com.mellarel.dialog.LoadingDialog;
import com.mellarel.fragment.BaseFragment;
import com.mellarel.match.message.CreateMessage;
import com.mellarel.match.message.MatchContainerMessage;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONArrayRequestCallBack;
import com.mellarel.net.parser.ActiveThemeParser;
import com.mellarel.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SelectTitleFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mImgCreateClose;
    private TextView mTxtCreateNext;
    private TextView mTxtCreateTitle;
    private ListView mListView;
    private ThemeAdapter mAdapter;

    private ArrayList<ActiveThemeParser.ActiveTheme> datas = new ArrayList<ActiveThemeParser.ActiveTheme>();

    @Override
    public int getContentViewId() {
        return R.layout.fragment_select_title;
    }

    @Override
    public void initViews(View view) {
        mImgCreateClose = (ImageView) getViewById(view, R.id.img_create_active_close);
        mTxtCreateNext = (TextView) getViewById(view, R.id.txt_create_active_next);
        // The next button is hidden because a choice is made by tapping a row, though the button
        // keeps its click listener.
        mTxtCreateNext.setVisibility(View.GONE);
        mTxtCreateTitle = (TextView) getViewById(view, R.id.txt_create_active_title);
        mTxtCreateTitle.setText("活动主题");
        mTxtCreateNext.setOnClickListener(this);
        mImgCreateClose.setOnClickListener(this);

        mListView = (ListView) getViewById(view, R.id.list_view_select_theme);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CreateMessage message = new CreateMessage();
                message.type = CreateMessage.TYPE.THEME;
                // getItem returns the ActiveTheme object from the adapter's current list, and this
                // message is posted before the container message.
                message.data = mAdapter.getItem(i);
                EventBus.getDefault().post(message);

                MatchContainerMessage containerMessage = new MatchContainerMessage();
                containerMessage.type = MatchContainerMessage.TYPE.CREATE_ACTIVE;
                EventBus.getDefault().post(containerMessage);
            }
        });

        // The adapter is created here, not in initData, because onHiddenChanged reads
        // mAdapter.getCount().
        mAdapter = new ThemeAdapter(datas);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Fetches only while the list is empty. Once themes arrive they are not fetched again,
            // while an error or an empty result leaves the count at 0, so the next show tries
            // again.
            if (mAdapter.getCount() == 0) {
                loadTheme();
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_create_active_close:
                MatchContainerMessage message = new MatchContainerMessage();
                message.type = MatchContainerMessage.TYPE.CREATE_ACTIVE;
                // Posts the same container message as a selection but sends no CreateMessage, so
                // no theme is passed on.
                EventBus.getDefault().post(message);
                break;
        }
    }


    private class ThemeAdapter extends BaseAdapter {
        private ArrayList<ActiveThemeParser.ActiveTheme> datas = new ArrayList<ActiveThemeParser.ActiveTheme>();

        /**
         * Keeps the caller's list by reference; loadTheme later replaces it through setDatas.
         */
        public ThemeAdapter(ArrayList<ActiveThemeParser.ActiveTheme> datas) {
            this.datas = datas;
        }

        public ArrayList<ActiveThemeParser.ActiveTheme> getDatas() {
            return datas;
        }

        public void setDatas(ArrayList<ActiveThemeParser.ActiveTheme> datas) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_select_theme, parent, false);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.mTxtTheme = (TextView) convertView.findViewById(R.id.txt_item_theme);
                holder.mTxtDesc = (TextView) convertView.findViewById(R.id.txt_item_theme_desc);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The theme name is wrapped in '#' the same way PublishFragment shows topics; the
            // description is shown as is.
            holder.mTxtTheme.setText("#" + datas.get(position).name + "#");
            holder.mTxtDesc.setText(datas.get(position).desc);

            return convertView;
        }
    }

    private class ViewHolder {
        public TextView mTxtTheme;
        public TextView mTxtDesc;
    }

    private void loadTheme() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        HttpHandler handler = NetManager.doGetActiveTheme(new JSONArrayRequestCallBack<ActiveThemeParser>(new ActiveThemeParser()) {
            @Override
            public void onFinish(int code, String message, ActiveThemeParser themeParser) {
                loadingDialog.dismiss();
                datas = themeParser.themes;
                mAdapter.setDatas(datas);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                loadingDialog.dismiss();
                Utils.showToast(error);
            }
        });

        loadingDialog.setHttpHandler(handler);
        loadingDialog.show();
    }
}
