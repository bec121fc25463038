package com.galdeto.jiaoshi.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** A GET whose result is the reply's JSON object as CommonJSONParser's map (null when it is none). */
public class Json2MapRequest extends Request<Map<String, Object>> {
	private final Response.Listener<Map<String, Object>> listener;

	public Json2MapRequest(String url, Response.Listener<Map<String, Object>> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<Map<String, Object>> parseNetworkResponse(NetworkResponse response) {
		return Response.success(CommonJSONParser.parse(new String(response.data, StandardCharsets.UTF_8)),
				HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Map<String, Object> response) {
		listener.onResponse(response);
	}
}
