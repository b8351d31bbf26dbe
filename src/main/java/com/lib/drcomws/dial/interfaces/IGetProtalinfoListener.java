/*
 * Receives the portal info found for a network through either result method, or an error code
 * through OnFail.
 */
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.AuthProtocolInfo;

public interface IGetProtalinfoListener {
	void OnCacheResult(AuthProtocolInfo info);

	void OnAuthResult(AuthProtocolInfo info);

	void OnFail(int errorCode);
}
