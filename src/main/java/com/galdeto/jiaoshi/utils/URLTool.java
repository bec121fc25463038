package com.galdeto.jiaoshi.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the server addresses. URL_ROOT, URL_LOGIN and URL_VIDEO are replaced by the ones the
 * login reply gives.
 */
public class URLTool {
	/**
	 * The setting: when this system property is set (e.g. http://127.0.0.1:8000/), it stands for
	 * every server address that the code names.
	 */
	public static final String SERVER_PROPERTY = "school.server";
	private static final String SCHOOL = "http://www.kindergarten.example:8000/";

	/** The app's token, sent at login. */
	public static final String Client_ID = "jiaoshi_android";
	public static String URL_LOGIN = host(SCHOOL);
	public static String URL_ROOT = URL_LOGIN + "jk/";
	public static String URL_VIDEO;
	/** The notice address: the teacher's id and "&xjflag=2" are appended. */
	public static String URL_TZ = URL_ROOT + "tz.aspx?xjid=";

	private static String host(String base) {
		return System.getProperty(SERVER_PROPERTY, base);
	}

	public static String parse(String path, String[]... pairs) {
		return build(URL_ROOT, path, pairs);
	}

	/** The given base is a server address of the code: the setting above stands for it. */
	public static String parse(String base, String path, String[]... pairs) {
		return build(host(base), path, pairs);
	}

	public static String loginParse(String base, String[]... pairs) {
		return parse(base, "login_s/app/login_js.aspx", pairs);
	}

	private static String build(String base, String path, String[]... pairs) {
		StringBuilder url = new StringBuilder(base).append(path).append('?');
		for (int i = 0; i < pairs.length; i++) {
			try {
				url.append(i == 0 ? "" : "&").append(pairs[i][0]).append('=')
						.append(URLEncoder.encode(pairs[i][1], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return url.toString();
	}
}
