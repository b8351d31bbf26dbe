package com.lib.drcomws.dial.Obj;

public class OnlineInfo {
	public boolean isOnline = false;
	public int statusType;
	/** the status the core last gave: 1 online, -1 offline, -37 unknown network */
	public int netstatus;
	public int checkresult;
	/** seconds online */
	public long time;
	public long flow;
}
