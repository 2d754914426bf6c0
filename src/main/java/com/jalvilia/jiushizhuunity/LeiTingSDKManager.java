/*
 * Wraps the SDK calls that the activity dispatches from Unity. The constructor initialises the SDK
 * with one LeiTingCallBack, and every later request reuses it. The constructor must therefore run
 * before any other method, because they all reach the SDK through LeitingSDK.getInstance(). Login,
 * pay, logout and quit results come back through that shared callback. Share and GooglePayInfo
 * pass one-off Callable subclasses whose replies go straight to Unity.
 */
package com.jalvilia.jiushizhuunity;

import android.util.Log;

import com.facebook.login.widget.ProfilePictureView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leiting.sdk.LeitingSDK;
import com.leiting.sdk.callback.ILeiTingCallback;

public class LeiTingSDKManager
{
    private ILeiTingCallback callBack = null;

    public LeiTingSDKManager(UnityPlayerActivity activity)
    {
        callBack = new LeiTingCallBack();
        LeitingSDK.initSDK(activity, callBack);
    }

    public void Login()
    {
        LeitingSDK.getInstance().login(callBack);
    }

    public void Pay(String param)
    {
        LeitingSDK.getInstance().pay(param, callBack);
    }

    public void ReportBase(String reportInfo)
    {
        // Expects {"plugName":"p","eventKey":"k","eventValue":{"a":1}}, and eventValue is
        // re-serialised to the string {"a":1}. A missing key makes get return null and throw, and
        // a non-object eventValue makes getAsJsonObject throw.
        JsonElement jsonElement = JsonParser.parseString(reportInfo);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String plugName = jsonObject.get("plugName").getAsString();
        String eventKey = jsonObject.get("eventKey").getAsString();
        String eventValue = jsonObject.get("eventValue").getAsJsonObject().toString();
        LeitingSDK.getInstance().eventReport(plugName, eventKey, eventValue);
    }

    public void Logout()
    {
        LeitingSDK.getInstance().logout(callBack);
    }

    public void ExitGame()
    {
        LeitingSDK.getInstance().quit(callBack);
    }

    public void AccountCenter()
    {
        LeitingSDK.getInstance().accountCenter(callBack);
    }

    public void Activate()
    {
        LeitingSDK.getInstance().activate(callBack);
    }

    public void Share(String shareInfo)
    {
        JsonElement jsonElement = new JsonParser().parse(shareInfo);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String manner = jsonObject.get("manner").getAsString();
        String params = jsonObject.get("params").getAsJsonObject().toString();
        // Sends the "params" object, re-serialised to a string, to the "facebook" share channel.
        LeitingSDK.getInstance().share("facebook", params, new Callable<String>() {
            @Override
            public void call(String result) 
            {
                JsonElement jsonElement = new JsonParser().parse(result);
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                String status = jsonObject.get("status").getAsString();
                // Only status "1" counts as success; any other value is reported as failure. Info
                // is empty, so Unity receives "OnShareSuccess%%" or "OnShareFail%%".
                if (status.equals("1"))
                    UnityPlayerActivity.instance.callExternalInterface("OnShareSuccess","");
                else
                    UnityPlayerActivity.instance.callExternalInterface("OnShareFail","");
            }
        });
    }

    public void GooglePayInfo(String shopInfo)
    {
        LeitingSDK.getInstance().getChannelExtInfo("googleplay", shopInfo, new Callable<String>() {
            @Override
            public void call(String shops) {
                // The SDK signals failure with the literal string "fail", and then Unity gets no
                // reply. Anything else is passed on unparsed as the product list.
                if (!shops.equals("fail")) {
                    Log.i(ProfilePictureView.TAG,"LeiTingSDK:" + shops);
                    UnityPlayerActivity.instance.callExternalInterface("OnGetProducts",shops);
                }
            }
        });
    }

    public void ReportEvent(String reportInfo)
    {
        // Parses the same JSON shape as ReportBase and sends it through the same eventReport call.
        JsonElement jsonElement = JsonParser.parseString(reportInfo);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        String plugName = jsonObject.get("plugName").getAsString();
        String eventKey = jsonObject.get("eventKey").getAsString();
        String eventValue = jsonObject.get("eventValue").getAsJsonObject().toString();
        LeitingSDK.getInstance().eventReport(plugName, eventKey, eventValue);
    }

    public String GetMac() {
        String macAddress = "";
        try {
            // Reads the "mac" field from the SDK's device-info JSON. Any exception, such as bad
            // JSON or a missing field, leaves the empty string, so Unity gets "OnMac%%".
            macAddress = new JsonParser().parse(LeitingSDK.getInstance().getDeviceInfo()).getAsJsonObject().get("mac").getAsString();
        } catch (Exception e) {

        }
        return macAddress;
    }
}
