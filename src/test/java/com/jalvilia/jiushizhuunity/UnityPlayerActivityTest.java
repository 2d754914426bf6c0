/*
 * Drives UnityPlayerActivity under Robolectric and checks its effects through the logs that the
 * Unity and LeiTing stubs write, read back per tag from ShadowLog. Each test gets a freshly set-up
 * activity from start(). call() clears the log, passes one key and info to setExternalInterfaces,
 * and returns only what reached Unity's GameMain.GetMobileMessage, in the form "Name%%payload".
 * Other tests inspect started activities and services, the clipboard, dialogs and lifecycle logs
 * directly.
 */
package com.jalvilia.jiushizhuunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Insets;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.leiting.sdk.LeitingSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.security.Permission;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest
{
    /**
     * Kept so that tests can push the same activity through later lifecycle steps, such as pause,
     * stop and destroy, after setup.
     */
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void start()
    {
        // setup() runs create, start, post-create, resume and visible, so startup output such as
        // initSDK and OnDebugMode is already logged; tests that count later output clear ShadowLog
        // first.
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /**
     * ShadowLog keeps entries until cleared, so this returns every message for the tag since the
     * last clear, in logging order.
     */
    private static List<String> log(String tag)
    {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What Unity got through GetMobileMessage. */
    private static List<String> unity()
    {
        // The prefix "GameMain.GetMobileMessage: " is 27 characters (8 + 1 + 16 + 2), so
        // substring(27) turns "GameMain.GetMobileMessage: OnDebugMode%%false" into
        // "OnDebugMode%%false".
        return log("Unity").stream().filter(m -> m.startsWith("GameMain.GetMobileMessage: "))
                .map(m -> m.substring(27)).collect(Collectors.toList());
    }

    private List<String> call(String key, String info)
    {
        // Clearing first keeps the startup OnDebugMode message, and any earlier call's output, out
        // of the returned list.
        ShadowLog.clear();
        activity.setExternalInterfaces(key, info);
        return unity();
    }

    @Test
    public void startSetsPlayerInitialisesSdkAndSendsDebugMode()
    {
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player.isFocused());
        // The callback is logged by its default toString, "class@hash", so only the prefix can be
        // compared.
        assertTrue(log("LeitingSDK").get(0).startsWith("initSDK com.jalvilia.jiushizhuunity.LeiTingCallBack@"));
        // No clear has happened yet, so the debug-mode flag must be the only message Unity
        // received during startup.
        assertEquals(List.of("OnDebugMode%%false"), unity());
    }

    @Test
    public void lifecycleReachesPlayerAndSdk()
    {
        // restart() runs onRestart then onStart, so the player sees a second "start", while
        // onRestart itself is expected only on the SDK side.
        controller.pause().stop().restart().newIntent(new Intent("next"))
                .configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onActivityResult(7, 1, null);
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        controller.destroy();
        // GetMobileMessage lines are dropped so that only the player's own lifecycle calls are
        // compared.
        assertEquals(List.of("start", "resume", "pause", "stop", "start", "destroy"), log("Unity").stream()
                .filter(m -> !m.startsWith("GameMain")).collect(Collectors.toList()));
        // Only the first word of each entry is kept, which drops arguments such as request codes
        // and intents.
        List<String> sdk = log("LeitingSDK").stream().map(m -> m.split(" ")[0]).collect(Collectors.toList());
        // subList(1, ...) skips the initSDK entry written during setup.
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onNewIntent",
                "onConfigurationChanged", "onActivityResult", "onRequestPermissionsResult", "onDestroy"),
                sdk.subList(1, sdk.size()));
    }

    @Test
    public void memoryAndFocusReachPlayer()
    {
        ShadowLog.clear();
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        activity.onWindowFocusChanged(false);
        // Two lowMemory entries from three memory calls: onLowMemory and
        // TRIM_MEMORY_RUNNING_CRITICAL each give one, while RUNNING_LOW gives none.
        assertEquals(List.of("lowMemory", "lowMemory", "windowFocusChanged false"), log("Unity"));
    }

    @Test
    public void inputIsInjected()
    {
        ShadowLog.clear();
        // The stub's injectEvent always returns true, so each dispatch reporting true shows the
        // event went to the player.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // This constructor builds an ACTION_MULTIPLE key event carrying the characters "ab".
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(0, "ab", 0, 0)));
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertTrue(activity.onTouchEvent(touch));
        assertTrue(activity.onGenericMotionEvent(touch));
        // Five events in all: key down, key up, the character event, and the same touch through
        // onTouchEvent and onGenericMotionEvent.
        assertEquals(5, log("Unity").stream().filter(m -> m.startsWith("injectEvent")).count());
    }

    @Test
    public void loginLogoutAndPayRelaySdkAnswers()
    {
        // The stub answers login and pay with status "0" and logout with status "1"; each answer
        // is forwarded unchanged in its result message.
        assertEquals(List.of("LoginResult%%{\"status\":\"0\"}"), call("login", ""));
        assertEquals(List.of("LogoutResult%%{\"status\":\"1\"}"), call("logout", ""));
        assertEquals(List.of("PayResult%%{\"status\":\"0\"}"), call("pay", "order-1"));
        // call() cleared the log before pay, so the pay line is the first entry.
        assertEquals("pay order-1", log("LeitingSDK").get(0));
    }

    @Test
    public void payInfoSendsProductsUnlessFail()
    {
        // With the stub's default answer "fail", no OnGetProducts message is sent; the SDK is
        // still asked for the "googleplay" channel with the info as given.
        assertEquals(List.of(), call("PayInfo", "shop"));
        assertEquals("getChannelExtInfo googleplay shop", log("LeitingSDK").get(0));
        // Any other answer is forwarded verbatim as the product list.
        LeitingSDK.getInstance().channelAnswer = "[\"gem\"]";
        assertEquals(List.of("OnGetProducts%%[\"gem\"]"), call("PayInfo", "shop"));
    }

    @Test
    public void shareSucceedsOnlyOnStatusOne()
    {
        // Manner "link" is expected to go to the "facebook" channel, with the params object passed
        // on as a JSON string.
        String info = "{\"manner\":\"link\",\"params\":{\"a\":1}}";
        // The stub's default status "0" yields OnShareFail with an empty payload; only status "1"
        // yields OnShareSuccess.
        assertEquals(List.of("OnShareFail%%"), call("share", info));
        assertEquals("share facebook {\"a\":1}", log("LeitingSDK").get(0));
        LeitingSDK.getInstance().shareAnswer = "{\"status\":\"1\"}";
        assertEquals(List.of("OnShareSuccess%%"), call("share", info));
    }

    @Test
    public void reportsAccountCenterAndActivateReachSdk()
    {
        ShadowLog.clear();
        String info = "{\"plugName\":\"p\",\"eventKey\":\"k\",\"eventValue\":{\"v\":2}}";
        activity.setExternalInterfaces("reportBase", info);
        activity.setExternalInterfaces("reportEvent", info);
        activity.setExternalInterfaces("AccountCenter", "");
        activity.setExternalInterfaces("Activate", "");
        List<String> sdk = log("LeitingSDK");
        // reportBase and reportEvent are expected to give identical eventReport calls, with
        // eventValue re-serialised as JSON text.
        assertEquals(List.of("eventReport p k {\"v\":2}", "eventReport p k {\"v\":2}"), sdk.subList(0, 2));
        assertTrue(sdk.get(2).startsWith("accountCenter com.jalvilia.jiushizhuunity.LeiTingCallBack@"));
        assertTrue(sdk.get(3).startsWith("activate com.jalvilia.jiushizhuunity.LeiTingCallBack@"));
    }

    @Test
    public void openUrlStartsView()
    {
        activity.setExternalInterfaces("OpenUrl", "https://example.com/a");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void notchSizeComesFromCutout()
    {
        // Insets.of takes left, top, right and bottom, so the only non-zero safe inset here is the
        // right one, 64, which arrives as the float text "64.0".
        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 0, 64, 0), null, null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals(List.of("OnGetNotchSize%%64.0"), call("GetNotchSize", ""));
        // Insets without a cutout must report 0.0 rather than fail or keep the earlier 64.
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(List.of("OnGetNotchSize%%0.0"), call("GetNotchSize", ""));
    }

    @Test
    public void macComesFromDeviceInfoOrIsEmpty()
    {
        // Robolectric's default WifiInfo reports 02:00:00:00:00:00, which the stub's getDeviceInfo
        // returns under "mac".
        assertEquals(List.of("OnMac%%02:00:00:00:00:00"), call("getMac", ""));
        WifiInfo none = ShadowWifiInfo.newInstance();
        shadowOf(none).setMacAddress(null);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(none);
        // A null MAC must give an empty payload, not the text "null".
        assertEquals(List.of("OnMac%%"), call("getMac", ""));
    }

    @Test
    public void androidIdIsSent()
    {
        Settings.System.putString(activity.getContentResolver(), "android_id", "a1b2");
        assertEquals(List.of("OnDeviceID%%a1b2"), call("getAndroidID", ""));
    }

    @Test
    public void rebootRestartsGameActivity()
    {
        // The reboot key only starts EmptyActivity; the actual restart happens in that activity's
        // onCreate.
        activity.setExternalInterfaces("RebootActivity", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), intent.getComponent().getClassName());
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, intent).create().get();
        // Creating EmptyActivity must finish this game activity through
        // UnityPlayerActivity.instance, start a new game activity, and finish itself.
        assertTrue(activity.isFinishing());
        assertTrue(empty.isFinishing());
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyBoardHoldsText()
    {
        activity.setExternalInterfaces("CopyBoard", "Hero");
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("roleNameClip", clip.getDescription().getLabel());
        assertEquals("Hero", clip.getItemAt(0).getText());
    }

    /**
     * Shows the exit dialog and checks its message; the caller then presses one of its buttons.
     */
    private AlertDialog exitDialog()
    {
        activity.setExternalInterfaces("ExitGame", "");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the game?", shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void exitGameCancelOnlyClosesDialog()
    {
        AlertDialog dialog = exitDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dismissal that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitGameOkQuitsAndExits()
    {
        AlertDialog dialog = exitDialog();
        int[] status = {-1};
        // The security manager records the exit code and throws, so System.exit cannot stop the
        // test JVM; checkPermission does nothing so that the manager can be removed again
        // afterwards.
        System.setSecurityManager(new SecurityManager()
        {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int code) { status[0] = code; throw new SecurityException("exit"); }
        });
        try
        {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        catch (SecurityException expected) { }
        finally
        {
            // Removed in finally so that later tests run without the exit trap even if the click
            // throws something else.
            System.setSecurityManager(null);
        }
        // The status stays -1 if no exit is attempted, so 0 proves exit(0) was called.
        assertEquals(0, status[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentRequestsReview() throws InterruptedException
    {
        activity.setExternalInterfaces("Comment", "");
        // Play Core binds to the Play Store's review service from its own thread.
        Intent bind = null;
        // The loop polls for up to 500 × 10 ms = 5 s; if no bind arrives, bind stays null and the
        // test fails at the assertion.
        for (int i = 0; bind == null && i < 500; i++)
        {
            Thread.sleep(10);
            bind = shadowOf(activity.getApplication()).getNextStartedService();
        }
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", bind.getAction());
    }

    @Test
    public void unknownOrMiscasedKeyDoesNothing()
    {
        ShadowLog.clear();
        // "Login" differs from "login" only in case, so keys are matched case-sensitively; neither
        // key may log anything or start an activity.
        activity.setExternalInterfaces("Login", "");
        activity.setExternalInterfaces("nothing", "x");
        assertTrue(ShadowLog.getLogs().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
