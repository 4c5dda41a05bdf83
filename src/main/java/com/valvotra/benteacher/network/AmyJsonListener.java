/*
 * Callback for JSON object responses; AmyRequest.submit passes it on, and onResponse may throw
 * JSONException.
 */
package com.valvotra.benteacher.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络接口JSON返回的Listener.
 * <p>
 * <b>OnResponse</b>是处理返回的数据的回调。<br />
 * 
 */
public interface AmyJsonListener {

	public void onResponse(JSONObject json) throws JSONException;
	
	
}
