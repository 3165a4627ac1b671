/*
 * Turns the response's data array into ActiveTheme entries, one per element, each keeping the
 * element's name and desc.
 */
package com.mellarel.net.parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveThemeParser extends BaseArrayParser {
	public ArrayList<ActiveTheme> themes = new ArrayList<ActiveThemeParser.ActiveTheme>();

	@Override
	public void parserData(JSONArray data) {
		if (data == null)
			return;
		for (int i = 0; i < data.length(); i++) {
			JSONObject object = data.optJSONObject(i);
			ActiveTheme theme = new ActiveTheme();
			themes.add(theme);
			// optString turns a missing name or desc into an empty string.
			theme.name = object.optString("name");
			theme.desc = object.optString("desc");
		}
	}
	
	public static class ActiveTheme {
		public String name;
		public String desc;
	}
}
