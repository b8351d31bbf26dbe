package com.lib.drcomws.dial.Obj;

/**
 * One service kind (carrier) of the portal.
 */
public class ServiceKindInfo {
	public String id = "";
	public String name = "";
	public String suffix = "";
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
}
