/*
 * Builds the core's settings in two levels: one Param holds the version and a growing list, and
 * one Data per SSID is added to it.
 */
package com.lib.drcomws.dial.Obj;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings handed to the core: {ver, data:[{ssid, gatewayAddress, parm}]}.
 */
public class NativeParam {
	public static class Param {
		public String ver = "";
		public List<Data> data = new ArrayList<Data>();
		public void setVer(String ver) {
			this.ver = ver;
		}
		/**
		 * Appends without checking for duplicates, so adding the same SSID twice leaves two
		 * entries.
		 */
		public void addData(Data d) {
			data.add(d);
		}
	}

	public static class Data {
		public String ssid = "";
		public String gatewayAddress = "";
		public String parm = "";
		public void setSsid(String ssid) {
			this.ssid = ssid;
		}
		public void setGatewayaddress(String gatewayAddress) {
			this.gatewayAddress = gatewayAddress;
		}
		public void setParm(String parm) {
			this.parm = parm;
		}
	}
}
