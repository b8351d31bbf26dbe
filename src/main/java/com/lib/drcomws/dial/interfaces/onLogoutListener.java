/*
 * Logout result: success, or an integer error code.
 */
package com.lib.drcomws.dial.interfaces;

public interface onLogoutListener {
	void onSuccess();

	void onFail(int errorCode);
}
