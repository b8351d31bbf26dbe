package com.lib.drcomws.dial.net;

/**
 * PING结果回调接口
 */

public interface onPingListener {
	/**
	 * @param result PING结果
	 */
	public void callBack(boolean result);
}
