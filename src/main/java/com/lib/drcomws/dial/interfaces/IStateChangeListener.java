/*
 * Hears online-state updates and network switches. A switch is reported as a start and later an
 * end naming the new type, and an end can also arrive on its own.
 */
package com.lib.drcomws.dial.interfaces;

import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.net.DrNetWorkUtil;

public interface IStateChangeListener {
	void OnStateChange(OnlineInfo onlineInfo);

	void OnNetworkChangeStart();

	void OnNetworkChangeEnd(DrNetWorkUtil.NetworkType type);
}
