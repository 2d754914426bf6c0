// Stand-in for the LeiTing SDK (sign-in, billing, share and report service), which can't be had
// here: each request answers at once through the callback it is handed, as not signed in, unpaid,
// nothing shared and no Play billing. Only a test's own call sets another answer. The other calls
// are logged under the tag "LeitingSDK".
package com.leiting.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.leiting.sdk.callback.Callable;
import com.leiting.sdk.callback.ILeiTingCallback;

public class LeitingSDK
{
    private static LeitingSDK instance;
    private final Activity activity;

    public String loginAnswer = "{\"status\":\"0\"}";
    public String payAnswer = "{\"status\":\"0\"}";
    public String shareAnswer = "{\"status\":\"0\"}";
    public String channelAnswer = "fail";

    private LeitingSDK(Activity activity)
    {
        this.activity = activity;
    }

    public static void initSDK(Activity activity, ILeiTingCallback callback)
    {
        instance = new LeitingSDK(activity);
        log("initSDK " + callback);
    }

    public static LeitingSDK getInstance()
    {
        return instance;
    }

    private static void log(String call)
    {
        Log.i("LeitingSDK", call);
    }

    public void login(ILeiTingCallback callback) { callback.loginCallBack(loginAnswer); }
    public void pay(String order, ILeiTingCallback callback) { log("pay " + order); callback.payCallBack(payAnswer); }
    public void logout(ILeiTingCallback callback) { callback.loginOutCallBack("{\"status\":\"1\"}"); }
    public void quit(ILeiTingCallback callback) { callback.quitCallBack("{\"status\":\"1\"}"); }
    public void accountCenter(ILeiTingCallback callback) { log("accountCenter " + callback); }
    public void activate(ILeiTingCallback callback) { log("activate " + callback); }

    public void share(String channel, String params, Callable<String> callable)
    {
        log("share " + channel + " " + params);
        callable.call(shareAnswer);
    }

    public void getChannelExtInfo(String channel, String info, Callable<String> callable)
    {
        log("getChannelExtInfo " + channel + " " + info);
        callable.call(channelAnswer);
    }

    public void eventReport(String plugName, String eventKey, String eventValue)
    {
        log("eventReport " + plugName + " " + eventKey + " " + eventValue);
    }

    public String getDeviceInfo()
    {
        JsonObject info = new JsonObject();
        WifiInfo wifi = ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wifi != null)
            info.addProperty("mac", wifi.getMacAddress());
        return info.toString();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { log("onRequestPermissionsResult " + requestCode); }
    public void onNewIntent(Intent intent) { log("onNewIntent " + intent); }
    public void onRestart() { log("onRestart"); }
    public void onDestroy() { log("onDestroy"); }
    public void onPause() { log("onPause"); }
    public void onResume() { log("onResume"); }
    public void onStart() { log("onStart"); }
    public void onStop() { log("onStop"); }
    public void onActivityResult(int requestCode, int resultCode, Intent data) { log("onActivityResult " + requestCode + " " + resultCode); }
    public void onConfigurationChanged(Configuration newConfig) { log("onConfigurationChanged " + newConfig.orientation); }
}
