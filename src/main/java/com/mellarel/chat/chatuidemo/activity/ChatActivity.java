/*
 * Shows and sends the one-to-one chat with the user named by the "userId" extra. refresh is the
 * only thing that changes the list: it reloads every message of the conversation from the chat
 * SDK, marks them read, and scrolls to the end. It runs on create, after sending, and when a new
 * message from this partner arrives. While resumed, the activity listens for new-message events
 * and sits in the helper's foreground list; onPause undoes both. Incoming messages from anyone
 * else are either stored as pushed activities or shown as notifications.
 */
package com.mellarel.chat.chatuidemo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.mellarel.R;
import com.mellarel.chat.applib.controller.HXSDKHelper;
import com.mellarel.chat.chatuidemo.DemoHXSDKHelper;
import com.mellarel.dao.Person;
import com.mellarel.dao.PersonDao;
import com.mellarel.dao.PushDB;
import com.mellarel.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊页面，extra "userId" 为对方的username
 */
public class ChatActivity extends Activity implements View.OnClickListener, EMEventListener {

    /**
     * The partner's username, used both as the conversation key and as the send target.
     */
    private String toChatUsername;
    private ListView mListView;
    private EditText mEditContent;
    private MessageAdapter mAdapter;
    /**
     * The adapter's backing list; only refresh replaces its contents.
     */
    private List<EMMessage> mMessages = new ArrayList<EMMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        toChatUsername = getIntent().getStringExtra("userId");

        findViewById(R.id.layout_title_left).setOnClickListener(this);
        findViewById(R.id.btn_chat_send).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title_title)).setText(getNickname());
        mEditContent = (EditText) findViewById(R.id.edit_chat_content);
        mListView = (ListView) findViewById(R.id.list_chat_message);
        mAdapter = new MessageAdapter();
        mListView.setAdapter(mAdapter);
        refresh();
    }

    /**
     * 标题：PushDB里的昵称，没有则用username
     */
    private String getNickname() {
        // The partner is looked up in the local Person table, and only the first match is used.
        List<Person> list = PushDB.getInstance().getPersonDao().queryBuilder()
                .where(PersonDao.Properties.Username.eq(toChatUsername)).list();
        if (!list.isEmpty() && !TextUtils.isEmpty(list.get(0).getNickname())) {
            return list.get(0).getNickname();
        }
        return toChatUsername;
    }

    /**
     * 重新读取会话的消息并标为已读
     */
    private void refresh() {
        EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // Marking the messages read here is what clears this partner's unread count in the
        // conversation list.
        conversation.markAllMessagesAsRead();
        mMessages.clear();
        mMessages.addAll(conversation.getAllMessages());
        mAdapter.notifyDataSetChanged();
        // Jumps to the last row so the newest message is visible.
        mListView.setSelection(mMessages.size() - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_title_left:
                finish();
                break;
            case R.id.btn_chat_send:
                sendText();
                break;
        }
    }

    private void sendText() {
        // The text is sent untrimmed. The trim is used only to reject blank or whitespace-only
        // input.
        String content = mEditContent.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToast(error);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        mEditContent.setText("");
        // The list is refreshed immediately and again in the success callback, without waiting for
        // the send to finish.
        refresh();
    }

    /**
     * 环信事件回调：当前对方的新消息直接显示，其他人的消息提示
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new-message events are handled, and the registration in onResume asks for no
        // others.
        if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
            return;
        }
        EMMessage message = (EMMessage) event.getData();
        // The message is matched by conversation username. refresh is posted to the UI thread
        // because it touches the adapter and the list view.
        if (toChatUsername.equals(message.getUserName())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        } else if ("yota".equals(message.getUserName())) {
            // Messages from "yota" carry activity data, so they are stored instead of shown as
            // chat.
            DemoHXSDKHelper.addPushActiveMessage(message);
        } else {
            // A message from any other partner only raises a notification; the list on this screen
            // stays unchanged.
            HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(this);
        // The listener is registered in onResume and removed in onPause, so events arrive only
        // while this screen is in front and no listener outlives it.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    protected void onPause() {
        EMChatManager.getInstance().unregisterEventListener(this);
        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(this);
        super.onPause();
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat_message, parent, false);
            }
            EMMessage message = mMessages.get(position);
            boolean mine = message.direct == EMMessage.Direct.SEND;
            // 自己的消息靠右，对方的靠左
            ((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            TextView txt = (TextView) convertView.findViewById(R.id.txt_chat_message);
            // The bubble colour follows the same sent-or-received test as the alignment.
            txt.setBackgroundResource(mine ? R.color.chat_bubble_send : R.color.chat_bubble_receive);
            txt.setText(message.getBody().getMessage());
            return convertView;
        }
    }
}
