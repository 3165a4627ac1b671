// Stand-in for the Easemob chat SDK: contacts and black list of the logged-in user, in memory.
// The stand-in has no friend requests, so each user's roster stays empty.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager sInstance = new EMContactManager();

	/** 本机用户名 -> 黑名单 */
	private final Map<String, List<String>> mBlackLists = new Hashtable<String, List<String>>();

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public List<String> getContactUserNames() throws EaseMobException {
		return new ArrayList<String>();
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		List<String> blackList = mBlackLists.get(currentUserKey());
		return blackList == null ? new ArrayList<String>() : new ArrayList<String>(blackList);
	}

	public void saveBlackList(List<String> blackList) {
		mBlackLists.put(currentUserKey(), new ArrayList<String>(blackList));
	}

	private static String currentUserKey() {
		String user = EMChatManager.getInstance().getCurrentUser();
		return user == null ? "" : user;
	}
}
