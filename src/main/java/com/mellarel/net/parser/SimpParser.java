/*
 * Records only the envelope's ec and em and leaves data unread.
 */
package com.mellarel.net.parser;

import org.json.JSONObject;

public class SimpParser extends BaseParser {

	@Override
	public void parserData(JSONObject data) {
	}

}
