// Stand-in for the Unity engine's player view: it renders nothing, and logs under the tag "Unity"
// each call the game activity makes and each message that Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
    public static Activity currentActivity;

    public UnityPlayer(Activity activity)
    {
        super(activity);
        currentActivity = activity;
        setFocusable(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }

    private void log(String call)
    {
        Log.i("Unity", call);
    }

    public void destroy() { log("destroy"); }
    public void pause() { log("pause"); }
    public void resume() { log("resume"); }
    public void start() { log("start"); }
    public void stop() { log("stop"); }
    public void lowMemory() { log("lowMemory"); }
    public void windowFocusChanged(boolean hasFocus) { log("windowFocusChanged " + hasFocus); }

    public boolean injectEvent(InputEvent event)
    {
        log("injectEvent " + event);
        return true;
    }
}
