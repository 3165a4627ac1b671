/*
 * Keeps only the ec and em that BaseParser fills and ignores data.
 */
package com.mellarel.net.parser;

import org.json.JSONObject;

public class AreaParser extends BaseParser {

	@Override
	public void parserData(JSONObject data) {
	}
}
