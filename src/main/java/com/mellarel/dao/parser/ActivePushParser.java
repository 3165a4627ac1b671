/*
 * Turns a pushed JSON string into a PushActive from three levels: the top-level type, the activity
 * fields under "content", and the poster's fields under "content.user".
 */
package com.mellarel.dao.parser;

import com.mellarel.dao.PushActive;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivePushParser {

    public static PushActive parserPush(String content){
    	// The object is created before parsing and returned even when parsing fails, so callers
    	// get whichever fields were set before the exception, with the rest left unset.
    	PushActive active = new PushActive();
    	try {
			JSONObject j = new JSONObject(content);
			active.setType(j.optString("type", ""));
			//content: a missing or non-object content throws JSONException, caught below
			JSONObject jContent = j.getJSONObject("content");
			active.setActive_id(jContent.optString("id", ""));
			active.setTopic(jContent.optString("topic", ""));
			active.setTime(jContent.optString("time", ""));
			active.setPlace(jContent.optString("place", ""));
			active.setDesc(jContent.optString("desc", ""));
			active.setTags(jContent.optString("tags", ""));
			active.setStatus(jContent.optInt("status", 0));
			
			//user: json, handled the same way
			JSONObject jUser = jContent.getJSONObject("user");
			active.setNickname(jUser.optString("nickname", ""));
			active.setUsername(jUser.optString("username", ""));
			active.setUid(jUser.optString("uid", ""));
			active.setAvatar(jUser.optString("avatar", ""));
			// Create_time is the local receive time in epoch milliseconds, set only when the whole
			// JSON parsed.
			active.setCreate_time(System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return active;
    }
}
