/*
 * Reads the phone's connectivity from ConnectivityManager's active NetworkInfo and from the
 * airplane-mode setting. Both network methods go through getActiveNetworkInfo, so a missing
 * ConnectivityManager and a missing active network are treated the same way.
 */
package com.lib.drcomws.dial.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class DrNetWorkUtil {
	/**
	 * getCurrentNetworkType returns only NotNet, WiFi or Mobile; no method here returns
	 * AirplaneMode.
	 */
	public enum NetworkType {
		NotNet, Mobile, WiFi, AirplaneMode
	}

	/**
	 * The type of the active network: none, or one not connected, is NotNet.
	 */
	public static NetworkType getCurrentNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return NetworkType.NotNet;
		}
		// Any connected type other than Wi-Fi, Ethernet for example, is reported as Mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WiFi : NetworkType.Mobile;
	}

	public static boolean IsNetWorkEnable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Uses the same test as the NotNet check above, so this is true exactly when
		// getCurrentNetworkType is not NotNet.
		return info != null && info.isConnected();
	}

	public static boolean getAirplaneMode(Context context) {
		// A missing setting reads as 0, meaning off; any non-zero value counts as on.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
