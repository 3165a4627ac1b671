/*
 * Exercises parsing and comparison helpers without any request from the test itself. It checks the
 * chat message parser, the city file written by the city parser and read back as provinces, and
 * the tracker that compares a profile against a snapshot.
 */
package com.mellarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mellarel.chat.yota.YotaMessageParser;
import com.mellarel.data.City;
import com.mellarel.data.Province;
import com.mellarel.mine.data.PersonCompare;
import com.mellarel.net.parser.GetCityParser;
import com.mellarel.net.parser.PersionInfoParser;
import com.mellarel.util.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/** The public calls. */
public class PublicCallsTest extends AppTestBase {

	@Test
	public void yotaMessage() {
		// The content of a text message comes back as is.
		assertEquals("你好", YotaMessageParser.getMessage("{\"type\":\"text\",\"content\":\"你好\"}"));
		// A missing content gives an empty string.
		assertEquals("", YotaMessageParser.getMessage("{\"type\":\"text\"}"));
		// Input that is not JSON gives null.
		assertNull(YotaMessageParser.getMessage("不是JSON"));
	}

	@Test
	public void cityFileParsing() throws Exception {
		// the city file as the app keeps it: profile/cityall's data, saved by GetCityParser
		String cities = "{\"44\":{\"province_name\":\"广东省\",\"city\":{\"4403\":{\"city_name\":\"深圳市\","
				+ "\"area\":{\"440305\":\"南山区\",\"440304\":\"福田区\"}},\"4401\":{\"city_name\":\"广州市\"}}},"
				+ "\"11\":{\"province_name\":\"北京市\",\"city\":{\"1101\":{\"city_name\":\"北京市\","
				+ "\"area\":{\"110105\":\"朝阳区\"}}}},\"99\":{\"province_name\":\"空\"}}";
		new GetCityParser().syncParserData("{\"ec\":0,\"em\":\"\",\"data\":" + cities + "}");
		// A reply with a non-zero ec has to leave the file from the first call in place; the
		// assertions below would fail if this call overwrote it.
		new GetCityParser().syncParserData("{\"ec\":1,\"em\":\"失败\",\"data\":{\"1\":{}}}");
		String file = Utils.readFile(Utils.getCityFile(RuntimeEnvironment.getApplication()));
		ArrayList<Province> ps = Province.getProvinces(file);
		assertEquals(2, ps.size()); // a province without cities is left out
		assertEquals("广东省", ps.get(0).toString());
		assertEquals("44", ps.get(0).id);
		City sz = ps.get(0).cities.get(0);
		assertEquals("深圳市", sz.name);
		assertEquals("4403", sz.id);
		assertEquals("南山区", sz.areas.get(0).name);
		assertEquals("440304", sz.areas.get(1).id);
		// The second city has no area object, so its area list is empty rather than missing.
		assertTrue(ps.get(0).cities.get(1).areas.isEmpty());
		assertEquals("朝阳区", ps.get(1).cities.get(0).areas.get(0).toString());
		// An empty file text gives an empty list instead of an error.
		assertTrue(Province.getProvinces("").isEmpty());
	}

	@Test
	public void personCompare() throws Exception {
		// The tracker is a singleton, so clearing its static field gives this test a fresh
		// instance with no earlier snapshot.
		Field f = PersonCompare.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		PersonCompare compare = PersonCompare.getInstance();
		PersionInfoParser.PersonInfo p = new PersionInfoParser.PersonInfo();
		p.avatar = "/sdcard/a.jpg";
		// no snapshot yet: no change overall, yet every photo counts as changed (uploaded)
		assertFalse(compare.isChange(p));
		assertTrue(compare.isChangeForKey(PersonCompare.PERSON_KEY.AVATAR, p));
		// Later comparisons are made against this snapshot.
		compare.setPersonToken(p);
		assertFalse(compare.isChange(p));
		p.sex = "2"; // not part of the profile token
		assertFalse(compare.isChange(p));
		p.school = "清华";
		assertTrue(compare.isChange(p));
		// The avatar path has not changed since the snapshot, so it no longer counts as changed.
		assertFalse(compare.isChangeForKey(PersonCompare.PERSON_KEY.AVATAR, p));
		p.image2 = "/sdcard/b.jpg";
		assertTrue(compare.isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_2, p));
		// Only the picture slot that changed reports a change.
		assertFalse(compare.isChangeForKey(PersonCompare.PERSON_KEY.IMAGE_1, p));
	}
}
