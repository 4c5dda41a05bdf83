/*
 * Generic single-method callback that receives a response of type T.
 */
package com.valvotra.benteacher.network;

/**
 * 网络接口的Listener.
 * <p>
 * <b>OnResponse</b>是处理返回的数据的回调。<br />
 * 
 */
public interface AmyListener<T> {

	public void onResponse(T response);
	
}
