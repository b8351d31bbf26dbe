package com.lib.drcomws.dial.Obj.Verify;

import java.util.HashMap;

/**
 * What the key check sends to the core: the app's key, and the verify config that the core
 * handed back before, if any.
 */
public class VerifyObj {
	private InitcheckBean initcheck;
	private ConfigBean config;
	public void setInitcheck(InitcheckBean initcheck) {
		this.initcheck = initcheck;
	}
	public void setConfig(ConfigBean config) {
		this.config = config;
	}

	public static class InitcheckBean {
		private String appkey = "";
		private int enablecheck;
		private String packagename = "";
		public void setAppkey(String appkey) {
			this.appkey = appkey;
		}
		public void setEnablecheck(int enablecheck) {
			this.enablecheck = enablecheck;
		}
		public void setPackagename(String packagename) {
			this.packagename = packagename;
		}
	}

	/**
	 * The core's own verify config, passed back to it as it came.
	 */
	public static class ConfigBean extends HashMap<String, Object> {
	}
}
