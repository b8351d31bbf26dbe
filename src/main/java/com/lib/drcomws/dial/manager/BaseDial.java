/*
 * Drives a native dial core through Jni and forwards its asynchronous results to registered
 * listeners on one main-thread Handler. initDial registers a Wi-Fi and connectivity receiver,
 * prepares the database file, checks the app key and initializes the native core with a
 * signature-derived token. A status request depends on a successful protocol fetch: getStatus
 * either queries status directly or queues a one-shot listener and fetches the protocol first.
 * Each protocol fetch outcome can restart a background polling thread that calls getStatus at a
 * fixed interval. The receiver turns Wi-Fi and connectivity broadcasts into network-change
 * notifications and fresh protocol fetches.
 */
package com.lib.drcomws.dial.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.lib.drcomws.dial.Jni;
import com.lib.drcomws.dial.Obj.APInfo;
import com.lib.drcomws.dial.Obj.AuthProtocolInfo;
import com.lib.drcomws.dial.Obj.AuthProtocolParam;
import com.lib.drcomws.dial.Obj.DiagnoseResult;
import com.lib.drcomws.dial.Obj.DialServerStrategyInfo;
import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.Obj.LoginParam;
import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.Obj.ServiceKindInfo;
import com.lib.drcomws.dial.Obj.Verify.VerifyObj;
import com.lib.drcomws.dial.Tool.CopyFile;
import com.lib.drcomws.dial.Tool.DrAES128;
import com.lib.drcomws.dial.Tool.DrSettingManager;
import com.lib.drcomws.dial.Tool.LogfileTool;
import com.lib.drcomws.dial.callback.JniGetAuthProtocolCallback;
import com.lib.drcomws.dial.callback.JniGetStatusCallback;
import com.lib.drcomws.dial.callback.JniIdentifyAPCallback;
import com.lib.drcomws.dial.callback.JniLoginCallback;
import com.lib.drcomws.dial.callback.JniLogoutCallback;
import com.lib.drcomws.dial.callback.JniNetworkDiagnoseCallBack;
import com.lib.drcomws.dial.callback.JniSaveConfigCallBack;
import com.lib.drcomws.dial.callback.JniSaveSDKVerifyConfigCallBack;
import com.lib.drcomws.dial.callback.JniStopGetStatusCallback;
import com.lib.drcomws.dial.callback.JnihasDialServerStrategyCallBack;
import com.lib.drcomws.dial.interfaces.IGetProtalinfoListener;
import com.lib.drcomws.dial.interfaces.IStateChangeListener;
import com.lib.drcomws.dial.interfaces.networkCheckCallback;
import com.lib.drcomws.dial.interfaces.onGetAuthProtocalListener;
import com.lib.drcomws.dial.interfaces.onHasDialServerStrategyLinstener;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onLogoutListener;
import com.lib.drcomws.dial.interfaces.onNerworkDiagnoseListener;
import com.lib.drcomws.dial.net.DrNetWorkUtil;
import com.lib.drcomws.dial.net.NetstatusListener;
import com.lib.drcomws.dial.wifi.DrWifiToolManagement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The native bridge, protocol type, receiver and polling thread belong to each object, while the
 * context, handler, listener maps, lock and refresh interval are static and so are shared by every
 * instance.
 */
public class BaseDial {

    private static final String TAG = "sdkdemo_drcom.2x";
    /**
     * Created once in the constructor and never reassigned here, so the null checks on it before
     * native calls always pass; every native request and result callback goes through it.
     */
    private Jni mJni;
    /**
     * Static so the static helpers and the receiver can reach it; each new BaseDial overwrites it,
     * so the most recently constructed instance decides which context all instances use.
     */
    protected static Context mContext;
    private GroupReceiver mGroupReceiver;
    /**
     * Chooses the branch in mixStatusType. Its initial value equals 3584, which matches none of 1,
     * 2, 3, 4, 5 or 99, so until a fetch sets it every status maps to 3584. It is first set from
     * the return value of getAuthProtocol and then overwritten by the parsed type on success.
     */
    private int mPortolType = 0x0e00;
    /**
     * Becomes true only when the protocol callback reports 5. Failures and getAllNetworkStatus
     * reset it, and it decides whether getStatus queries status directly or fetches the protocol
     * first.
     */
    private boolean isGetAuthProtocol = false;
    /**
     * One-shot waiters for the next protocol result; each outcome notifies every entry once in
     * insertion order and then empties the list.
     */
    private List<onGetAuthProtocalListener> mListOnGetAuthProtocalListener = new ArrayList<>();
    /**
     * Keeps OnNetworkChangeStart from firing on every CONNECTING broadcast; CONNECTED and
     * DISCONNECTED clear it so the next connection attempt notifies again.
     */
    private boolean tag_connecting = false;
    //version
    private final String sdkVersion = "2.4.0";
    /**
     * Copied into each protocol request; setStrGateway turns null into "", so the value is never
     * null.
     */
    private String strGateway = "";

    /**
     * keep application context and create jni
     **/
    public BaseDial(Context context) {
        // Keeping the application context rather than the caller's context means the static field
        // does not hold onto a shorter-lived Context.
        this.mContext = context.getApplicationContext();
        this.mJni = new Jni();
    }

    /**
     * Makes initReceiver register at most once and Destory unregister only what was registered.
     */
    private boolean mReceiverTag = false;
    /**
     * Name of the bundled database that setDB copies out when the local file is missing or empty.
     */
    private static final String mDbName = "thirdprot.db";
    /**
     * Polling interval in milliseconds, 30000 by default. The loop reads it before every sleep, so
     * setRefreshStatusTime takes effect from the next iteration of any running loop.
     */
    private static long REFLASH_STATUS_TIMER = 30 * 1000;
    /**
     * Created when the class loads, so it binds to that thread's Looper; every listener
     * notification is posted here and runs on that thread, whichever thread the native callback
     * used.
     */
    private static Handler mHandler = new Handler();
    /**
     * Keyed by the listener's hashCode, so registering the same listener twice keeps one entry and
     * two listeners with equal hash codes replace each other. unRegistListener removes by a
     * Context's hash code, so an entry goes away only when it was registered under that same hash,
     * for example when the Context itself is the listener.
     */
    private static Map<Integer, IStateChangeListener> mStateChangeListenerMap = new HashMap<>();
    /**
     * Same keying and removal rules as the state listener map; receives protocol cache, auth and
     * failure results.
     */
    private static Map<Integer, IGetProtalinfoListener> mProtalinfoListenerMap = new HashMap<>();
    private static final String[] SIGNLIST = {"-1232312801", "-1340291574", "-780365600",
            "414728444", "-2062455696", "1499371792"};
    /**
     * Static, so the polling loops of every instance run one at a time: a second instance's thread
     * blocks here until the running loop ends.
     */
    private static Object mRefalshStatusThreadSynLock = new Object();
    /**
     * Volatile because the receiver or Destory clears it from another thread and the polling
     * thread must see the change after its sleep.
     */
    private volatile boolean mIsRefalshStatusRunning = true;
    /**
     * The last polling thread started; reflashStatusInBackground checks isAlive on it to avoid
     * starting a second loop in the same instance.
     */
    private Thread mRefalshStatusThread;
    /**
     * Read on every protocol fetch outcome, success or failure, to decide whether to start or keep
     * the polling loop.
     */
    private boolean mIsReflashStatusInBackground = false;

    /**
     * A null listener is ignored, and an exception while hashing or storing is swallowed, so
     * registration can silently fail.
     */
    protected void setStateChangeListener(IStateChangeListener listener) {
        if (listener != null) {
            try {
                mStateChangeListenerMap.put(listener.hashCode(), listener);
            } catch (Exception ex) {
            }
        }
    }

    protected void setProtalinfoListener(IGetProtalinfoListener listener) {
        if (listener != null) {
            try {
                mProtalinfoListenerMap.put(listener.hashCode(), listener);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Registers the receiver, prepares the database and checks the key before NativeInit, then
     * installs the callbacks that persist configuration the native core reports back.
     */
    protected void initDial(int logLevel, boolean isTestEnv) {
        initReceiver();
        setDB();
        //校验key
        boolean vRs = this.verify();
        // The key check result is only logged; initialization continues even when it is false.
        Log.i(TAG, "检验KEY result:" + vRs);
        boolean init = this.initParm(logLevel, isTestEnv);
        // A false result from initParm is likewise only logged and does not stop the rest of the
        // setup.
        Log.i(TAG, ":" + init);
        // The config bytes are decoded with the platform default charset before being handed to
        // DrSettingManager.
        mJni.setSaveConfigCallback(new JniSaveConfigCallBack() {
            @Override
            public void onSaveConfigCallBack(byte[] data) {
                Log.v(TAG, "onSaveConfigCallBack:" + new String(data));
                DrSettingManager.getInstance().saveConfig2(new String(data));
            }
        });
        mJni.setSaveSDKVerifyConfigCallback(new JniSaveSDKVerifyConfigCallBack() {
            @Override
            public void onSaveSDKVerifyConfigCallBack(byte[] data) {
                Log.v(TAG, "onSaveSDKVerifyConfigCallBack:" + new String(data));
                DrSettingManager.getInstance().saveVerifyConfig(new String(data));
            }
        });
        // The receiver only reports network changes, so a device that starts with no network at
        // all gets its NotNet notification here; it is posted, so listeners registered later in
        // the same main-thread task still receive it.
        if (DrNetWorkUtil.getCurrentNetworkType(mContext) == DrNetWorkUtil.NetworkType.NotNet) {
            onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.NotNet);
        }
    }


    /*
     * copy the bundled db file to storage when it is missing or empty
     * */
    private void setDB() {
        // Path of the local copy of the database file.
        String copyFilePath = new LogfileTool().newFile("DuodianDB", mDbName);//当前手机的存放路径
        try {//copy db file to phone
            File df = new File(copyFilePath);
            // File.length returns 0 both for a missing file and an empty one, so both cases
            // trigger the copy; an existing non-empty file is left as it is.
            if (df.length() == 0) {
                // An IOException from the copy is printed, and initialization goes on without the
                // database file.
                CopyFile.getSingleCopyFile(BaseDial.mContext).copyBigDataToSD(copyFilePath, mDbName);
                Log.i(TAG, "NativeInit copy new DB to:" + copyFilePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "copyFilePath:" + copyFilePath);
    }

    /**
     * return true success
     * init native jni
     */
    private boolean initParm(int logLevel, boolean isTestEnv) {
        // Stays false if building the JSON throws, in which case NativeInit is never called.
        boolean result = false;
        // The seconds string is used twice, hashed into encodestr and sent as timestamp, so the
        // two values always come from the same moment.
        String tempTime = String.valueOf(System.currentTimeMillis() / 1000);
        String tempEncodestr = String.valueOf(getSign());
        tempEncodestr += tempTime;
        // Token is MD5 of the signature hash in decimal followed by the seconds: for a hash of 123
        // and a time of 456 the hashed text is "123456". When the package lookup fails the hash
        // part is "-1".
        tempEncodestr = DrAES128.toMd5(tempEncodestr);

        try {
            JSONObject verify = new JSONObject();
            verify.put("timestamp", tempTime);
            verify.put("encodestr", tempEncodestr);
            JSONObject appver = new JSONObject();
            appver.put("cver1", "1");
            appver.put("cver2", "2.2");
            appver.put("installPath", "");
            appver.put("LogLevel", logLevel);
            if (isTestEnv) {
                appver.put("runningEnv", 0);//测试
            } else {
                appver.put("runningEnv", 1);//正式
            }
            // Resulting shape:
            // {"verify":{"timestamp","encodestr"},"appver":{"cver1","cver2","installPath","LogLevel","runningEnv"},"strparam":stored
            // config}.
            JSONObject content = new JSONObject();
            content.put("verify", verify);
            content.put("appver", appver);
            if (DrSettingManager.getInstance().isNeed2Syc()) {//需要从老格式里面提取配置在下发到SDK
                content.put("strparam", DrSettingManager.getInstance().getOldParamJSONObject());
            } else {
                content.put("strparam", DrSettingManager.getInstance().getConfigJsonobj());
            }

            String json = content.toString();
            Log.d(TAG, "NativeInit json:" + json);
            result = mJni.NativeInit(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends the app key from the manifest, an enable flag of 1 and the package name to the native
     * check, and adds the stored verify config when one exists; the native boolean is returned
     * unchanged.
     */
    private boolean verify() {
        boolean result;
        String verifyConfigStr = DrSettingManager.getInstance().getVerifyConfig();
        // getVerifyConfig must not return null, since equals is called on its result; an empty
        // string means no stored config, so only the initcheck section is sent.
        if (verifyConfigStr.equals("")) {
            Gson gsonVerify = new Gson();
            VerifyObj.InitcheckBean checkObj = new VerifyObj.InitcheckBean();
            checkObj.setAppkey(getVerifyUserKey());//获取用户应用的key
            checkObj.setEnablecheck(1);
            checkObj.setPackagename(mContext.getPackageName());
            VerifyObj verifyObj = new VerifyObj();
            verifyObj.setInitcheck(checkObj);
            String strVerify = gsonVerify.toJson(verifyObj);
            result = mJni.checkAppkey(strVerify);
            Log.i(TAG, "初始化应用的AppKey:" + strVerify + ",结果：" + result);
        } else {
            Gson gsonVerify = new Gson();
            // Gson throws an unchecked exception on malformed stored text, and nothing here
            // catches it, so it propagates out of verify and initDial.
            VerifyObj.ConfigBean configJObj = gsonVerify.fromJson(verifyConfigStr, VerifyObj.ConfigBean.class);
            VerifyObj.InitcheckBean checkObj = new VerifyObj.InitcheckBean();
            checkObj.setAppkey(getVerifyUserKey());//获取用户应用的key
            checkObj.setEnablecheck(1);
            checkObj.setPackagename(mContext.getPackageName());

            VerifyObj verifyObj = new VerifyObj();
            verifyObj.setConfig(configJObj);
            verifyObj.setInitcheck(checkObj);
            String strVerify = gsonVerify.toJson(verifyObj);
            result = mJni.checkAppkey(strVerify);
            Log.i(TAG, "初始化应用的AppKey:" + strVerify + ",结果：" + result);
        }

        return result;
    }

    /*
     * return Core Version
     */
    protected String getVersion() {
        // Joins the SDK version and the native core version with an underscore: a native value of
        // "X" gives "2.4.0_X".
        String authversion = mJni.getAuthVersion();
        Log.d(TAG, "getAuthVersion:" + authversion);
        return sdkVersion + "_" + authversion;
    }

    protected void writeDialLog(String path) {
        // The three log writers only pass the target path through to the native core, which writes
        // the file.
        mJni.writeDialLog(path);
    }

    protected void writeNetworkDiagnoseLog(String path) {
        mJni.writeNetworkDiagnoseLog(path);
    }

    protected void writeProtocolCollectLog(String path) {
        mJni.writeProtocolCollectLog(path);
    }

    /**
     * get network protal
     */
    protected void getAuthProtocol() {
        // The native core reports 5 for a successful fetch. Then the flag is set,
        // getAuthProtocolInfo parses and broadcasts the result, and queued waiters get onSuccess
        // because of ret alone, even if that parse failed.
        JniGetAuthProtocolCallback authProtocolCallback = new JniGetAuthProtocolCallback() {
            @Override
            public void onGetAuthProtocolCallBack(int ret) {
                Log.d(TAG, "authProtocolCallback --->ret:" + ret);
                if (ret == 5) {
                    isGetAuthProtocol = true;
                    getAuthProtocolInfo();
                    if (mListOnGetAuthProtocalListener != null) {
                        for (int i = 0; i < mListOnGetAuthProtocalListener.size(); i++) {
                            mListOnGetAuthProtocalListener.get(i).onSuccess();
                        }
                        mListOnGetAuthProtocalListener.clear();
                    }
                } else {
                    Log.i(TAG, "取协议失败:" + ret);
                    isGetAuthProtocol = false;
                    // Protocol listeners get OnFail with the native code, and then every queued
                    // status waiter gets onFail.
                    doGetAuthProtocolFaild(ret);
                    failGetAuthProtocolListeners();
                }

            }
        };

        // Which callback checkNetStatus calls decides the path: only Wi-Fi with an IP reaches the
        // native fetch, no network fails with 3712 and mobile data fails with 2632. onStart does
        // nothing.
        DrWifiToolManagement.getInstance(mContext).checkNetStatus(new NetstatusListener() {

            @Override
            public void onNonet() {
                Log.i(TAG, "取协议 无网络");
                doGetAuthProtocolFaild(3712);
                failGetAuthProtocolListeners();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onWifiStatusCallBack(boolean hasIp) {
                Log.i(TAG, "-checkNetStatus-onWifiStatusCallBack-hasIp：" + hasIp);
                if (hasIp) {
                    Log.i(TAG, "wifi信号好且有IP 再去取Protocol");
                    if ("".equals(DrWifiToolManagement.getIpAddress(mContext)) || "0.0.0.0".equals(DrWifiToolManagement.getIpAddress(mContext))) {
                        //判断无ip时就不执行
                        setGetAuthProtocolNoIP();
                    } else {
                        AuthProtocolParam param = new AuthProtocolParam();
                        param.setStrBSSID(DrWifiToolManagement.getCurrentBSSID(mContext));
                        param.setStrDNSIP(DrWifiToolManagement.getDNS(mContext));
                        param.setStrSSID(DrWifiToolManagement.getCurrentSSID(mContext));
                        param.setStrWiFiIP(DrWifiToolManagement.getIpAddress(mContext));
                        param.setStrGateway(strGateway);
                        // The request carries the BSSID, SSID, both DNS addresses, the Wi-Fi IP,
                        // the stored gateway and a verify flag of 0.
                        param.setNeedVerify(0);
                        param.setStrDNSIP2(DrWifiToolManagement.getDNS2(mContext));
                        Gson gson = new Gson();
                        try {
                            Log.i(TAG, "取协议输入参数json：" + gson.toJson(param));
                            // The immediate return value becomes the protocol type until the
                            // callback replaces it. If this call throws, the exception is
                            // swallowed, no failure is reported and queued waiters stay queued
                            // until a later fetch finishes.
                            mPortolType = mJni.getAuthProtocol(gson.toJson(param), authProtocolCallback);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    Log.i(TAG, "wifi信号不好且没有IP");
                    setGetAuthProtocolNoIP();
                }
            }

            @Override
            public void onMobilenetStatusCallBack(boolean arg0) {
                Log.i(TAG, "3G信号 getAuthProtocol() 返回DrCOM_FAIL");
                doGetAuthProtocolFaild(2632);
                failGetAuthProtocolListeners();
            }
        });
    }

    /**
     * Reads the protocol JSON the native core now holds, takes its type as the new protocol type
     * and broadcasts it as an auth result; a null JSON string does nothing at all.
     */
    private void getAuthProtocolInfo() {
        if (mJni != null) {
            String authProtocolInfoJson = mJni.getAuthProtocolInfo();
            if (authProtocolInfoJson != null) {
                Gson gson = new Gson();
                try {
                    AuthProtocolInfo result = gson.fromJson(authProtocolInfoJson, AuthProtocolInfo.class);
                    // A type of "2" sets the protocol type to 2, so later statuses use the
                    // 1032/1024 branch; a non-numeric type throws NumberFormatException and fails
                    // with 3584.
                    mPortolType = Integer.parseInt(result.type);
                    doGetAuthProtocolSucceed(result, 1);
                } catch (Exception e) {
                    Log.i(TAG, "取协议信息错误:" + e.toString());
                    isGetAuthProtocol = false;
                    // Only protocol listeners hear about this failure; queued status waiters are
                    // notified by the caller with onSuccess.
                    doGetAuthProtocolFaild(3584);
                    return;
                }

                Log.i(TAG, "SSID:" + DrWifiToolManagement.getCurrentSSID(mContext) + ",authProtocolInfo:" + authProtocolInfoJson + ",mPortolType:" + mPortolType);
            }
        }
    }

    /**
     * Queued waiters are failed before the protocol failure is posted; both report the no-IP case
     * with code 3584.
     */
    private void setGetAuthProtocolNoIP() {
        isGetAuthProtocol = false;
        failGetAuthProtocolListeners();
        Log.i(TAG, "WIFI信号不好，getAuthProtocol() 返回DrCOM_FAIL:9");
        doGetAuthProtocolFaild(3584);
    }

    /**
     * Each queued protocol listener fails once, and the queue is emptied.
     */
    private void failGetAuthProtocolListeners() {
        if (mListOnGetAuthProtocalListener != null) {
            for (int i = 0; i < mListOnGetAuthProtocalListener.size(); i++) {
                mListOnGetAuthProtocalListener.get(i).onFail();
            }
            mListOnGetAuthProtocalListener.clear();
        }
    }

    /**
     * Nothing is broadcast when the result has no OnlineInfo. Otherwise its netstatus is mapped
     * with the protocol type that getAuthProtocolInfo has just set. Type 0 sends a cache result;
     * type 1 sends an auth result and, when enabled, starts or keeps polling.
     */
    private void doGetAuthProtocolSucceed(AuthProtocolInfo result, int type) {
        Log.i(TAG, "-----------------取协议成功--------------");
        if (result.OnlineInfo != null) {
            result.OnlineInfo.statusType = mixStatusType(result.OnlineInfo.netstatus);
            switch (type) {
                case 0:
                    onProtalinfoCacheResutlCallbacks(result);
                    break;
                case 1:
                    onProtalinfoAuthResutlCallbacks(result);
                    if (mIsReflashStatusInBackground) {
                        reflashStatusInBackground();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Failures also start polling when it is enabled, so the loop keeps retrying after a failed
     * fetch; the code goes to every protocol listener.
     */
    private void doGetAuthProtocolFaild(int errorCode) {
        Log.i(TAG, "取协议失败errorCode:" + errorCode);
        isGetAuthProtocol = false;
        if (mIsReflashStatusInBackground) {
            reflashStatusInBackground();
        }
        onProtalinfoFailCallbacks(errorCode);
    }

    private void getStatus() {
        // With a protocol already fetched the status request goes out directly; otherwise it waits
        // on a fresh fetch.
        if (isGetAuthProtocol) {
            Log.d(TAG, "直接去取状态");
            getAuthStatus();
        } else {
            // 必须先获取协议成功再取状态
            onGetAuthProtocalListener listener = new onGetAuthProtocalListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "取状态-->取协议-->回调 再去取状态");
                    getAuthStatus();
                }

                @Override
                public void onFail() {
                    // A failed fetch becomes a status change with statusType 3584 and all other
                    // OnlineInfo fields left at their defaults.
                    OnlineInfo info = new OnlineInfo();
                    info.statusType = 3584;
                    stateChangeListenerOnCallbacks(info);
                    Log.d(TAG, "取状态-->取协议-->回调 失败");
                }
            };
            // Each queued listener fires once. Every outcome of getAuthProtocol clears the list
            // after notifying it.
            mListOnGetAuthProtocalListener.add(listener);
            Log.d(TAG, "先取协议 再去取状态");
            getAuthProtocol();
        }
    }

    /**
     * Maps the native status to a statusType, merges it into the current online info and posts the
     * result to every state listener.
     */
    private void getAuthStatus() {
        JniGetStatusCallback mGetStatusCallback = new JniGetStatusCallback() {
            @Override
            public void onGetHttpStatusCallBack(int ret) {
                // Example: with protocol type 1, ret 1 gives statusType 584, netstatus 1 and
                // isOnline true; ret -37 gives 3584 for any protocol type.
                int statusType = mixStatusType(ret);
                OnlineInfo info = getOnlineInfo();
                info.statusType = statusType;
                info.netstatus = ret;
                info.isOnline = (ret == 1);

                stateChangeListenerOnCallbacks(info);
                Log.d(TAG, "JniGetStatusCallback-->:ret:" + ret + ",PortolType:" + mPortolType + ",statusType:" + statusType);
            }
        };

        // Only the Wi-Fi callback acts here; with no network or mobile data nothing is requested
        // and no state listener is told.
        DrWifiToolManagement.getInstance(mContext).checkNetStatus(new NetstatusListener() {

            @Override
            public void onNonet() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onWifiStatusCallBack(boolean iswifiok) {
                if (iswifiok) {
                    if (mJni != null) {
                        // The native status request takes a fixed string argument; its answer
                        // arrives later through the callback above.
                        mJni.getHttpStatus("待定参数", mGetStatusCallback);
                    }
                } else {
                    //wifi信号不好
                    OnlineInfo info = new OnlineInfo();
                    info.statusType = 3584;
                    stateChangeListenerOnCallbacks(info);
                    Log.d(TAG, "WIFI信号不好，getAuthStatus()返回未知网络");
                }
            }

            @Override
            public void onMobilenetStatusCallBack(boolean arg0) {
            }
        });
    }

    /**
     * just request network status.
     */
    protected void getAllNetworkStatus() {
        // Clearing the flag makes getStatus queue a waiter and fetch the protocol again instead of
        // reusing an earlier result.
        isGetAuthProtocol = false;  //必须重置
        getStatus();
    }

    /**
     * jni stop getAuthStatus
     */
    private void stopGetStatus() {
        // Asynchronous; the result code is only logged, and callers go on without waiting for it.
        mJni.stopHttpStatus(new JniStopGetStatusCallback() {
            @Override
            public void onStopGetHttpStatusCallBack(int ret) {
                Log.i(TAG, "停止取状态结果:" + ret);
            }
        });
    }

    /**
     * roll polling
     */
    private void reflashStatusInBackground() {
        // Polling loop: it sleeps REFLASH_STATUS_TIMER, then calls getStatus, and repeats while
        // mIsRefalshStatusRunning stays true. The flag is checked only after each sleep, so a stop
        // that arrives mid-sleep still allows one more getStatus. While this instance's loop runs, a
        // call only keeps it going. Instances share one static lock, so another instance's thread
        // blocks until the running loop ends and then begins its own loop.
        mIsRefalshStatusRunning = true;
        // Setting the flag before this check is what lets a running loop continue when stop and
        // start calls alternate.
        if (mRefalshStatusThread != null && mRefalshStatusThread.isAlive()) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                synchronized (mRefalshStatusThreadSynLock) {
                    while (mIsRefalshStatusRunning) {
                        try {
                            // An interrupt ends the sleep early, is printed, and getStatus still
                            // runs in that iteration.
                            Thread.sleep(REFLASH_STATUS_TIMER);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.i(TAG, "-------------每隔 ？秒 刷新一次状态----------");
                        getStatus();
                    }
                }
            }
        };
        mRefalshStatusThread = new Thread(r);
        mRefalshStatusThread.start();
    }

    private void stopReflashStatusInBackground() {
        mIsRefalshStatusRunning = false;
    }

    /**
     * get online info
     */
    private OnlineInfo getOnlineInfo() {
        // Never returns null: Gson returns null for null input, reading checkresult on it throws,
        // and the catch replaces it with an empty OnlineInfo; malformed JSON ends the same way.
        String json = mJni.getOnlineInfo();
        Log.i(TAG, "getOnlineInfo:" + json);
        Gson gson = new Gson();
        OnlineInfo onlineInfo = null;
        try {
            onlineInfo = gson.fromJson(json, OnlineInfo.class);
            Log.d(TAG, "checkresult:" + onlineInfo.checkresult + "time:" + onlineInfo.time + " flow:" + onlineInfo.flow);
        } catch (Exception ex) {
            onlineInfo = new OnlineInfo();
        }
        return onlineInfo;
    }

    /**
     *
     * @param    mIsReflashStatusInBackground whether to poll the status in background
     * */
    protected void setReflashStatusInBackground(boolean mIsReflashStatusInBackground) {
        // Only records the choice; polling starts at the next protocol fetch outcome, not when
        // this is called.
        this.mIsReflashStatusInBackground = mIsReflashStatusInBackground;
    }

    /**
     * mix status type
     *
     * @param ret the result from jni
     * @return status type
     */
    private int mixStatusType(int ret) {
        // Starts at 3584 and keeps that for any pairing not listed. ret -37 wins over every
        // protocol type, and type 99 ignores ret and gives 2568. Example: type 2 with ret 0
        // matches neither 1 nor -1, so 3584 is returned.
        int statusType = 3584;
        Log.d(TAG, "JniGetStatusCallback --->ret:" + ret);
        Log.i(TAG, "状态码:" + ret);
        if (ret == -37) {
            //ret=-37 未知网络
            statusType = 3584;
        } else if (mPortolType == 1) {
            // Type 1 maps -50 to 576, 1 to 584, 11 to 712 and any other ret to 640.
            switch (ret) {
                case -50:
                    statusType = 576;
                    break;
                case 1:
                    statusType = 584;
                    break;
                case 11:
                    statusType = 712;
                    break;
                default:
                    statusType = 640;
                    break;
            }
        } else if (mPortolType == 2) {
            if (ret == 1) {
                statusType = 1032;
            } else if (ret == -1) {
                statusType = 1024;
            }
        } else if (mPortolType == 3) {
            if (ret == 1) {
                statusType = 585;
            } else if (ret == -1) {
                statusType = 640;
            }
        } else if (mPortolType == 5) {
            if (ret == 1) {
                statusType = 2120;
            } else if (ret == -1) {
                statusType = 2176;
            }
        }else if (mPortolType == 4) {
            if (ret == 1) {
                statusType = 1608;
            } else if (ret == -1) {
                statusType = 1664;
            }
        } else if (mPortolType == 99) {
            statusType = 2568;
        } else {
            statusType = 3584;
        }
        return statusType;
    }

    /**
     * login
     *
     * @param login    {@link LoginInfo}
     * @param listener login result listener
     */
    protected void login(final LoginInfo login, final onLoginListener listener) {
        // On ret 5 the listener gets fresh online info marked online with statusType 584 whatever
        // the protocol type, and getStatus then refreshes the state listeners. On any other ret
        // the native error text for code 1 is sent to onFail.
        final JniLoginCallback loginCallback = new JniLoginCallback() {
            @Override
            public void onLoginCallBack(int ret) {
                Log.d(TAG, "JniLoginCallback --->ret:" + ret);
                Log.i(TAG, "登录结果回调t:" + ret);
                if (ret == 5) {
                    try {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "取在线信息");
                                OnlineInfo info = getOnlineInfo();
                                info.isOnline = true;
                                info.statusType = 584;
                                listener.onSuccess(info);
                                Log.i(TAG, "登录认证成功");
                            }
                        });
                    } catch (Exception ex) {
                        Log.i(TAG, "取error信息cash:" + ex.toString());
                    }
                    // Runs on the callback's thread right after posting, so the status refresh can
                    // begin before the listener's onSuccess has run.
                    getStatus();
                } else {
                    try {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // getLoginErr(1) is called twice, once for the log line and once
                                // for the listener.
                                String errorStr = mJni.getLoginErr(1);
                                Log.i(TAG, "登录认证失败,错误信息:" + errorStr);
                                listener.onFail(mJni.getLoginErr(1));
                            }
                        });
                    } catch (Exception ex) {
                        Log.i(TAG, "取error信息cash:" + ex.toString());
                    }
                }
            }
        };

        // Any status request in progress is stopped before login.
        stopGetStatus();
        // This Handler binds to the calling thread's Looper, so login must be called from a thread
        // that has one.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {//延时0.3秒登入
            @Override
            public void run() {
                LoginParam param = new LoginParam();
                param.setLoginInfo(login);
                Gson gson = new Gson();
                Log.d(TAG, "LoginParam:" + gson.toJson(param));
                String errorStr;
                long loginThreadId = mJni.DrLogin(gson.toJson(param), loginCallback);
                Log.d(TAG, "loginThreadId:" + loginThreadId);
                // A return of 3 or 0 fails at once with a fixed message; any other value is left
                // to loginCallback to report.
                if (loginThreadId == 3L) {
                    errorStr = "登录失败，请返回刷新网络或重新登录";
                    listener.onFail(errorStr);
                } else if (loginThreadId == 0L) {
                    errorStr = "登录失败，无效的请求";
                    listener.onFail(errorStr);
                }
            }
        }, 300);
    }

    /**
     * exit account
     *
     * @param listener logout result listener
     */
    protected void logout(final onLogoutListener listener) {
        // ret is read inside the posted task, so the listener sees the same code that was logged;
        // getStatus runs after either outcome so state listeners learn the new state.
        final JniLogoutCallback logoutCallback = new JniLogoutCallback() {
            @Override
            public void onLogoutCallBack(int ret) {
                Log.d(TAG, "JniLogoutCallback --->ret:" + ret);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret == 5) {
                            listener.onSuccess();
                        } else {
                            listener.onFail(ret);
                        }
                    }
                });
                getStatus();
            }
        };
        // The native logout takes a fixed reserved string argument.
        mJni.DrLogout("保留参数", logoutCallback);
    }

    /**
     * get signature
     *
     * @return int
     */
    private int getSign() {
        // Returns the hashCode of the first signing certificate, or -1 when the package lookup
        // fails; initParm uses it as a decimal string.
        int pkgsign = -1;
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            pkgsign = packageInfo.signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return pkgsign;
    }

    /**
     * register network state receiver
     */
    private void initReceiver() {
        // Registers on the stored application context for Wi-Fi state, Wi-Fi network state and
        // connectivity changes, at most once per instance.
        if (!mReceiverTag) {
            mReceiverTag = true;
            mGroupReceiver = new GroupReceiver();
            IntentFilter filter = new IntentFilter();
            //WIFI状态监听
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);///android.net.conn.CONNECTIVITY_CHANGE
            mContext.registerReceiver(mGroupReceiver, filter);
        }
    }


    /**
     * 由于wifi未连接不发送广播由此得知
     */
    private static void CheckNowifiNetWork() {
        // Wi-Fi counts as unusable when it is disabled, its state is unknown, or the SSID is null,
        // empty, or contains "null" or "0x". Then listeners hear NotNet or Mobile depending on
        // whether any network is enabled; when Wi-Fi still looks usable nothing is reported.
        WifiManager mWifi = (WifiManager) BaseDial.mContext.getSystemService(
                Context.WIFI_SERVICE);
        DrWifiToolManagement.getInstance(BaseDial.mContext);
        String ssid = DrWifiToolManagement.getCurrentSSID(BaseDial.mContext);
        if (!mWifi.isWifiEnabled() || (mWifi.getWifiState() == WifiManager.WIFI_STATE_UNKNOWN)
                || (ssid == null) || ssid.contains("null") || ssid.contains("0x") || "".equals(ssid)) {
            // 当前wifi不可用
            Log.i(TAG, "WifiUnabled");
            if (!DrNetWorkUtil.IsNetWorkEnable(BaseDial.mContext)) {
                // 未连接任何网络
                Log.i(TAG, "未连接任何网络");
                onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.NotNet);
            } else {
                // 当前连接2G/3G
                Log.i(TAG, "2G/3G/4G网络");
                onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.Mobile);
            }
        }
    }


    /*
     *checkAP
     */
    protected void networkCheck(final networkCheckCallback callback) {
        // On ret 5 the AP info is read and parsed on the handler thread and handed to onResult;
        // any other ret makes onFail(9).
        JniIdentifyAPCallback identifyAPCallBack = new JniIdentifyAPCallback() {
            @Override
            public void onIdentifyAPCallBack(int ret) {
                Log.d(TAG, "getAPInfo CallBack --->ret:" + ret);
                if (ret == 5) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            getAuthAPInfo(callback);
                        }
                    });
                } else {
                    Log.i(TAG, "取AP失败:" + ret);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(9);
                        }
                    });
                }
            }
        };

        // The AP identify request takes an empty string argument; its result arrives through
        // identifyAPCallBack.
        mJni.DSidentifyAP("", identifyAPCallBack);
    }

    /**
     * When the native AP info is null the callback is never called, so the caller gets neither a
     * result nor a failure.
     */
    private void getAuthAPInfo(networkCheckCallback callback) {
        if (mJni != null) {
            String apinfo = mJni.DSgetAPInfo();
            if (apinfo != null) {
                Log.i(TAG, "-------apinfo:" + apinfo);
                Gson gson = new Gson();
                APInfo result = gson.fromJson(apinfo, APInfo.class);
                callback.onResult(result);
            }
        }
    }

    /*
     *networkDiagnose
     */
    protected void networkDiagnose(final onNerworkDiagnoseListener listener) {
        Log.i(TAG, "networkDiagnose--ret:--");
        // Unlike the protocol request, this one sets no gateway and no verify flag.
        AuthProtocolParam param = new AuthProtocolParam();
        param.setStrBSSID(DrWifiToolManagement.getCurrentBSSID(mContext));
        param.setStrDNSIP(DrWifiToolManagement.getDNS(mContext));
        param.setStrDNSIP2(DrWifiToolManagement.getDNS2(mContext));
        param.setStrSSID(DrWifiToolManagement.getCurrentSSID(mContext));
        param.setStrWiFiIP(DrWifiToolManagement.getIpAddress(mContext));
        Log.i(TAG, "networkDiagnose ip:" + DrWifiToolManagement.getIpAddress(mContext));
        Gson gson = new Gson();
        Log.i(TAG, "networkDiagnose--json:" + gson.toJson(param));
        if (mJni != null) {
            mJni.NetworkDiagnose(gson.toJson(param), new JniNetworkDiagnoseCallBack() {

                @Override
                public void onNetworkDiagnoseCallBack(final int ret, final String detail) {
                    Log.i(TAG, "NetworkDiagnose ret:" + ret + ",detail:" + detail);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onStep(ret, detail);
                            }

                            if (ret == 100) {
                                if (listener != null) {
                                    listener.onResult(getNetworkDiagnoseResult());
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    protected void stopNetworkDiagnose() {
        mJni.stopNetworkDiagnose();
    }

    /**
     * Gson returns null for a null native string, so the result can be null.
     */
    private DiagnoseResult getNetworkDiagnoseResult() {
        Gson gson = new Gson();
        DiagnoseResult diagnoseResult = gson.fromJson(mJni.getNetworkDiagnoseResult(), DiagnoseResult.class);

        return diagnoseResult;
    }

    /**
     * get CarrierInfo{@link ServiceKindInfo} by id.
     *
     * @param id
     * @return {@link ServiceKindInfo}
     */
    protected ServiceKindInfo getSKIById(String id) {
        // Reads the current protocol info from the native core on each call and returns the first
        // carrier entry whose id matches. It returns null when there is no info, parsing fails,
        // carrier is missing or nothing matches; carrier.data and each entry's id must be
        // non-null.
        String authProtocolInfoJson = mJni.getAuthProtocolInfo();
        if (authProtocolInfoJson != null) {
            AuthProtocolInfo result = null;
            Gson gson = new Gson();
            try {
                result = gson.fromJson(authProtocolInfoJson, AuthProtocolInfo.class);
            } catch (Exception ex) {/*无协议*/
            }

            if (result != null && result.carrier != null) {
                for (int i = 0; i < result.carrier.data.size(); i++) {
                    if (result.carrier.data.get(i).id.equals(id)) {
                        ServiceKindInfo info = new ServiceKindInfo();
                        info.setId(result.carrier.data.get(i).id);
                        info.setName(result.carrier.data.get(i).name);
                        info.setSuffix(result.carrier.data.get(i).suffix);
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * get CarrierInfo {@link ServiceKindInfo} by suffix.
     *
     * @param suffix
     * @return {@link ServiceKindInfo}
     */
    protected ServiceKindInfo getSKIBySuffix(String suffix) {
        // Same lookup as getSKIById but matched on suffix; each entry's suffix must be non-null,
        // since equals is called on it.
        String authProtocolInfoJson = mJni.getAuthProtocolInfo();
        if (authProtocolInfoJson != null) {
            AuthProtocolInfo result = null;
            Gson gson = new Gson();
            try {
                result = gson.fromJson(authProtocolInfoJson, AuthProtocolInfo.class);
            } catch (Exception ex) {/*无协议*/
            }

            if (result != null && result.carrier != null) {
                for (int i = 0; i < result.carrier.data.size(); i++) {
                    if (result.carrier.data.get(i).suffix.equals(suffix)) {
                        ServiceKindInfo info = new ServiceKindInfo();
                        info.setId(result.carrier.data.get(i).id);
                        info.setName(result.carrier.data.get(i).name);
                        info.setSuffix(result.carrier.data.get(i).suffix);
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * get remaining sum
     */
    protected double getRemainingSum() {
        return mJni.getRemainingSum();
    }

    /*
     *StateChange
     */
    private void stateChangeListenerOnCallbacks(final OnlineInfo info) {
        // The same OnlineInfo object goes to every listener, in the HashMap's unspecified order,
        // on the handler thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mStateChangeListenerMap.entrySet().iterator();//listener  hashcode
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    IStateChangeListener listener = (IStateChangeListener) entry.getValue();
                    listener.OnStateChange(info);
                }
            }
        });
    }

    /*
     *Net Work Change//statrt
     */
    private static void onNetworkChangeStartCallbacks() {
        // Every start, end and protocol broadcaster below follows the same pattern: post to the
        // handler, then call each listener in map order.
        Log.d(TAG, "切换网络类型开始 回调");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mStateChangeListenerMap.entrySet().iterator();//listener  hashcode
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    IStateChangeListener listener = (IStateChangeListener) entry.getValue();
                    listener.OnNetworkChangeStart();
                }
            }
        });
    }

    /*
     *Net Work Change//end
     */
    private static void onNetworkChangeEndCallbacks(final DrNetWorkUtil.NetworkType type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mStateChangeListenerMap.entrySet().iterator();//listener  hashcode
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    IStateChangeListener listener = (IStateChangeListener) entry.getValue();
                    listener.OnNetworkChangeEnd(type);
                }
            }
        });
    }

    /*
     *ProtalinfoCacheResutl
     */
    private static void onProtalinfoCacheResutlCallbacks(final AuthProtocolInfo info) {
        // Cache results come only from doGetAuthProtocolSucceed with type 0.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mProtalinfoListenerMap.entrySet().iterator();//listener  hashcode
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    IGetProtalinfoListener listener = (IGetProtalinfoListener) entry.getValue();
                    listener.OnCacheResult(info);
                }
            }
        });
    }

    /*
     *ProtalinfoAuthResutl
     */
    private static void onProtalinfoAuthResutlCallbacks(final AuthProtocolInfo info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mProtalinfoListenerMap.entrySet().iterator();//listener  hashcode
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    IGetProtalinfoListener listener = (IGetProtalinfoListener) entry.getValue();
                    listener.OnAuthResult(info);
                }
            }
        });
    }

    /*
     *ProtalinfoFail
     */
    private static void onProtalinfoFailCallbacks(final int JniErrorcode) {
        // Every protocol listener gets the same code, for example 3712 for no network or 2632 for
        // mobile data.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator iter = mProtalinfoListenerMap.entrySet().iterator();//listener  hashcode
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    IGetProtalinfoListener listener = (IGetProtalinfoListener) entry.getValue();
                    listener.OnFail(JniErrorcode);
                }
            }
        });
    }

    /*
     *UnRegistListener
     */
    protected void unRegistListener(Context context) {
        // Removal goes by the Context's hash code, so it only matches listeners that were stored
        // under that same hash.
        if (mStateChangeListenerMap.containsKey(context.hashCode())) {
            mStateChangeListenerMap.remove(Integer.valueOf(context.hashCode()));
        }
        if (mProtalinfoListenerMap.containsKey(context.hashCode())) {
            mProtalinfoListenerMap.remove(Integer.valueOf(context.hashCode()));
        }
    }

    /*
     *unregister receiver, clear listeners and stop background polling
     */
    protected void Destory() {
        // Unregisters only if this instance registered; the cleared maps are static, so listeners
        // added through other instances are removed too.
        if (mReceiverTag) {
            mReceiverTag = false;
            if (mGroupReceiver != null)
                mContext.unregisterReceiver(mGroupReceiver);
        }

        // After this, notifications already posted to the handler find empty maps and reach no
        // listener.
        mStateChangeListenerMap.clear();
        mProtalinfoListenerMap.clear();
        // Background polling ends too, and a protocol result still under way does not restart it.
        mIsReflashStatusInBackground = false;
        stopReflashStatusInBackground();

    }

    public String getCurrentStrategyVersion() {
        String strateInfo = "";
        if (mJni != null) {
            // Returns "" only when the native bridge is null; otherwise the native strategy string
            // is returned as it is.
            strateInfo = mJni.getStrategyInfo();
        }

        return strateInfo;
    }

    public int hasUpdateServerStrategy(String portalID, final onHasDialServerStrategyLinstener listener) {
        int result = 0;
        if (mJni != null) {
            String json = "{" + "\"portalID\"" + ":" + "\"" + portalID + "\"" + "," + "\"strDNSIP\""
                    + ":" + "\"" + DrWifiToolManagement.getDNS(mContext) + "\"" + "," + "\"strDNSIP2\"" + ":" + "\"" + DrWifiToolManagement.getDNS2(mContext) + "\"" + " }";
            // The native return value comes back at once; the answer arrives later, where an
            // updateflag of 1 calls onHasUpdate and any other value calls onNoUpdate with ret. A
            // null strategyInfo parses to null and throws on getUpdateflag.
            result = mJni.hasUpdateServerStrategy(json, new JnihasDialServerStrategyCallBack() {
                @Override
                public void onHasServerStrategyCallback(final int ret, final String strategyInfo) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Gson gson = new Gson();
                            DialServerStrategyInfo strategyinfo = gson.fromJson(strategyInfo, DialServerStrategyInfo.class);
                            if (strategyinfo.getUpdateflag() == 1) {
                                listener.onHasUpdate();
                            } else {
                                listener.onNoUpdate(ret);
                            }
                            Log.i(TAG, "hasUpdateServerStrategy,ret:" + ret + ",strategyInfo:" + strategyInfo);
                        }
                    });
                }
            });
        }

        return result;
    }


    public boolean setServerStrategy(boolean isUpdate) {
        boolean result = false;
        if (mJni != null) {
            // Passes the flag straight to the native core and returns its boolean.
            result = mJni.setServerStrategy(isUpdate);
        }

        return result;
    }

    public String getLastStrategyVersion() {
        String lastVersion = "";
        if (mJni != null) {
            lastVersion = mJni.getLastStrategyVersion();
        }

        return lastVersion;
    }

    /**
     * Reads the string meta-data entry from the app's manifest. It returns "" when the package
     * lookup fails, and null when the entry is absent; a manifest with no meta-data at all throws
     * on the metaData dereference.
     */
    private String getVerifyUserKey() {
        String key = "";
        try {
            ApplicationInfo appInfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            key = appInfo.metaData.getString("drcomws_sdk_key");
            Log.d(TAG, "user app key : " + key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * Static, so the change applies to every instance and to a running loop from its next sleep.
     */
    protected void setRefreshStatusTime(long time) {
        REFLASH_STATUS_TIMER = time;
    }

    public void setStrGateway(String gateway) {
        if (gateway == null) {
            this.strGateway = "";
        } else {
            this.strGateway = gateway;
        }
    }

    /**
     * listen network and mwifi status
     */
    private class GroupReceiver extends BroadcastReceiver {
        public GroupReceiver() {
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String stringAction = intent.getAction();
            if (stringAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // WiFi开启 关闭
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                Log.d(TAG, "wifiState" + wifiState);
                switch (wifiState) {
                    // Wi-Fi off posts start notifications at once, then one second later checks
                    // which network remains and stops any status request.
                    case WifiManager.WIFI_STATE_DISABLED:
                        Log.i(TAG, "WiFi关闭-----");
                        onNetworkChangeStartCallbacks();
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {//延时1秒查询网络类型
                            @Override
                            public void run() {
                                CheckNowifiNetWork();
                                stopGetStatus();
                            }
                        }, 1000);
                        break;
                    case WifiManager.WIFI_STATE_ENABLED:
                        Log.i(TAG, "WiFi打开-----");
                        // Wi-Fi turned on during airplane mode is reported as an AirplaneMode end;
                        // otherwise the end comes from the CONNECTED branch.
                        if (DrNetWorkUtil.getAirplaneMode(mContext)) {//飞行模式
                            onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.AirplaneMode);
                        }
                        break;
                    default:
                        break;
                }
            } else if (stringAction.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        Log.v(TAG, "CONNECTED");
                        tag_connecting = false;
                        if (DrWifiToolManagement.getIpAddress(mContext).equals("") || DrWifiToolManagement.getIpAddress(mContext).equals("0.0.0.0")) {
                            // no IP yet
                        } else {
                            onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.WiFi);
                            getAuthProtocol();
                        }
                    } else if (state == NetworkInfo.State.CONNECTING) {
                        Log.v(TAG, "CONNECTING");
                        // Only the first CONNECTING broadcast in a run notifies listeners.
                        if (!tag_connecting) {
                            tag_connecting = true;
                            onNetworkChangeStartCallbacks();
                        }
                    } else if (state == NetworkInfo.State.DISCONNECTED) {
                        Log.v(TAG, "DISCONNECTED");
                        // Disconnecting stops the polling loop after its current sleep and stops
                        // any status request; if polling stays enabled, the next protocol fetch
                        // outcome starts it again.
                        tag_connecting = false;
                        stopReflashStatusInBackground();
                        stopGetStatus();
                    } else if (state == NetworkInfo.State.DISCONNECTING) {
                        Log.v(TAG, "DISCONNECTING");
                        // Unlike CONNECTING, every DISCONNECTING broadcast notifies, with no
                        // dedupe flag.
                        onNetworkChangeStartCallbacks();
                    } else if (state == NetworkInfo.State.SUSPENDED) {
                        Log.v(TAG, "SUSPENDED");
                    } else if (state == NetworkInfo.State.UNKNOWN) {
                        Log.v(TAG, "UNKNOWN");
                    }
                }
            } else if (stringAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Log.v(TAG, "--------CONNECTIVITY_ACTION---------");
                // Only Mobile and NotNet are reported here; Wi-Fi ends come from the CONNECTED
                // branch of the network-state broadcast.
                DrNetWorkUtil.NetworkType networkType = DrNetWorkUtil.getCurrentNetworkType(BaseDial.mContext);
                if (networkType == DrNetWorkUtil.NetworkType.Mobile) {
                    onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.Mobile);
                } else if (networkType == DrNetWorkUtil.NetworkType.NotNet) {
                    onNetworkChangeEndCallbacks(DrNetWorkUtil.NetworkType.NotNet);
                }

            }
        }
    }
}
