/*
 * Stand-in for the dial SDK's native dial core and the campus portal that it talks to: neither
 * can be had here. Plain Java, with the members that BaseDial calls. The portal's networks and
 * accounts are read from portal.json on the class path, and every answer is worked out from the
 * calls' input and that data. As the native core does, it answers the callbacks on a thread of
 * its own, after a short delay that stands for the network.
 */
package com.lib.drcomws.dial;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Jni {
    private static final int OK = 5;
    private static final int FAIL = 9;
    private static final int STATUS_UNKNOWN_NETWORK = -37;
    private static final long NETWORK_DELAY_MS = 50;
    private static final String[] DIAGNOSE_STEPS = {"Wi-Fi IP", "DNS", "portal", "sign-in"};
    private static final JsonObject PORTAL = load();

    private final ScheduledExecutorService core = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "dial-core");
        t.setDaemon(true);
        return t;
    });
    private final List<String> dialLog = new ArrayList<>();
    private final List<String> diagnoseLog = new ArrayList<>();
    private final List<String> protocolLog = new ArrayList<>();
    private final List<Future<?>> pendingStatus = new ArrayList<>();
    /** the settings: {ver, data:[{ssid, gatewayAddress, parm}]} */
    private JsonObject settings = new JsonObject();
    private JniSaveConfigCallBack saveConfigCallback;
    /** kept, but never called: the key check always refuses, so there is no verify config to hand back */
    private JniSaveSDKVerifyConfigCallBack saveVerifyConfigCallback;
    /** the last AuthProtocolParam seen, and the portal found for it */
    private JsonObject param;
    private JsonObject portal;
    private JsonObject account;
    private long loginTime;
    private long lastRequestId = 1000;
    private String loginErr = "";
    private volatile boolean diagnoseStopped;
    private JsonObject diagnoseResult;
    private int strategy = 1;
    private int newerStrategy;
    private String lastStrategy = "";

    public synchronized boolean NativeInit(String json) {
        JsonObject init = parse(json);
        if (init == null) {
            dialLog.add("NativeInit: unreadable " + json);
            return false;
        }
        settings = init.has("strparam") ? init.getAsJsonObject("strparam") : new JsonObject();
        dialLog.add("NativeInit appver=" + init.get("appver") + " settings=" + settings);
        return true;
    }

    /** The key check: like a licence server, it always refuses. */
    public synchronized boolean checkAppkey(String json) {
        dialLog.add("checkAppkey refused: " + json);
        return false;
    }

    public synchronized void setSaveConfigCallback(JniSaveConfigCallBack callback) {
        saveConfigCallback = callback;
    }

    public synchronized void setSaveSDKVerifyConfigCallback(JniSaveSDKVerifyConfigCallBack callback) {
        saveVerifyConfigCallback = callback;
    }

    public String getAuthVersion() {
        return "1.0.0_standin";
    }

    public synchronized int getAuthProtocol(String json, JniGetAuthProtocolCallback callback) {
        final JsonObject p = parse(json);
        param = p;
        answer(() -> callback.onGetAuthProtocolCallBack(findPortal(p)));
        return 0;
    }

    /** Looks the portal up; a found one's SSID and gateway are merged into the settings, which are saved. */
    private int findPortal(JsonObject p) {
        byte[] saved = null;
        JniSaveConfigCallBack save;
        synchronized (this) {
            portal = portalFor(p);
            protocolLog.add("getAuthProtocol " + p + " -> " + (portal == null ? "no portal" : str(portal, "portalname")));
            if (portal != null) {
                String gateway = str(p, "strGateway").isEmpty() ? str(portal, "gateway") : str(p, "strGateway");
                JsonObject entry = settingFor(str(p, "strSSID"));
                if (entry == null) {
                    entry = new JsonObject();
                    entry.addProperty("ssid", str(p, "strSSID"));
                    entry.addProperty("parm", "");
                    if (!settings.has("data")) {
                        settings.add("data", new JsonArray());
                    }
                    settings.getAsJsonArray("data").add(entry);
                }
                entry.addProperty("gatewayAddress", gateway);
                saved = settings.toString().getBytes(StandardCharsets.UTF_8);
            }
            save = saveConfigCallback;
        }
        if (saved != null && save != null) {
            save.onSaveConfigCallBack(saved);
        }
        return saved != null ? OK : FAIL;
    }

    /** A portal is known by its SSID, or by the gateway that is given or saved for the SSID. */
    private JsonObject portalFor(JsonObject p) {
        if (p == null) {
            return null;
        }
        JsonObject entry = settingFor(str(p, "strSSID"));
        String gateway = str(p, "strGateway").isEmpty() && entry != null ? str(entry, "gatewayAddress") : str(p, "strGateway");
        for (JsonElement e : PORTAL.getAsJsonArray("portals")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "ssid").equals(str(p, "strSSID")) || (!gateway.isEmpty() && str(o, "gateway").equals(gateway))) {
                return o;
            }
        }
        return null;
    }

    private JsonObject settingFor(String ssid) {
        if (settings.has("data")) {
            for (JsonElement e : settings.getAsJsonArray("data")) {
                if (str(e.getAsJsonObject(), "ssid").equals(ssid)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public synchronized String getAuthProtocolInfo() {
        if (portal == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("type", str(portal, "type"));
        info.addProperty("portalID", str(portal, "portalID"));
        info.addProperty("portalname", str(portal, "portalname"));
        JsonObject carrier = new JsonObject();
        carrier.add("data", portal.get("carrier"));
        info.add("carrier", carrier);
        info.add("OnlineInfo", onlineInfo());
        return info.toString();
    }

    public synchronized long DrLogin(String json, JniLoginCallback callback) {
        JsonObject login = parse(json);
        if (login == null || !login.has("loginInfo")) {
            return 0;
        }
        if (portal == null) {
            return 3;
        }
        final JsonObject info = login.getAsJsonObject("loginInfo");
        answer(() -> callback.onLoginCallBack(signIn(str(info, "loginID"), str(info, "loginPass"))));
        return ++lastRequestId;
    }

    private synchronized int signIn(String id, String pass) {
        JsonObject found = null;
        for (JsonElement e : PORTAL.getAsJsonArray("accounts")) {
            if (str(e.getAsJsonObject(), "account").equals(id)) {
                found = e.getAsJsonObject();
            }
        }
        if (found == null) {
            loginErr = "账号不存在";
        } else if (!str(found, "password").equals(pass)) {
            loginErr = "密码错误";
        } else {
            account = found;
            loginTime = System.currentTimeMillis();
            dialLog.add("login " + id + " online at " + str(portal, "portalname"));
            return OK;
        }
        dialLog.add("login " + id + " failed: " + loginErr);
        return FAIL;
    }

    public synchronized String getLoginErr(int type) {
        return loginErr;
    }

    public synchronized String getOnlineInfo() {
        return onlineInfo().toString();
    }

    private JsonObject onlineInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("isOnline", account != null);
        info.addProperty("netstatus", status());
        info.addProperty("checkresult", status());
        info.addProperty("time", account == null ? 0 : (System.currentTimeMillis() - loginTime) / 1000);
        info.addProperty("flow", account == null ? 0 : account.get("flow").getAsLong());
        return info;
    }

    private int status() {
        return portal == null ? STATUS_UNKNOWN_NETWORK : account != null ? 1 : -1;
    }

    public synchronized double getRemainingSum() {
        return account == null ? 0 : account.get("sum").getAsDouble();
    }

    public synchronized int getHttpStatus(String s, JniGetStatusCallback callback) {
        pendingStatus.add(answer(() -> {
            int status;
            synchronized (this) {
                status = status();
                dialLog.add("status " + status);
            }
            callback.onGetHttpStatusCallBack(status);
        }));
        return 0;
    }

    public synchronized void stopHttpStatus(JniStopGetStatusCallback callback) {
        int dropped = 0;
        for (Future<?> f : pendingStatus) {
            if (f.cancel(false)) {
                dropped++;
            }
        }
        pendingStatus.clear();
        final int count = dropped;
        answer(() -> callback.onStopGetHttpStatusCallBack(count));
    }

    public synchronized void DrLogout(String s, JniLogoutCallback callback) {
        answer(() -> {
            int ret;
            synchronized (this) {
                ret = account != null ? OK : FAIL;
                dialLog.add(account != null ? "logout " + str(account, "account") : "logout: nobody signed in");
                account = null;
            }
            callback.onLogoutCallBack(ret);
        });
    }

    public synchronized void DSidentifyAP(String s, JniIdentifyAPCallback callback) {
        answer(() -> {
            int ret;
            synchronized (this) {
                ret = portalFor(param) != null ? OK : FAIL;
                protocolLog.add("identifyAP " + param + " -> " + ret);
            }
            callback.onIdentifyAPCallBack(ret);
        });
    }

    public synchronized String DSgetAPInfo() {
        if (param == null) {
            return null;
        }
        JsonObject p = portalFor(param);
        JsonObject ap = new JsonObject();
        ap.addProperty("strSSID", str(param, "strSSID"));
        ap.addProperty("strBSSID", str(param, "strBSSID"));
        ap.addProperty("IP", str(param, "strWiFiIP"));
        ap.addProperty("DNS", str(param, "strDNSIP"));
        ap.addProperty("portalname", p == null ? "" : str(p, "portalname"));
        return ap.toString();
    }

    public synchronized void NetworkDiagnose(String json, JniNetworkDiagnoseCallBack callback) {
        JsonObject p = parse(json);
        param = p;
        diagnoseStopped = false;
        diagnoseResult = null;
        diagnose(1, p, callback, 0, "");
    }

    /** Runs one step a network delay after the last, then the result, unless stopped before. */
    private void diagnose(int step, JsonObject p, JniNetworkDiagnoseCallBack callback, int errcode, String detail) {
        answer(() -> {
            String found = detail;
            boolean ok = true;
            synchronized (this) {
                if (diagnoseStopped) {
                    diagnoseLog.add("stopped before step " + step);
                    return;
                }
                if (step > DIAGNOSE_STEPS.length) {
                    diagnoseResult = new JsonObject();
                    diagnoseResult.addProperty("errcode", errcode);
                    diagnoseResult.addProperty("detail", detail);
                    diagnoseLog.add("result " + diagnoseResult);
                } else {
                    String value = step == 1 ? str(p, "strWiFiIP") : step == 2 ? str(p, "strDNSIP")
                            : step == 3 ? str(portalFor(p), "portalname") : str(account, "account");
                    ok = !value.isEmpty() && !"0.0.0.0".equals(value);
                    found = DIAGNOSE_STEPS[step - 1] + ": " + (ok ? value : "none") + "; ";
                    diagnoseLog.add(found);
                }
            }
            if (step > DIAGNOSE_STEPS.length) {
                callback.onNetworkDiagnoseCallBack(100, found);
            } else {
                callback.onNetworkDiagnoseCallBack(step, found);
                diagnose(step + 1, p, callback, errcode == 0 && !ok ? step : errcode, detail + found);
            }
        });
    }

    public void stopNetworkDiagnose() {
        diagnoseStopped = true;
    }

    public synchronized String getNetworkDiagnoseResult() {
        return diagnoseResult == null ? null : diagnoseResult.toString();
    }

    public synchronized int hasUpdateServerStrategy(String json, JnihasDialServerStrategyCallBack callback) {
        JsonObject request = parse(json);
        if (request == null) {
            return FAIL;
        }
        String portalID = str(request, "portalID");
        answer(() -> {
            JsonObject info = new JsonObject();
            int ret = FAIL;
            synchronized (this) {
                newerStrategy = 0;
                for (JsonElement e : PORTAL.getAsJsonArray("portals")) {
                    if (str(e.getAsJsonObject(), "portalID").equals(portalID)) {
                        ret = OK;
                        int version = e.getAsJsonObject().get("strategy").getAsInt();
                        newerStrategy = version > strategy ? version : 0;
                    }
                }
                info.addProperty("updateflag", newerStrategy != 0 ? 1 : 0);
                info.addProperty("version", newerStrategy != 0 ? newerStrategy : strategy);
                protocolLog.add("hasUpdateServerStrategy " + portalID + " -> " + info);
            }
            callback.onHasServerStrategyCallback(ret, info.toString());
        });
        return 0;
    }

    /** Puts the newer strategy that was found in use, or, with false, lets it go. */
    public synchronized boolean setServerStrategy(boolean isUpdate) {
        if (newerStrategy == 0) {
            return false;
        }
        if (isUpdate) {
            lastStrategy = String.valueOf(strategy);
            strategy = newerStrategy;
        }
        newerStrategy = 0;
        return true;
    }

    public synchronized String getStrategyInfo() {
        return String.valueOf(strategy);
    }

    public synchronized String getLastStrategyVersion() {
        return lastStrategy;
    }

    public void writeDialLog(String path) {
        write(path, dialLog);
    }

    public void writeNetworkDiagnoseLog(String path) {
        write(path, diagnoseLog);
    }

    public void writeProtocolCollectLog(String path) {
        write(path, protocolLog);
    }

    private synchronized void write(String path, List<String> lines) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8)) {
            for (String line : lines) {
                w.write(line + "\n");
            }
        } catch (IOException e) {
            dialLog.add("log not written to " + path + ": " + e);
        }
    }

    private Future<?> answer(Runnable r) {
        return core.schedule(r, NETWORK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static JsonObject parse(String json) {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject load() {
        try (InputStreamReader r = new InputStreamReader(Jni.class.getResourceAsStream("/portal.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("portal.json", e);
        }
    }
}
