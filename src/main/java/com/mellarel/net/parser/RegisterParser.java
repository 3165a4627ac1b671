/*
 * Saves data's sid under KEY_SID. A missing sid is stored as an empty string, which
 * loadPersonForNative treats the same as no sid.
 */
package com.mellarel.net.parser;

import com.mellarel.YotaApplication;
import com.mellarel.util.PreferencesManager;

import org.json.JSONObject;

public class RegisterParser extends BaseParser {
	public String sid;

	@Override
	public void parserData(JSONObject data) {
		if (data != null) {
			sid = data.optString("sid");
			PreferencesManager.getInstance(YotaApplication.getContext()).saveString("KEY_SID",
					sid);
		}
	}
}
