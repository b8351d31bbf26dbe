/*
 * Bridges Cordova JavaScript calls to DialManager's network login and logout. execute picks a
 * branch by action name: "login" builds a LoginInfo from the first object of the first argument,
 * and "logout" takes no arguments. Both pass a listener to the DialManager instance got from the
 * host activity and return at once, so the result reaches JavaScript later through the callback
 * context. Any other action reports an error and returns false.
 */
package melsavo.plugin;

import android.widget.Toast;

import com.lib.drcomws.dial.Obj.LoginInfo;
import com.lib.drcomws.dial.Obj.OnlineInfo;
import com.lib.drcomws.dial.interfaces.onLoginListener;
import com.lib.drcomws.dial.interfaces.onLogoutListener;
import com.lib.drcomws.dial.manager.DialManager;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrLoginPlugin extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        boolean isValidAction = true;
        if ("login".equals(action)) { // credentials are read from the first object of the first argument
            JSONArray jsonArray = args.getJSONArray(0);

            JSONObject userInfo = jsonArray.getJSONObject(0);

            // getString and getInt throw JSONException when a key is missing, so execute fails
            // before any login is attempted.
            LoginInfo login = new LoginInfo();
            login.carrier = userInfo.getString("carrier");
            login.loginID = userInfo.getString("account");
            login.loginPass = userInfo.getString("password");
            login.simCarrier = userInfo.getInt("simCarrier");
            login.param = "";
            DialManager.getInstance(cordova.getActivity()).login(login, new onLoginListener() {
                @Override
                public void onSuccess(OnlineInfo onlineInfo) {
                    // If onSuccess gets a null or offline OnlineInfo, no result is sent, and the
                    // JavaScript side never hears back.
                    if (onlineInfo != null && onlineInfo.isOnline) {
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "true");
                        // Keeping the callback lets the same JavaScript callback receive later
                        // results; the failure path releases it.
                        pluginResult.setKeepCallback(true);
                        callbackContext.sendPluginResult(pluginResult);
                    }
                }

                @Override
                public void onFail(String errorCode) {
                    // Failures also use OK status, so callers tell the outcomes apart only by the
                    // message text, which carries the error code.
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "认证失败 错误码：" + errorCode);
                    pluginResult.setKeepCallback(false);
                    callbackContext.sendPluginResult(pluginResult);
                }
            });
        }
        else if("logout".equals(action)){
            DialManager.getInstance(cordova.getActivity()).logout(new onLogoutListener() {
                @Override
                public void onSuccess() {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "true");
                    pluginResult.setKeepCallback(true);
                    callbackContext.sendPluginResult(pluginResult);
                    Toast.makeText(cordova.getActivity(), "注销成功", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail(int i) {
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "false");
                    pluginResult.setKeepCallback(false);
                    callbackContext.sendPluginResult(pluginResult);
                    Toast.makeText(cordova.getActivity(), "注销失败", Toast.LENGTH_LONG).show();
                }
            });
        }
        else {
            // error(0) rejects the call, and returning false tells Cordova the action was not
            // handled.
            callbackContext.error(0);
            isValidAction = false;
        }
        return isValidAction;
    }
}
