/*
 * Records only the envelope's ec and em and ignores data.
 */
package com.mellarel.net.parser;

import org.json.JSONObject;

public class ProvinceParser extends BaseParser {

	@Override
	public void parserData(JSONObject data) {
	}
}
