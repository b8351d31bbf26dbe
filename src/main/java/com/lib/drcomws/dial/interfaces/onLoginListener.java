/*
 * Login result: online info on success, or the error as a string rather than an int.
 */
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.OnlineInfo;

public interface onLoginListener {
	void onSuccess(OnlineInfo onlineInfo);

	void onFail(String errorCode);
}
