/*
 * Single-method callback for Bitmap responses; AmyRequest.submits passes it on to
 * MyApplication.request.
 */
package com.valvotra.benteacher.network;

import android.graphics.Bitmap;

/**
 * 网络接口图片返回的Listener.
 * <p>
 * <b>OnResponse</b>是处理返回的图片的回调。<br />
 * 
 */
public interface AmyImageListener  {

	public void onResponse(Bitmap bm);
	
	
}
