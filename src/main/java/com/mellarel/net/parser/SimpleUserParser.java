/*
 * Copies nickname, username, uid and avatar from the data object into a SimpleUser, which stays
 * null when data is missing.
 */
package com.mellarel.net.parser;

import org.json.JSONObject;

public class SimpleUserParser extends BaseParser {
	
	@Override
	public void parserData(JSONObject data) {
		if (data != null) {
			user = new SimpleUser();
			user.nickname = data.optString("nickname");
			user.username = data.optString("username");
			user.uid = data.optString("uid");
			user.avatar = data.optString("avatar");
		}	
	}

	public SimpleUser user;
	/**
	 * Declared as an inner, non-static class, so each instance is bound to the parser that created
	 * it.
	 */
	public class SimpleUser {
		public String nickname;
		public String username;
		public String uid;
		public String avatar;
	}
}
