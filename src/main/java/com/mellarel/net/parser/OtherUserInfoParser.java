/*
 * Builds a new PersonInfo from the data object of another user's profile response. It copies the
 * same text fields as PersionInfoParser, plus the address parts and up to five images, and never
 * calls save.
 */
package com.mellarel.net.parser;

import com.mellarel.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherUserInfoParser extends BaseParser {
	/**
	 * Stays null until a response with a data object is parsed.
	 */
	public PersionInfoParser.PersonInfo personInfo;
	@Override
	public void parserData(JSONObject data) {
		if (data != null) {
			LogUtil.d("CRL", "personInfo "+ data);
			// A new instance on every parse, so the object returned by PersonManager is not
			// modified here.
			personInfo = new PersionInfoParser.PersonInfo();

			personInfo.username = data.optString("username");
			personInfo.uid = data.optString("uid");
			personInfo.age = data.optString("age");
			personInfo.constellation = data.optString("constellation");
			personInfo.birthday = data.optString("birthday");
			personInfo.height = data.optString("height");
			personInfo.weight = data.optString("weight");
			personInfo.avatar = data.optString("avatar");
			personInfo.nickname = data.optString("nickname");
			personInfo.mini_signature = data.optString("mini_signature");
			personInfo.school = data.optString("school");
			personInfo.company = data.optString("company");
			personInfo.from = data.optString("from");
			personInfo.signature = data.optString("signature");
			// force_yota_count and yotaStatus are not read and keep their defaults of 0.
			personInfo.sex = data.optString("sex");

			JSONObject jAddress = data.optJSONObject("address");
			if (jAddress != null) {
				personInfo.district = jAddress.optString("district");
				personInfo.province = jAddress.optString("province");
			}

			JSONArray array = data.optJSONArray("image");
			if (array != null) {
				// Array position chooses the slot. Only indices 0 to 4 are kept; slots with no
				// element stay empty strings.
				for (int i = 0; i < array.length(); i++) {
					String image = array.optString(i);
					switch (i) {
					case 0:
						personInfo.image0 = image;
						break;
					case 1:
						personInfo.image1 = image;
						break;
					case 2:
						personInfo.image2 = image;
						break;
					case 3:
						personInfo.image3 = image;
						break;
					case 4:
						personInfo.image4 = image;
						break;
					}
				}
			}
		}
	}	
}
