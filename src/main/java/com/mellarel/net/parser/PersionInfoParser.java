/*
 * Parses the signed-in user's profile from a response's data object into the PersonInfo returned
 * by PersonManager, then persists it to the persion preferences file. PersonInfo mirrors that
 * file. save writes the profile fields, and loadPersonForNative reads them back only when a
 * non-empty KEY_SID is stored, otherwise blanking them. clear empties the file, and getToken
 * renders a subset as JSON. After parserData, that object and the stored file hold the same
 * profile values.
 */
package com.mellarel.net.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mellarel.YotaApplication;
import com.mellarel.mine.PersonManager;
import com.mellarel.util.LogUtil;
import com.mellarel.util.PreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersionInfoParser extends BaseParser {
	/**
	 * Set to the object from PersonManager.getInstances().getPersonInfo(); null until a response
	 * with data is parsed.
	 */
	public PersonInfo personInfo;
	@Override
	public void parserData(JSONObject data) {
		if (data != null) {
			LogUtil.d("CRL", "personInfo "+ data);
			// The fields below overwrite that object in place, so any other holder of the same
			// reference sees the new values.
			personInfo = PersonManager.getInstances().getPersonInfo();

			// optString turns each missing key into an empty string, so a field absent from the
			// response replaces any earlier value.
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
			personInfo.sex = data.optString("sex");
			// optInt gives 0 when force_yota_count is missing.
			personInfo.force_yota_count = data.optInt("force_yota_count");

			JSONObject jAddress = data.optJSONObject("address");
			// District and province keep their previous values when address is absent, unlike the
			// other fields.
			if (jAddress != null) {
				personInfo.district = jAddress.optString("district");
				personInfo.province = jAddress.optString("province");
			}

			// Only slots 0 to 4 are filled; slots past the array's length, or all five when there
			// is no array, are emptied like the absent fields above.
			personInfo.image0 = personInfo.image1 = personInfo.image2 = personInfo.image3 = personInfo.image4 = "";
			JSONArray array = data.optJSONArray("image");
			if (array != null) {
				// With an array of two URLs, image0 and image1 take them, and image2 to image4
				// stay empty from the reset above.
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
			
			// save also writes sid, which this parse does not set, so the stored sid is whatever
			// the object already held.
			personInfo.save();
		}
	}

	/**
	 * One user profile held as public strings and a few ints, tied to the persion preferences file
	 * that save, clear and loadPersonForNative use.
	 */
	public static class PersonInfo {
		/**
		 * yotaStatus, activeId and status are not written by save, read by loadPersonForNative or
		 * included by getToken.
		 */
		public int yotaStatus;
		public String activeId;
		public int status;
		/**
		 * Text fields start as empty strings, so a fresh object saves and renders empty values
		 * rather than null.
		 */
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
		
		public String district = "";
		public String province = "";
		public String sex = "";
		public int force_yota_count = 0;
		
		/**
		 * Each PersonInfo opens the persion file when it is constructed, so YotaApplication's
		 * context must be available by then.
		 */
		private SharedPreferences settings = YotaApplication.getContext().getSharedPreferences("persion", Context.MODE_PRIVATE);
		/**
		 * One editor is kept for the object's life, and save and clear both commit through it.
		 */
		private SharedPreferences.Editor editor = settings.edit();	
		
		/**
		 * Stages the profile fields, sid, sex, force_yota_count and the address parts, then
		 * commits them as one write.
		 */
		public void save(){
			editor.putString("username", username);
			editor.putString("uid", uid);
			editor.putString("age", age);
			editor.putString("constellation", constellation);
			editor.putString("birthday", birthday);
			editor.putString("height", height);
			editor.putString("weight", weight);
			editor.putString("avatar", avatar);
			editor.putString("nickname", nickname);
			editor.putString("mini_signature", mini_signature);
			editor.putString("school", school);
			editor.putString("company", company);
			editor.putString("from", from);
			editor.putString("sid", sid);		
			editor.putString("signature", signature);
			
			editor.putString("image0", image0);
			editor.putString("image1", image1);
			editor.putString("image2", image2);
			editor.putString("image3", image3);
			editor.putString("image4", image4);			
			
			editor.putString("sex", sex);
			editor.putInt("force_yota_count", force_yota_count);
			editor.putString("district", district);
			editor.putString("province", province);
			
			// commit writes synchronously, so the file is updated before save returns.
			editor.commit();
		}
		
		/**
		 * Restores the fields from the persion file only when a non-empty KEY_SID is stored in the
		 * app preferences. Otherwise it resets every profile field except sid to its empty
		 * default, so without a session the object shows no stored profile.
		 */
		public void loadPersonForNative(){
			String sid = PreferencesManager.getInstance(YotaApplication.getContext()).getString("KEY_SID",
					null);
			// TextUtils.isEmpty covers both a missing key, read with a null default, and an empty
			// string such as the one saved when a login response had no sid.
			if (!TextUtils.isEmpty(sid)) {
				username = settings.getString("username", "");
				uid = settings.getString("uid", "");
				age=settings.getString("age", "");
				constellation=settings.getString("constellation", "");
				birthday=settings.getString("birthday", "");
				height=settings.getString("height", "");
				weight=settings.getString("weight", "");
				avatar=settings.getString("avatar", "");
				nickname=settings.getString("nickname", "");
				mini_signature=settings.getString("mini_signature", "");
				school=settings.getString("school", "");
				company=settings.getString("company", "");
				from=settings.getString("from", "");
				// this is needed because the local sid, read from KEY_SID, shadows the field.
				this.sid=settings.getString("sid", "");
				signature=settings.getString("signature", "");
				image0=settings.getString("image0", "");
				image1=settings.getString("image1", "");
				image2=settings.getString("image2", "");
				image3=settings.getString("image3", "");
				image4=settings.getString("image4", "");
				
				district=settings.getString("district", "");
				province=settings.getString("province", "");

				sex = settings.getString("sex", "");
				force_yota_count = settings.getInt("force_yota_count", 0);
			} else {
				username = "";
				uid = "";
				age = "";
				constellation = "";
				birthday = "";
				height = "";
				weight = "";
				avatar = "";
				nickname = "";
				mini_signature = "";
				school = "";
				company = "";
				from = "";
				signature = "";
				image0 = "";
				image1 = "";
				image2 = "";
				image3 = "";
				image4 = "";
				sex = "";
				force_yota_count = 0;
				district = "";
				province = "";
			}		
		}
		
		/**
		 * Removes every key from the persion file but leaves the in-memory fields unchanged.
		 * loadPersonForNative blanks them only when KEY_SID is also empty.
		 */
		public void clear(){
			editor.clear();
			editor.commit();
		}
		
		/**
		 * Builds a JSON object of the text profile and the five image fields; sid, sex, the
		 * address parts and force_yota_count are left out.
		 */
		public JSONObject getToken() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("username", username);
				jsonObject.put("uid", uid);
				jsonObject.put("age", age);
				jsonObject.put("constellation", constellation);
				jsonObject.put("birthday", birthday);
				jsonObject.put("height", height);
				jsonObject.put("weight", weight);
				jsonObject.put("avatar", avatar);
				jsonObject.put("nickname", nickname);
				jsonObject.put("mini_signature", mini_signature);
				jsonObject.put("school", school);
				jsonObject.put("company", company);
				jsonObject.put("from", from);
				jsonObject.put("signature", signature);

				jsonObject.put("image0", image0);
				jsonObject.put("image1", image1);
				jsonObject.put("image2", image2);
				jsonObject.put("image3", image3);
				jsonObject.put("image4", image4);

			} catch (JSONException e) {
			}
			// The object is returned even if a put fails, holding whatever keys were added before
			// it.
			return jsonObject;
		}

		@Override
		public String toString() {
			// Renders the getToken JSON, so logging this object prints only those fields.
			return getToken().toString();
		}
	}
}
