// Stand-in for the Easemob chat SDK: group chats. The app has none and the stand-in creates none.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	private static final EMGroupManager sInstance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	/** 群都在内存里（没有群），无需加载 */
	public void loadAllGroups() {
	}

	public List<Object> getGroupsFromServer() throws EaseMobException {
		return new ArrayList<Object>();
	}
}
