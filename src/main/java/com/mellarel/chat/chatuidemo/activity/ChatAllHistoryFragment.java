/*
 * Builds the conversation list for the messages tab from the chat SDK's conversations, filtered
 * and sorted newest first, and reports the total unread count to the home page. Names and avatars
 * come from the local Person table. For a partner missing there, the fragment asks the server,
 * stores the answer, and redraws. refresh rebuilds everything and runs on resume and whenever the
 * fragment is shown again. The request set lasts across refreshes, so a partner is not fetched
 * again while a request is pending or after one has succeeded.
 */
package com.mellarel.chat.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.BitmapUtils;
import com.mellarel.R;
import com.mellarel.YotaApplication;
import com.mellarel.activity.HomePageActivity;
import com.mellarel.dao.Person;
import com.mellarel.dao.PersonDao;
import com.mellarel.dao.PushDB;
import com.mellarel.net.NetManager;
import com.mellarel.net.listener.JSONObjectRequestCallBack;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.net.parser.SimpleUserParser;
import com.mellarel.util.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息页：所有会话列表
 */
public class ChatAllHistoryFragment extends Fragment {

    /** 连接错误提示条，HomePageActivity 控制显示和文字 */
    public View errorItem;
    public TextView errorText;

    private ListView mListView;
    private ConversationAdapter mAdapter;
    /**
     * The rows in the order loadConversations returns them; click positions index into this list.
     */
    private List<EMConversation> mConversations = new ArrayList<EMConversation>();
    // 会话对方的昵称头像，按username
    private Map<String, Person> mPersons = new HashMap<String, Person>();
    // 已去服务器获取过资料的username，避免重复请求
    private Set<String> mRequested = new HashSet<String>();
    /**
     * Loads avatar images from the URLs stored in Person rows.
     */
    private BitmapUtils mBitmapUtils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation_history, container, false);
        errorItem = rootView.findViewById(R.id.layout_chat_error_item);
        errorText = (TextView) rootView.findViewById(R.id.txt_chat_error_msg);

        mBitmapUtils = new BitmapUtils(getActivity());
        mListView = (ListView) rootView.findViewById(R.id.list_chat_history);
        // The empty view appears whenever the filtered list has no conversations.
        mListView.setEmptyView(rootView.findViewById(R.id.txt_chat_history_empty));
        mAdapter = new ConversationAdapter(inflater);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The position indexes mConversations, so it matches the rows only while that list
                // is unchanged since the adapter last drew.
                intent.putExtra("userId", mConversations.get(position).getUserName());
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing a hidden fragment does not call onResume, so this keeps the list current
            // when tabs switch by hide and show.
            refresh();
        }
    }

    /**
     * 刷新会话列表和未读消息数
     */
    public void refresh() {
        // refresh is public and may be called before onCreateView has built the adapter or after
        // the fragment is detached; in both cases it does nothing.
        if (mAdapter == null || getActivity() == null) {
            return;
        }
        mConversations.clear();
        mConversations.addAll(loadConversations());
        // mPersons is rebuilt from scratch; entries come back from the table in this loop or later
        // from request callbacks.
        mPersons.clear();
        int unread = 0;
        for (EMConversation conversation : mConversations) {
            // Conversations with 2, 0 and 5 unread messages give a total of 7, which is passed to
            // refreshUnRead.
            unread += conversation.getUnreadMsgCount();
            loadPerson(conversation.getUserName());
        }
        mAdapter.notifyDataSetChanged();
        // The count is reported only when the host is HomePageActivity; any other host gets the
        // list alone.
        if (getActivity() instanceof HomePageActivity) {
            ((HomePageActivity) getActivity()).refreshUnRead(unread);
        }
    }

    /**
     * 有消息的会话，去掉已屏蔽的用户和推送活动的"yota"，按最后一条消息时间倒序
     */
    private List<EMConversation> loadConversations() {
        PreferencesManager preferences = PreferencesManager.getInstance(YotaApplication.getContext());
        Hashtable<String, EMConversation> all = EMChatManager.getInstance().getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>();
        // Locking the SDK's Hashtable during iteration matches the lock its own methods use, so a
        // change from another thread cannot happen in the middle of the loop.
        synchronized (all) {
            for (EMConversation conversation : all.values()) {
                String username = conversation.getUserName();
                // "yota" 的消息是推送的活动，由 HomePageActivity 放到匹配页，不是聊天
                if (conversation.getMsgCount() == 0 || "yota".equals(username)
                        || preferences.getBoolean(username + "delete", false)) {
                    continue;
                }
                list.add(conversation);
            }
        }
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation c1, EMConversation c2) {
                long t1 = c1.getLastMessage().getMsgTime();
                long t2 = c2.getLastMessage().getMsgTime();
                // Times are compared directly instead of subtracted, because a long difference
                // cast to int could flip sign. Times 200 and 100 give -1, which puts the later
                // conversation first.
                return t1 == t2 ? 0 : (t1 > t2 ? -1 : 1);
            }
        });
        return list;
    }

    /**
     * 对方的昵称头像：先查本地PushDB，没有再从服务器获取并存入PushDB
     */
    private void loadPerson(final String username) {
        // A row already in the table is used at once and no request is made.
        Person person = findPerson(username);
        if (person != null) {
            mPersons.put(username, person);
            return;
        }
        // add returns false when a request is pending or has already succeeded, which stops a new
        // request on every refresh.
        if (!mRequested.add(username)) {
            return;
        }
        NetManager.doGetSimpleUserInfo(username, new JSONObjectRequestCallBack<SimpleUserParser>(
                new SimpleUserParser()) {
            @Override
            public void onFinish(int retCode, String retMsg, SimpleUserParser parser) {
                // Only the fields the list uses are filled; the rest of the PersonInfo keeps its
                // defaults.
                if (retCode == 0 && parser.user != null) {
                    PersionInfoParser.PersonInfo info = new PersionInfoParser.PersonInfo();
                    info.username = username;
                    info.uid = parser.user.uid;
                    info.nickname = parser.user.nickname;
                    info.avatar = parser.user.avatar;
                    PushDB.getInstance().savePerson(info);
                    // The row is read back from the table so the cached object is the same kind of
                    // Person as on the local path; the redraw then shows the name and avatar.
                    Person saved = findPerson(username);
                    if (saved != null) {
                        mPersons.put(username, saved);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // 失败时下次刷新再试
                    mRequested.remove(username);
                }
            }

            @Override
            public void onError(String msg) {
                // A transport error also clears the mark, so the next refresh tries again.
                mRequested.remove(username);
            }
        });
    }

    private Person findPerson(String username) {
        List<Person> list = PushDB.getInstance().getPersonDao().queryBuilder()
                .where(PersonDao.Properties.Username.eq(username)).list();
        // Only the first row matching the username is used.
        return list.isEmpty() ? null : list.get(0);
    }

    private class ConversationAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private ConversationAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.img_chat_history_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.txt_chat_history_name);
                holder.message = (TextView) convertView.findViewById(R.id.txt_chat_history_message);
                holder.unread = (TextView) convertView.findViewById(R.id.txt_chat_history_unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            EMConversation conversation = mConversations.get(position);
            String username = conversation.getUserName();
            Person person = mPersons.get(username);
            // The image is cleared first because a recycled row would otherwise keep another
            // partner's avatar when this one has none.
            holder.avatar.setImageDrawable(null);
            if (person != null && !TextUtils.isEmpty(person.getNickname())) {
                holder.name.setText(person.getNickname());
            } else {
                holder.name.setText(username);
            }
            if (person != null && !TextUtils.isEmpty(person.getAvatar())) {
                mBitmapUtils.display(holder.avatar, person.getAvatar());
            }

            EMMessage last = conversation.getLastMessage();
            // A null last message shows as empty text.
            holder.message.setText(last == null ? "" : last.getBody().getMessage());

            int unread = conversation.getUnreadMsgCount();
            if (unread > 0) {
                holder.unread.setVisibility(View.VISIBLE);
                holder.unread.setText(String.valueOf(unread));
            } else {
                // INVISIBLE, unlike GONE, keeps the counter's space in the row when there is
                // nothing to show.
                holder.unread.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Holds the row's views so each is looked up once per inflated row instead of on every redraw.
     */
    private static class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView unread;
    }
}
