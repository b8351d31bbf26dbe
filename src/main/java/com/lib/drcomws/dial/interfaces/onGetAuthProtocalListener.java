/*
 * Told only whether getting the auth protocol succeeded; no data or code comes with it.
 */
package com.lib.drcomws.dial.interfaces;

public interface onGetAuthProtocalListener {
	void onSuccess();

	void onFail();
}
