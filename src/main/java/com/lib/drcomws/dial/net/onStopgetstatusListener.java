/*
 * Callback with one method, onSuccess, which is handed an int value.
 */
package com.lib.drcomws.dial.net;

public interface onStopgetstatusListener {
	void onSuccess(int r);
}
