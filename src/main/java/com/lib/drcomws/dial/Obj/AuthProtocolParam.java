/*
 * Holds the Wi-Fi facts for a portal lookup: SSID, BSSID, Wi-Fi IP, two DNS servers, the gateway
 * and a verify flag. Its fields are private and it has only setters, so it is filled in and then
 * passed on as a whole.
 */
package com.lib.drcomws.dial.Obj;

public class AuthProtocolParam {
	private String strSSID = "";
	private String strBSSID = "";
	private String strWiFiIP = "";
	private String strDNSIP = "";
	private String strDNSIP2 = "";
	private String strGateway = "";
	/**
	 * Stays 0 until setNeedVerify is called.
	 */
	private int needVerify;
	public void setStrSSID(String strSSID) {
		this.strSSID = strSSID;
	}
	public void setStrBSSID(String strBSSID) {
		this.strBSSID = strBSSID;
	}
	public void setStrWiFiIP(String strWiFiIP) {
		this.strWiFiIP = strWiFiIP;
	}
	public void setStrDNSIP(String strDNSIP) {
		this.strDNSIP = strDNSIP;
	}
	public void setStrDNSIP2(String strDNSIP2) {
		this.strDNSIP2 = strDNSIP2;
	}
	public void setStrGateway(String strGateway) {
		this.strGateway = strGateway;
	}
	public void setNeedVerify(int needVerify) {
		this.needVerify = needVerify;
	}
}
