/*
 * Volley request that sends a string body labelled as form data, attaches caller-supplied headers,
 * and parses the response bytes into a JSONObject. The constructor stores the header map, and
 * getHeaders returns an empty map when that map was null. parseNetworkResponse decodes the bytes
 * with the charset from the response headers and turns encoding or JSON failures into a
 * ParseError, so the error listener receives them.
 */
package com.valvotra.benteacher.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络JSON请求
 * 
 * 
 */
public class AmyJsonRequest extends JsonRequest<JSONObject> {

	/**
	 * The constructor always replaces this default with its map argument, which may be null.
	 */
	private Map<String, String> headers = Collections.emptyMap();

	public AmyJsonRequest(int method, String url, String jsonBody,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String, String> map) {
		super(method, url, jsonBody, listener, errorListener);

		headers = map;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return (headers == null) ? Collections.<String, String> emptyMap()
				: headers;
	}

	/**
	 * A POST's body is AmyRequest's form-encoded parameters, so it is labelled as a form.
	 */
	@Override
	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(
			NetworkResponse response) {
		Response<JSONObject> retv = null;

		try {
			// parseCharset reads the charset from the Content-Type header and falls back to
			// Volley's default when none is given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			// parseCacheHeaders builds the cache entry from the response headers, so Volley's
			// cache can keep the parsed object.
			retv = Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			retv = Response.error(new ParseError(e));
		} catch (JSONException je) {
			retv = Response.error(new ParseError(je));
		}

		return retv;
	}
}
