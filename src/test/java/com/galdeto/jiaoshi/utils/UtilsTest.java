/*
 * Unit-tests URLTool's address builders and CommonJSONParser directly, with no activity or server.
 */
package com.galdeto.jiaoshi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The rules every job rests on: how addresses are built and how replies are read. */
public class UtilsTest {

	@Test
	public void theSettingStandsForTheCodesAddressesOnlyWhenSet() {
		String setting = System.getProperty(URLTool.SERVER_PROPERTY);
		// With the property cleared, loginParse keeps the base it is given. It encodes the
		// character as UTF-8 and the space as +, and an empty value still yields pwd=.
		System.clearProperty(URLTool.SERVER_PROPERTY);
		try {
			assertEquals("http://203.0.113.10:8000/login_s/app/login_js.aspx?username=%E7%8E%8B+a&pwd=",
					URLTool.loginParse("http://203.0.113.10:8000/", new String[] { "username", "王 a" }, new String[] { "pwd", "" }));
			// Once set, the property replaces the scheme, host and port given in the call, while
			// the path and query stay the same.
			System.setProperty(URLTool.SERVER_PROPERTY, "http://127.0.0.1:9/");
			assertEquals("http://127.0.0.1:9/jk/about_jj.aspx?jkflag=1",
					URLTool.parse("http://www.kindergarten.example:8000/", "jk/about_jj.aspx", new String[][] { { "jkflag", "1" } }));
		} finally {
			// The earlier value is put back because AppTestBase points all the other tests at the
			// server through it.
			if (setting == null) {
				System.clearProperty(URLTool.SERVER_PROPERTY);
			} else {
				System.setProperty(URLTool.SERVER_PROPERTY, setting);
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parserGivesMapsListsAndStringsOrNullForNoObject() {
		// Numbers and booleans come back as strings, objects as HashMaps and arrays as ArrayLists.
		// Input whose top level is not a JSON object, such as HTML or an array, gives null.
		Map<String, Object> reply = CommonJSONParser.parse("{\"List\":{\"0\":{\"id\":7}},\"data\":[\"a\",true]}");
		Map<String, Object> row = (Map<String, Object>) ((Map<String, Object>) reply.get("List")).get("0");
		assertTrue(row instanceof HashMap);
		assertEquals("7", row.get("id"));
		assertEquals(new ArrayList<Object>(Arrays.asList("a", "true")), reply.get("data"));
		assertNull(CommonJSONParser.parse("<html></html>"));
		assertNull(CommonJSONParser.parse("[1]"));
	}
}
