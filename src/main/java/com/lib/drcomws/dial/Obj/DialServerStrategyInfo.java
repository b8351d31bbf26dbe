package com.lib.drcomws.dial.Obj;

public class DialServerStrategyInfo {
	/** 1 when the portal has a newer server strategy than the one in use */
	public int updateflag;
	public int getUpdateflag() {
		return updateflag;
	}
}
