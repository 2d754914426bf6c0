/*
 * Receives the SDK's login, payment, logout and quit results. The first three are forwarded
 * unchanged to Unity through the activity's static instance, with reply keys LoginResult,
 * PayResult and LogoutResult. Quit parses the JSON status and then ends the process. Every method
 * relies on UnityPlayerActivity.instance having been set in onCreate before the SDK calls back.
 */
package com.jalvilia.jiushizhuunity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leiting.sdk.callback.ILeiTingCallback;

public class LeiTingCallBack implements ILeiTingCallback
{
    @Override
    public void loginCallBack(String loginInfo)
    {
        UnityPlayerActivity.instance.callExternalInterface("LoginResult",loginInfo);
    }

    @Override
    public void payCallBack(String payInfo)
    {
        UnityPlayerActivity.instance.callExternalInterface("PayResult",payInfo);
    }

    @Override
    public void loginOutCallBack(String logoutInfo) 
    {
        UnityPlayerActivity.instance.callExternalInterface("LogoutResult", logoutInfo);
    }

    @Override
    public void quitCallBack(String param)
    {
        JsonElement jsonElement = new JsonParser().parse(param);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        // Needs a JSON object with a "status" field; if the field is missing, get returns null and
        // this line throws.
        String status = jsonObject.get("status").getAsString();
        // The game exits whatever the status is
        if(status.equals("1"))
        {
            UnityPlayerActivity.instance.ExitGame();
        }
        else
            UnityPlayerActivity.instance.ExitGame();
    }
}
