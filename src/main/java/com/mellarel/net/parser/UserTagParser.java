/*
 * Keeps only the envelope's ec and em and does nothing with data.
 */
package com.mellarel.net.parser;

import org.json.JSONObject;

public class UserTagParser extends BaseParser {

	@Override
	public void parserData(JSONObject data) {
	}

}
