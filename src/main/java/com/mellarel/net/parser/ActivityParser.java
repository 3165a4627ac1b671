/*
 * Turns the response's data array into Active entries, one per element, in array order. Each entry
 * takes the nested user's name, id and avatar when that object is present, then the activity's own
 * id, topic, time, place, desc and two status codes.
 */
package com.mellarel.net.parser;

import com.mellarel.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityParser  extends BaseArrayParser {
	public ArrayList<Active>  list = new ArrayList<Active>();
	@Override
	public void parserData(JSONArray data) {
		if(data == null){
			return ;
		}
		LogUtil.d("CRL", "active "+data.toString());
		for (int i = 0; i < data.length(); i++) {
			Active active = new Active();
			list.add(active);
			JSONObject activeObj = data.optJSONObject(i);
			JSONObject user = activeObj.optJSONObject("user");
			// When user is absent, username, uid and avatar stay null rather than empty.
			if(user != null){
				active.username = user.optString("username");
				active.uid = user.optString("uid");
				active.avatar = user.optString("avatar");
			}
			active.id = activeObj.optString("id");
			active.topic = activeObj.optString("topic");
			active.time = activeObj.optString("time");
			active.place = activeObj.optString("place");
			active.desc = activeObj.optString("desc");
			// optInt gives 0 when a status key is missing or not numeric.
			active.status = activeObj.optInt("status");
			active.yotaStatus = activeObj.optInt("yota_status");
		}
	}
	
	public static class Active {
		// 20 -- 待同意
		public static final int NEED_ARGEE = 20;
		public String uid;
		public String id;
		public String username;
		public String topic;
		public String desc;
		public String time;
		public String place;
		public String avatar;
		/**
		 * tags is not filled by parserData and stays null.
		 */
		public String tags;
		public int status;
		public int yotaStatus;
		/**
		 * isYota and isClick are not read from JSON and start false.
		 */
		public boolean isYota = false;
		public boolean isClick = false;
	}
}
