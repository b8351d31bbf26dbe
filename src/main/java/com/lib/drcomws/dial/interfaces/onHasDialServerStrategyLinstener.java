/*
 * Answers a strategy update check: an update exists, or there is none, with a return code.
 */
package com.lib.drcomws.dial.interfaces;

public interface onHasDialServerStrategyLinstener {
	void onHasUpdate();

	void onNoUpdate(int ret);
}
