/*
 * Callbacks for a network check: start, then a Wi-Fi, mobile or no-network result.
 */
package com.lib.drcomws.dial.net;

public interface NetstatusListener {
	void onStart();
		
	void onWifiStatusCallBack(boolean isWifiStatus);
	
	void onMobilenetStatusCallBack(boolean isMobileNet);
	
	void onNonet();

}
