// Stand-in for the Easemob chat SDK: the conversation with one user, kept in memory.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConversation {
	private final String mUserName;
	private final List<EMMessage> mMessages = new CopyOnWriteArrayList<EMMessage>();

	EMConversation(String userName) {
		mUserName = userName;
	}

	public String getUserName() {
		return mUserName;
	}

	public List<EMMessage> getAllMessages() {
		return mMessages;
	}

	public EMMessage getLastMessage() {
		int size = mMessages.size();
		return size == 0 ? null : mMessages.get(size - 1);
	}

	public int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : mMessages) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public void markAllMessagesAsRead() {
		for (EMMessage message : mMessages) {
			message.setUnread(false);
		}
	}

	public int getMsgCount() {
		return mMessages.size();
	}

	void addMessage(EMMessage message) {
		mMessages.add(message);
	}
}
