/*
 * Hosts the Unity player in a full-screen, keep-awake activity and bridges it to the SDK and to
 * Android services. Unity calls setExternalInterfaces with a key and a string, which dispatches to
 * LeiTingSDKManager or a platform API. Answers go back through callExternalInterface as one
 * "key%%info" message to the GameMain object. SDK callbacks reach the activity through the static
 * instance set in onCreate, so onCreate must run before any of them. Lifecycle, input and result
 * callbacks are forwarded to the UnityPlayer, the SDK, or both.
 */
package com.jalvilia.jiushizhuunity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.leiting.sdk.LeitingSDK;
import com.valnotor.android.ezw.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerActivity extends Activity
{
    protected UnityPlayer mUnityPlayer;
    /**
     * Largest cutout inset in pixels. The insets listener in onCreate updates it, and it is
     * reported on "GetNotchSize".
     */
    private float notchSize = 0.0f;

    private LeiTingSDKManager leiTingSDKManager;

    /**
     * Set in onCreate and read by SDK callbacks and by ExitGame; it stays null until the first
     * onCreate.
     */
    public static UnityPlayerActivity instance = null;

    private String imei  = "";
    private static final String EXP_PATH = "/Android/obb/";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned first so that callbacks raised while the SDK initialises below can already
        // reach this activity.
        instance = this;
        // Must precede setContentView, because Android rejects window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // The notch's depth in pixels, on whichever edge it is; 0 with no cutout.
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
            // Display cutouts exist only from API 28 (P); earlier devices take the null path and
            // report 0. Example: a top cutout of 80 px with the other insets at 0 gives notchSize
            // 80.0.
            DisplayCutout cutout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? insets.getDisplayCutout() : null;
            notchSize = cutout == null ? 0 : Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                    Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
            // Hands the insets back to the view's default handling, so the listener only observes
            // them.
            return v.onApplyWindowInsets(insets);
        });

        // Creating the manager initialises the SDK, so every LeitingSDK.getInstance() call in the
        // lifecycle methods below depends on this line having run.
        leiTingSDKManager = new LeiTingSDKManager(this);

        try
        {
            android.content.pm.ApplicationInfo ai = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Sends "OnDebugMode%%true" or "OnDebugMode%%false"; getBoolean yields false when the
            // DebugMode meta-data entry is absent.
            callExternalInterface("OnDebugMode", ai.metaData.getBoolean("DebugMode") + "");
        } catch (PackageManager.NameNotFoundException e) { }
    }

    /**
     * Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For
     * version 63 that is main.63.com.valnotor.android.ezw.obb. Returns null if storage is
     * unmounted, versionCode is not positive, or the file is missing.
     */
    private String getAPKObbMainFile(Context context,int versionCode) {
        String packageName = context.getPackageName();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File externalPath = Environment.getExternalStorageDirectory();
            File obbFilePath = new File(externalPath.toString()+EXP_PATH+packageName);
            if(obbFilePath.exists()){
                if(versionCode > 0){
                    String fullPath = obbFilePath+File.separator+"main."+versionCode+"."+packageName+".obb";
                    File mainFile = new File(fullPath);
                    if(mainFile.isFile()){
                        Log.e("MainFile",fullPath);
                        return fullPath;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LeitingSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Replaces the stored intent so later getIntent() calls see this one, then lets the SDK
        // handle it.
        setIntent(intent);
        LeitingSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        LeitingSDK.getInstance().onRestart();
    }

    @Override
    protected void onDestroy()
    {
        // Unity is torn down before the activity and the SDK get their destroy calls.
        mUnityPlayer.destroy();
        super.onDestroy();
        LeitingSDK.getInstance().onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
        LeitingSDK.getInstance().onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mUnityPlayer.resume();
        LeitingSDK.getInstance().onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each lifecycle step calls super first, then Unity, then the SDK.
        mUnityPlayer.start();
        LeitingSDK.getInstance().onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        mUnityPlayer.stop();
        LeitingSDK.getInstance().onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        LeitingSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);

        // Only the critical running level is passed on; all other trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
            mUnityPlayer.lowMemory();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LeitingSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events, such as repeated keys or character strings, do not reach
        // onKeyDown or onKeyUp, so they go to Unity here. All other key events take the normal
        // route.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The key and touch handlers return Unity's result, so Unity decides whether each event is
        // consumed.
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Entry point for Unity's requests: key selects the action and info carries its argument. Keys
     * are matched case-sensitively in mixed naming styles, and an unknown key does nothing.
     * Results are sent back asynchronously through callExternalInterface, never returned.
     */
    public void setExternalInterfaces(String key,String info)
    {
        if( key.equals("share"))
        {
            leiTingSDKManager.Share(info);
        }
        else if( key.equals("pay"))
        {
            leiTingSDKManager.Pay(info);
        }
        else if( key.equals("reportBase"))
        {
            leiTingSDKManager.ReportBase(info);
        }
        else if( key.equals("reportEvent"))
        {
            leiTingSDKManager.ReportEvent(info);
        }
        else if( key.equals("login"))
        {
            leiTingSDKManager.Login();
        }
        else if( key.equals("logout"))
        {
            leiTingSDKManager.Logout();
        }
        else if( key.equals("AccountCenter"))
        {
            leiTingSDKManager.AccountCenter();
        }
        else if( key.equals("Activate"))
        {
            leiTingSDKManager.Activate();
        }
        else if( key.equals("PayInfo"))
        {
            leiTingSDKManager.GooglePayInfo(info);
        }
        else if( key.equals("OpenUrl"))
        {
            // If no installed app can view the URI, startActivity throws
            // ActivityNotFoundException, which is not caught here.
            Uri uri = Uri.parse(info);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        else if( key.equals("GetNotchSize"))
        {
            // Sends the float as text, for example "OnGetNotchSize%%80.0". It sends
            // "OnGetNotchSize%%0.0" when there is no cutout or before any insets arrive.
            UnityPlayerActivity.instance.callExternalInterface("OnGetNotchSize", notchSize + "");
        }
        else if( key.equals("getMac"))
        {
            UnityPlayerActivity.instance.callExternalInterface("OnMac", leiTingSDKManager.GetMac());
        }
        else if( key.equals("getAndroidID"))
        {
            // Reads the "android_id" setting through Settings.System. A null result reaches Unity
            // as "OnDeviceID%%null" because of string concatenation.
            UnityPlayerActivity.instance.callExternalInterface("OnDeviceID", Settings.System.getString(this.getContentResolver(), "android_id"));
        }
        else if(key.equals("RebootActivity"))
        {
            Intent intent = new Intent();
            intent.setClass(this,EmptyActivity.class);
            startActivity(intent);
        }
        else if(key.equals("CopyBoard"))
        {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Replaces the current clipboard contents with info as plain text labelled
            // "roleNameClip".
            ClipData cd = ClipData.newPlainText("roleNameClip",info);
            cm.setPrimaryClip(cd);
        }
        else if(key.equals("ExitGame"))
        {
            // Only the confirm button acts: it asks the SDK to quit, and the SDK's quitCallBack
            // then calls ExitGame to end the process. Cancelling or dismissing the dialog leaves
            // the game running.
            DialogInterface.OnClickListener dialogOnClickListener=new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case Dialog.BUTTON_POSITIVE:
                            leiTingSDKManager.ExitGame();
                            break;
                        case Dialog.BUTTON_NEGATIVE:
                            break;
                        default:
                            break;
                    }
                }
            };

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getResources().getString(R.string.tishi));
            alertDialog.setMessage(getResources().getString(R.string.tishiInfo));
            // setButton and setButton2 register the positive and negative buttons, which match
            // BUTTON_POSITIVE and BUTTON_NEGATIVE in the listener.
            alertDialog.setButton(getResources().getString(R.string.ok), dialogOnClickListener);
            alertDialog.setButton2(getResources().getString(R.string.cancel), dialogOnClickListener);
            alertDialog.show();
        }
        else if(key.equals("Comment"))
        {
            // Requests Google Play's in-app review asynchronously. If the request fails nothing is
            // shown, and Unity is not told about either outcome.
            ReviewManager manager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // The review flow is launched on this activity, and its completion is ignored.
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        // Nothing to do once the review flow has finished
                    });
                }
            });
        }
    }

    public void callExternalInterface(String key,String info)
    {
        // Every reply to Unity goes to the GetMobileMessage method on the GameMain object as key,
        // "%%", info. For example, ("PayResult", "{...}") becomes "PayResult%%{...}". None of the
        // keys used here contain "%%", so its first occurrence separates the key from the info.
        UnityPlayer.UnitySendMessage("GameMain", "GetMobileMessage", key + "%%" + info);
    }

    public void ExitGame()
    {
        // Finishes the activity, then kills the process; System.exit(0) runs only if the process
        // survives killProcess.
        UnityPlayerActivity.instance.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
