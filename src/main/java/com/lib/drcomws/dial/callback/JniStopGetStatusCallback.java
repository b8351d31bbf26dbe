package com.lib.drcomws.dial.callback;

/**
 * Called by the dial core, on a thread of its own.
 */
public interface JniStopGetStatusCallback {
	void onStopGetHttpStatusCallBack(int ret);
}
