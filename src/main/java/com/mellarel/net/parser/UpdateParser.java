/*
 * Reads feature and link from the data object, each defaulting to an empty string; both stay null
 * when data is missing.
 */
package com.mellarel.net.parser;

import org.json.JSONObject;

public class UpdateParser extends BaseParser {
	public String feature;
	public String link;

	@Override
	public void parserData(JSONObject data) {
		if (data != null) {
			feature = data.optString("feature", "");

			link = data.optString("link", "");
		}
	}
}
