/*
 * One sign-in's details; strings start empty, not null, and simCarrier starts at 0.
 */
package com.lib.drcomws.dial.Obj;

public class LoginInfo {
	public String carrier = "";
	public String loginID = "";
	public String loginPass = "";
	public int simCarrier;
	public String param = "";
}
