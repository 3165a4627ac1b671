/*
 * Parses a match response in one of two shapes. When data is an array, each element becomes a
 * PersonInfo appended to users. When data is an object, only countDown is read, from
 * nextPushSecond. The nested MacthUser holder is filled by neither path.
 */
package com.mellarel.net.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MacthPersonUser extends BaseArrayParser {

	@Override
	public void parserData(JSONArray data) {
		if (data == null) {
			return;
		}

		for (int j = 0; j < data.length(); j++) {
			JSONObject macthObj = data.optJSONObject(j);
			// Constructing a PersonInfo runs its field initializer, which opens the persion
			// preferences through YotaApplication's context.
			PersionInfoParser.PersonInfo user = new PersionInfoParser.PersonInfo();
			// The entry is added before its fields are set, so users keeps response order.
			users.add(user);

			user.username = macthObj.optString("username");
			user.uid = macthObj.optString("uid");
			user.age = macthObj.optString("age");
			user.constellation = macthObj.optString("constellation");
			user.birthday = macthObj.optString("birthday");
			user.height = macthObj.optString("height");
			user.weight = macthObj.optString("weight");
			user.avatar = macthObj.optString("avatar");
			user.nickname = macthObj.optString("nickname");
			user.mini_signature = macthObj.optString("mini_signature");
			user.school = macthObj.optString("school");
			user.company = macthObj.optString("company");
			user.from = macthObj.optString("from");
			user.signature = macthObj.optString("signature");
			// yota_status is read here, but sex and force_yota_count are not, so they keep their
			// defaults of empty and 0.
			user.yotaStatus = macthObj.optInt("yota_status");

			JSONObject jAddress = macthObj.optJSONObject("address");
			// Without an address object, district and province keep their empty-string defaults.
			if (jAddress != null) {
				user.district = jAddress.optString("district");
				user.province = jAddress.optString("province");
			}

			JSONArray array = macthObj.optJSONArray("image");
			if (array != null) {
				// The array index picks the slot. An array of 3 fills image0 to image2 and leaves
				// image3 and image4 empty; elements past index 4 are ignored.
				for (int i = 0; i < array.length(); i++) {
					String image = array.optString(i);
					switch (i) {
					case 0:
						user.image0 = image;
						break;
					case 1:
						user.image1 = image;
						break;
					case 2:
						user.image2 = image;
						break;
					case 3:
						user.image3 = image;
						break;
					case 4:
						user.image4 = image;
						break;
					}
				}
			}
		}
	}

	@Override
	public void paserObjData(JSONObject dataObj) {
		super.paserObjData(dataObj);
		if (dataObj != null) {
			// optInt gives 0 when nextPushSecond is missing.
			countDown = dataObj.optInt("nextPushSecond");
		}
	}
	
	public int countDown;
	
	public ArrayList<PersionInfoParser.PersonInfo> users = new ArrayList<PersionInfoParser.PersonInfo>();

	/**
	 * Holds match fields with empty-string defaults and a state of 0.
	 */
	public static class MacthUser {
		public int yotaStatus;

		public String username = "";
		public String uid = "";
		public String age = "";
		public String constellation = "";
		public String birthday = "";
		public String height = "";
		public String weight = "";
		public String avatar = "";
		public String nickname = "";
		public String mini_signature = "";
		public String school = "";
		public String company = "";
		public String from = "";
		public String sid = "";
		public String signature = "";

		public String image0 = "";
		public String image1 = "";
		public String image2 = "";
		public String image3 = "";
		public String image4 = "";

		public int state = 0;
	}
}
