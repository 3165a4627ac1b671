/*
 * Keeps a snapshot of a person's JSON token and compares later tokens against it, either as a
 * whole or for one image key. setPersonToken must be called first to take the snapshot. Until
 * then, isChange reports no change while isChangeForKey reports a change for every key.
 */
package com.mellarel.mine.data;

import com.mellarel.net.parser.PersionInfoParser;

import org.json.JSONObject;

public class PersonCompare {

	private static PersonCompare mInstance = null;

	private JSONObject oldPerson;

	private PersonCompare() {

	}

	public static PersonCompare getInstance() {
		synchronized (PersonCompare.class) {
			if (mInstance == null) {
				mInstance = new PersonCompare();
			}
		}
		return mInstance;
	}

	public void setPersonToken(PersionInfoParser.PersonInfo person) {
		oldPerson = person.getToken();
	}

	public boolean isChange(PersionInfoParser.PersonInfo person) {
		if (oldPerson != null) {
			// Whole-token comparison is done on the serialized strings.
			return !oldPerson.toString().equals(person.getToken().toString());
		}
		return false;

	}

	public boolean isChangeForKey(PERSON_KEY key, PersionInfoParser.PersonInfo personInfo) {
		if (oldPerson != null) {
			// optString yields an empty string for a missing key, so a key absent from both tokens
			// counts as unchanged.
			String old = oldPerson.optString(key.getValue());
			String now = personInfo.getToken().optString(key.getValue());
			return !old.equals(now);
		}
		return true;
	}

	public static final String KEY_AVATAR = "avatar";

	public static final String KEY_IMAGE_0 = "image0";

	public static final String KEY_IMAGE_1 = "image1";

	public static final String KEY_IMAGE_2 = "image2";

	public static final String KEY_IMAGE_3 = "image3";

	public static final String KEY_IMAGE_4 = "image4";

	/**
	 * Each constant carries the JSON key that isChangeForKey looks up in both tokens.
	 */
	public enum PERSON_KEY {
		AVATAR(KEY_AVATAR), IMAGE_0(KEY_IMAGE_0), IMAGE_1(KEY_IMAGE_1), IMAGE_2(
				KEY_IMAGE_2), IMAGE_3(KEY_IMAGE_3), IMAGE_4(KEY_IMAGE_4);

		private final String value;

		private PERSON_KEY(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
