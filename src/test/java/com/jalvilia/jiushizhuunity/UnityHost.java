package com.jalvilia.jiushizhuunity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app: Android launches UnityPlayerActivity, then the Unity game calls
 * setExternalInterfaces once per line of the file named by -Dcalls ("key info").
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
    @Test
    public void run() throws Exception
    {
        ShadowLog.stream = System.out;
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt"))))
        {
            String[] call = line.split(" ", 2);
            activity.setExternalInterfaces(call[0], call.length > 1 ? call[1] : "");
        }
    }
}
