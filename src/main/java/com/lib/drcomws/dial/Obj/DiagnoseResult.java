package com.lib.drcomws.dial.Obj;

public class DiagnoseResult {
	/** the first step that found a fault, 0 when none did */
	public int errcode;
	/** what each step found */
	public String detail = "";
}
