/*
 * Plain data holder for one access point's identifiers and network settings, kept as eight public
 * String fields with matching getters and setters that store values unchecked. Every field starts
 * as an empty string, so an unset value reads and prints as empty rather than null. Because the
 * fields are public, callers can also bypass the setters.
 */
package com.lib.drcomws.dial.Obj;

public class APInfo {
	public String apFlag = "";
	public String strSSID = ""; 
	public String strBSSID = ""; 
	public String portalname = "";
	public String drFeature = "";
	public String IP = "";
	public String macAddress = "";
	public String DNS = "";
	public String getApFlag() {
		return apFlag;
	}
	public void setApFlag(String apFlag) {
		this.apFlag = apFlag;
	}
	public String getStrSSID() {
		return strSSID;
	}
	public void setStrSSID(String strSSID) {
		this.strSSID = strSSID;
	}
	public String getStrBSSID() {
		return strBSSID;
	}
	public void setStrBSSID(String strBSSID) {
		this.strBSSID = strBSSID;
	}
	public String getPortalname() {
		return portalname;
	}
	public void setPortalname(String portalname) {
		this.portalname = portalname;
	}
	public String getDrFeature() {
		return drFeature;
	}
	public void setDrFeature(String drFeature) {
		this.drFeature = drFeature;
	}
	public String getIP() {
		return IP;
	}
	public void setIP(String iP) {
		IP = iP;
	}
	public String getMacAddress() {
		return macAddress;
	}
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}
	public String getDNS() {
		return DNS;
	}
	public void setDNS(String dNS) {
		DNS = dNS;
	}
	@Override
	public String toString() {
		// Prints every field in declaration order, with no escaping of the values.
		return "APInfo [apFlag=" + apFlag + ", strSSID=" + strSSID
				+ ", strBSSID=" + strBSSID + ", portalname=" + portalname
				+ ", drFeature=" + drFeature + ", IP=" + IP + ", macAddress="
				+ macAddress + ", DNS=" + DNS + "]";
	}
	
	
}
