/*
 * Answers network-status questions, mostly from Wi-Fi state read through WifiManager and
 * ConnectivityManager. checkNetStatus queues a NetstatusListener and starts a thread running
 * IsWifiThread. That thread calls onStart on the queued listeners and waits briefly. It then sorts
 * the connection into mobile, Wi-Fi or none, answers the queue and empties it. Wi-Fi counts as
 * usable only once getIpAddress yields a non-zero address. The static mIP is shared state:
 * getIpAddress writes it and the check thread reads it. Static helpers format DHCP addresses as
 * dotted strings and read the SSID, BSSID and wlan0 MAC.
 */
package com.lib.drcomws.dial.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lib.drcomws.dial.net.DrNetWorkUtil;
import com.lib.drcomws.dial.net.NetstatusListener;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrWifiToolManagement {
	
	private Context mContext;
	/**
	 * Created on the first getInstance call; the Context given then is used by every later check.
	 */
	private static DrWifiToolManagement mInstance = null; 
	/**
	 * Listeners waiting for a check result, guarded by the list's own monitor; a check run answers
	 * them and then removes them.
	 */
	private List<NetstatusListener> mWiFiInitListener = new ArrayList<NetstatusListener>();
	/**
	 * True while a check thread is inside its run; it is read and written only while holding
	 * object.
	 */
	private boolean isThreadStart = false;
	
	/**
	 * 无信号
	 */
	public static final int NO_SIGNAL = 200;
	/**
	 * 信号弱 -85
	 */
	public static final int SIGNAL_WEAK = -85;
	/**
	 * 信号很好 0
	 */
	public static final int SIGNAL_STRENGTH = 0;
	
	/**
	 * Held for a whole check run, so the threads started by checkNetStatus run one after another,
	 * never at once.
	 */
	public static final Object object = new Object();
	
	/**当前IP*/
	private static String	mIP		= "";
	/**当前SSID*/
	private static String mSsid = "";
	
	/**
	 * 单例模式
	 */
	private DrWifiToolManagement(Context c){
		mContext = c;
		// mIP is static, so building the instance clears any address left from an earlier read.
		mIP = "";
	}
	
	public static DrWifiToolManagement getInstance(Context c){
		if (mInstance == null) {
			mInstance = new DrWifiToolManagement(c);
		}
		return mInstance ;
	}
	
	private Runnable IsWifiThread = new Runnable() {
		public void run() {
			int i;
			int waitTimes = 0;
			// Every thread started by checkNetStatus waits here. A thread that gets the lock after
			// an earlier run has already answered works through whatever is queued by then,
			// possibly nothing.
			synchronized (object) {
				if(false == isThreadStart){
					isThreadStart = true;
					
					synchronized (mWiFiInitListener) {
						for (i = 0; i < mWiFiInitListener.size(); i++) {
							Log.i("IsNetUsed", "mWiFiInitListener.onStart");
							mWiFiInitListener.get(i).onStart();
						}
					}
					
					try {
						// Gives the connection 300 ms to settle before its type is read, and 300
						// ms more below if it still shows no network.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					if (DrNetWorkUtil.NetworkType.NotNet == DrNetWorkUtil.getCurrentNetworkType(mContext)) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// Stays true for mobile data, which is reported usable without any test.
					boolean isNetUsable = true;
					if (DrNetWorkUtil.getCurrentNetworkType(mContext) == DrNetWorkUtil.NetworkType.Mobile) {
						Log.i("IsNetUsed","wifitoolmanager 当前是2G/3G/4G网络");
						// Each listener is answered once. Clearing the queue means a later run
						// does not call it again; checkNetStatus adds under the same lock, so
						// no listener comes between the answers and the clear.
						synchronized (mWiFiInitListener) {
							for (i = 0; i < mWiFiInitListener.size(); i++) {
								mWiFiInitListener.get(i).onMobilenetStatusCallBack(isNetUsable);
							}
							mWiFiInitListener.clear();
						}
					}else if (DrNetWorkUtil.getCurrentNetworkType(mContext) == DrNetWorkUtil.NetworkType.WiFi) {	//wifi网络
						Log.i("IsNetUsed","wifitoolmanager 当前是WIFI网络");	
						WifiManager wifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = null;
						try{
							info = wifiManager.getConnectionInfo();
						}catch (Exception ex) {
							Log.i("drcom2.x","wifiManager.getConnectionInfo:NullPointerException name == null,detail:" + ex.toString());
							// The listeners stay queued and the next check answers them.
							isThreadStart = false;
							return;
						}
						// Signal strength in dBm. The IP is polled only for values from -85 to 0
						// inclusive; at -90 the poll is skipped and the test below uses whatever
						// mIP last held.
						int Rssi = info.getRssi();
						
						//只能通过IP地址来判断是否有网络IP地址
						//不知道信号多弱可以判断是否可用，信号强度过小时，get到的IP非常不靠谱
						if(Rssi <= SIGNAL_STRENGTH && Rssi >= SIGNAL_WEAK){
							// Reads the address afresh, then polls while it is empty or 0.0.0.0.
							// That is up to 11 more reads with 1 s sleeps between them, about 10 s
							// in all.
							getIpAddress(mContext);
							while("".equals(mIP) || "0.0.0.0".equals(mIP)){
								try {
									Log.i("IsNetUsed","取不到手机ip地址" + mIP + "#");
									getIpAddress(mContext);
									waitTimes ++;
									if(waitTimes > 10){
										break;	//循环10次，10秒后退出循环，还取不到手机ip地址，不再取
									}
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						
						
						if("".equals(mIP) || mIP.equals("0.0.0.0")){
							isNetUsable = false;
						}
						
						
						try{
							synchronized (mWiFiInitListener) {
								Log.i("IsNetUsed","-mwifiinitlistener size --Len:---"+mWiFiInitListener.size());
								for (i = 0; i < mWiFiInitListener.size(); i++) {
									Log.i("IsNetUsed","---WIFIcallback---");
									mWiFiInitListener.get(i).onWifiStatusCallBack(isNetUsable);
								}
								mWiFiInitListener.clear();
							}
						}catch(NullPointerException ex){
							Log.i("IsNetUsed","---网络状态异常ex:---"+ex.toString());
						}
					}else {
						// Neither mobile nor Wi-Fi: every queued listener gets onNonet and the
						// queue is emptied.
						Log.i("IsNetUsed","---无网---");
						synchronized (mWiFiInitListener) {
							for (i = 0; i < mWiFiInitListener.size(); i++) {
								Log.i("IsNetUsed", "mWiFiInitListener.onNonet");
								mWiFiInitListener.get(i).onNonet();
							}
							mWiFiInitListener.clear();
						}
					}
					
					// Reset before the lock is released, so the next waiting thread runs a full
					// check.
					isThreadStart = false;
				}
			}
		}
	};
	
	/**
	 * True only when the Wi-Fi network reported by ConnectivityManager is connected; mobile data
	 * alone gives false.
	 */
	public static boolean isHasWifi(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return mWifi.isConnected();
	}
	

	
    public static String getCurrentSSID(Context context) {
    	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
    	// Cleared first, so each call returns only what this read finds.
    	mSsid = "";
        if (wifi.isWifiEnabled() && wifi != null) { // 判断wifi是否开启 
            try{
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                	String tmSsid = info.getSSID();
                	// A null or empty value, one containing "0x", or "<unknown ssid>" is treated
                	// as no SSID.
                	if(tmSsid == null || "".equals(tmSsid) || tmSsid.contains("0x") || tmSsid.contains("<unknown ssid>")){
                		mSsid = "";
                	}else{
                		// Drops every double-quote character, so the quoted name "Lab" becomes
                		// Lab.
                		mSsid = tmSsid.replace("\"", "");
                	}
                }        
            }catch (Exception e) {
            	
			}
        }
		// With Wi-Fi off, no info or a read that throws, there is no SSID.
		return mSsid;
    }
	
    public static String getCurrentBSSID(Context context) {
    	WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
        // Returned unchanged when Wi-Fi is disabled.
        String bssid = "00:00:00:00:00:00";
        if (wifi.isWifiEnabled() && wifi != null) { // 判断wifi是否开启 
            try{
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                	bssid = info.getBSSID();
                }        
            }catch (Exception e) {
            	// A read that throws gives this value, which differs from the Wi-Fi-off value in
            	// its last byte.
            	bssid = "00:00:00:00:00:01";
			}
        }
		return bssid;
    }

    /**
     * Turns a DhcpInfo int into dotted form, lowest byte first: 0x0100A8C0 gives 192.168.0.1.
     * Masking each byte with 0xFF keeps the sign carried in by the shifts out of the octets.
     */
    private static String HexaToDecimal(int Address){
        String result = "";

        result += (Address &0xFF) + ".";
        Address = Address >> 8;

        result += (Address &0xFF) + ".";
        Address = Address >> 8;

        result += (Address&0xFF) + ".";
        Address = Address >> 8;

        result += (Address&0xFF);

        return result;

    }
    
    /**
     * Returns the Wi-Fi DHCP address and also stores it in the shared mIP. With no DhcpInfo it
     * returns "" and leaves mIP as it was.
     */
    public static String getIpAddress(Context context) {
    	String result = "";
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);        
        DhcpInfo wifiDhcpInfo = wifiManager.getDhcpInfo();   
        
        if (wifiDhcpInfo != null) {
            result = HexaToDecimal(wifiDhcpInfo.ipAddress);
            mIP = result;
        }
		Log.i("IsNetUsed", "getIpAddress = " + result);
        return result;	
    }

    /**
     * Formats the first DNS server with HexaToDecimal; unlike getIpAddress, nothing is stored.
     */
    public static String getDNS(Context context) {
    	
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo wifiDhcpInfo = wifiManager.getDhcpInfo();
    	return HexaToDecimal(wifiDhcpInfo.dns1);
    }
    
    /**
     * Formats the second DNS server the same way.
     */
    public static String getDNS2(Context context) {
    	
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo wifiDhcpInfo = wifiManager.getDhcpInfo();
    	return HexaToDecimal(wifiDhcpInfo.dns2);
    }
    
    /**
     * Formats the gateway address the same way.
     */
    public static String getGateway(Context context) {
    	
    	WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	DhcpInfo wifiDhcpInfo = wifiManager.getDhcpInfo();
    	return HexaToDecimal(wifiDhcpInfo.gateway);
    }
    
    /**
     * Queues the listener under the list lock, then starts one new thread per call. The first run
     * that takes object after the listener is queued answers it.
     */
    public void checkNetStatus(NetstatusListener ln) {
    	synchronized (mWiFiInitListener) {
    		mWiFiInitListener.add(ln);
    	}
		Thread t = new Thread(IsWifiThread);
		t.start();
	}
    
	@SuppressLint("NewApi")
	public static String getMacAddr() {  
        try {  
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());  
            for (NetworkInterface nif : all) {  
                // Only an interface named wlan0, compared ignoring case, is read; the first match
                // decides the result.
                if (!nif.getName().equalsIgnoreCase("wlan0")) continue;  
  
                byte[] macBytes = nif.getHardwareAddress();  
                // An interface with no hardware address gives "", not the fallback below.
                if (macBytes == null) {  
                    return "";   
                }  
  
                StringBuilder hexBuilder = new StringBuilder();  
                for (byte b : macBytes) {   
                    hexBuilder.append(Integer.toHexString(b & 0xFF) + ":");   
                }  
  
                // Drops the trailing colon; an empty byte array leaves the builder empty, and the
                // method then returns "".
                if (hexBuilder.length() > 0) {  
                    hexBuilder.deleteCharAt(hexBuilder.length() - 1);  
                }  
                
                // 单个十六进制位补零
                String hexParts[] = hexBuilder.toString().split(":");
                // toHexString writes one lowercase digit for bytes under 16, so 0x0A becomes "a"
                // and is padded to "0a".
                for(int i = 0; i < hexParts.length; i++)
                {
                	if(hexParts[i].length() == 1)
                		hexParts[i] = "0" + hexParts[i];
                }
                String paddedMac = "";
                for(int i = 0; i < hexParts.length; i++)
                {
                	paddedMac = paddedMac +hexParts[i] + ":";
                }
                
                // Strips the colon the joining loop left at the end.
                String mac = paddedMac.substring(0,paddedMac.length()-1);
                
                return mac;
            }  
        } catch (SocketException e) {   
            e.printStackTrace();  
        }   
        // Returned when no interface is named wlan0 or listing interfaces throws SocketException.
        return "02:00:00:00:00:00";  
    }
	
}
