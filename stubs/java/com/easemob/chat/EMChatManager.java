// Stand-in for the Easemob chat SDK: the chat manager. Everything lives in this process's memory:
// the accounts, the logged-in user, each user's conversations and the listeners. There is no
// server: receiveMessage / receiveOfflineMessages / disconnect play "the other side".
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	/** 用户名或密码错误 */
	private static final int ERROR_INVALID_PASSWORD_USERNAME = -1005;

	private static final EMChatManager sInstance = new EMChatManager();

	/** 用户名 -> 密码 */
	private final Map<String, String> mAccounts = new Hashtable<String, String>();
	/** 本机用户名 -> (对方用户名 -> 会话) */
	private final Map<String, Hashtable<String, EMConversation>> mConversations =
			new HashMap<String, Hashtable<String, EMConversation>>();
	private final List<EMConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> mEventListeners =
			new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	private volatile String mCurrentUser;
	private volatile String mCurrentUserNick;
	private volatile boolean mConnected;

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		mConnectionListeners.remove(listener);
	}

	/** 注册事件监听，只收到所列的事件；再次注册同一个监听时替换其事件 */
	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (mEventListeners) {
			mEventListeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (mEventListeners) {
			mEventListeners.remove(listener);
		}
	}

	/** 界面回到前台；内存里的替身没有要补发的东西 */
	public void activityResumed() {
	}

	public void createAccountOnServer(String user, String pwd) throws EaseMobException {
		synchronized (mAccounts) {
			if (mAccounts.containsKey(user)) {
				throw new EaseMobException("用户已存在: " + user);
			}
			mAccounts.put(user, pwd);
		}
	}

	/** 在工作线程上登录，结果通过cb报告 */
	public void login(final String user, final String pwd, final EMCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Only accounts made by createAccountOnServer in this process can log in, so an
				// account the real SDK would find on its server fails here with -1005.
				String password = user == null ? null : mAccounts.get(user);
				if (password == null || !password.equals(pwd)) {
					cb.onError(ERROR_INVALID_PASSWORD_USERNAME, "用户名或密码错误");
					return;
				}
				mCurrentUser = user;
				mCurrentUserNick = null;
				mConnected = true;
				for (EMConnectionListener listener : mConnectionListeners) {
					listener.onConnected();
				}
				cb.onSuccess();
			}
		}).start();
	}

	public void logout(EMCallBack cb) {
		mCurrentUser = null;
		mCurrentUserNick = null;
		mConnected = false;
		if (cb != null) {
			cb.onSuccess();
		}
	}

	public String getCurrentUser() {
		return mCurrentUser;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** 会话都在内存里，无需从库中加载 */
	public void loadAllConversations() {
	}

	public boolean updateCurrentUserNick(String nick) {
		if (mCurrentUser == null) {
			return false;
		}
		mCurrentUserNick = nick;
		return true;
	}

	/** 当前用户的所有会话 */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversationsOf(mCurrentUser);
	}

	/** 当前用户与username的会话，没有时新建一个空的 */
	public EMConversation getConversation(String username) {
		return conversationOf(mCurrentUser, username);
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : new ArrayList<EMConversation>(getAllConversations().values())) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** 发送消息：存入与msg的接收方的会话，通知会话列表已变 */
	public void sendMessage(EMMessage msg, EMCallBack cb) {
		// The message is filed only under the sender's own conversation and reaches no other
		// account; the real SDK sends it through its server to the recipient.
		conversationOf(msg.getFrom(), msg.getTo()).addMessage(msg);
		notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventConversationListChanged, null));
		if (cb != null) {
			// The callback runs at once on the caller's thread, unlike the real SDK, which reports
			// after the server answers.
			cb.onSuccess();
		}
	}

	/** 替身的输入：收到一条消息（未读） */
	public void receiveMessage(EMMessage msg) {
		store(msg);
		notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, msg));
	}

	/** 替身的输入：收到一批离线消息（未读） */
	public void receiveOfflineMessages(List<EMMessage> msgs) {
		for (EMMessage msg : msgs) {
			store(msg);
		}
		notifyEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage,
				new ArrayList<EMMessage>(msgs)));
	}

	/** 替身的输入：连接断开 */
	public void disconnect(int error) {
		mConnected = false;
		for (EMConnectionListener listener : mConnectionListeners) {
			listener.onDisconnected(error);
		}
	}

	private void store(EMMessage msg) {
		conversationOf(msg.getLocalUserName(), msg.getUserName()).addMessage(msg);
	}

	private Hashtable<String, EMConversation> conversationsOf(String localUser) {
		String key = localUser == null ? "" : localUser;
		synchronized (mConversations) {
			Hashtable<String, EMConversation> conversations = mConversations.get(key);
			if (conversations == null) {
				conversations = new Hashtable<String, EMConversation>();
				mConversations.put(key, conversations);
			}
			return conversations;
		}
	}

	private EMConversation conversationOf(String localUser, String username) {
		Hashtable<String, EMConversation> conversations = conversationsOf(localUser);
		synchronized (conversations) {
			EMConversation conversation = conversations.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversations.put(username, conversation);
			}
			return conversation;
		}
	}

	/** 在调用线程上通知注册了该事件的监听 */
	private void notifyEvent(EMNotifierEvent event) {
		List<EMEventListener> listeners = new ArrayList<EMEventListener>();
		synchronized (mEventListeners) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : mEventListeners.entrySet()) {
				if (entry.getValue().contains(event.getEvent())) {
					listeners.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
	}
}
