package com.galdeto.jiaoshi.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a JSON object into plain Java values: objects become HashMaps, arrays ArrayLists (both
 * Serializable, so they can travel as extras) and every other value a String.
 */
public class CommonJSONParser {

	/** Orders the keys of a rows reply, "0", "1", ... "10", by their number. */
	public static final Comparator<Object> KEY_ORDER = new Comparator<Object>() {
		@Override
		public int compare(Object a, Object b) {
			return Integer.valueOf(a.toString()).compareTo(Integer.valueOf(b.toString()));
		}
	};

	/** The map of a JSON object, or null when the text is no JSON object. */
	public static Map<String, Object> parse(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return String.valueOf(value);
	}
}
