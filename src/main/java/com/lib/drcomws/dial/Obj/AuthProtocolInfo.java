package com.lib.drcomws.dial.Obj;

import java.util.List;

/**
 * The portal protocol that the core found for the current network.
 */
public class AuthProtocolInfo {
	public String type = "";
	public OnlineInfo OnlineInfo;
	public Carrier carrier;

	public static class Carrier {
		public List<CarrierData> data;
	}

	public static class CarrierData {
		public String id = "";
		public String name = "";
		public String suffix = "";
	}
}
