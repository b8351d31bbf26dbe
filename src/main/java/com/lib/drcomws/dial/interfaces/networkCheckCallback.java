/*
 * Gets the result of a network check: the AP that was found, or an error code.
 */
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.APInfo;

public interface networkCheckCallback {
	void onResult(APInfo info);

	void onFail(int errorCode);
}
