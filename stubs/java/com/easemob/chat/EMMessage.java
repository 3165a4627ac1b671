// Stand-in for the Easemob chat SDK: a chat message (text only).
package com.easemob.chat;

public class EMMessage {
	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;

	private final String mFrom;
	private final String mTo;
	private final long mMsgTime;
	private final TextMessageBody mBody;
	private volatile boolean mUnread;

	private EMMessage(Direct direct, String from, String to, String content) {
		this.direct = direct;
		mFrom = from;
		mTo = to;
		mBody = new TextMessageBody(content);
		mMsgTime = System.currentTimeMillis();
		mUnread = direct == Direct.RECEIVE;
	}

	/** 当前用户发给toUser的文字消息 */
	public static EMMessage createTxtSendMessage(String content, String toUser) {
		return new EMMessage(Direct.SEND, EMChatManager.getInstance().getCurrentUser(), toUser, content);
	}

	/** fromUser发给当前用户的文字消息(替身的输入，交给EMChatManager.receiveMessage) */
	public static EMMessage createReceivedTextMessage(String fromUser, String content) {
		return new EMMessage(Direct.RECEIVE, fromUser, EMChatManager.getInstance().getCurrentUser(), content);
	}

	public String getFrom() {
		return mFrom;
	}

	public String getTo() {
		return mTo;
	}

	/** 对方的用户名 */
	public String getUserName() {
		return direct == Direct.SEND ? mTo : mFrom;
	}

	/** 本机用户的用户名 */
	String getLocalUserName() {
		return direct == Direct.SEND ? mFrom : mTo;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public TextMessageBody getBody() {
		return mBody;
	}

	public boolean isUnread() {
		return mUnread;
	}

	void setUnread(boolean unread) {
		mUnread = unread;
	}
}
