/*
 * Generic SDK callback that just logs each received value under the tag "reportEvent".
 */
package com.jalvilia.jiushizhuunity;

import android.util.Log;

public class Callable<T> implements com.leiting.sdk.callback.Callable<T> {
    @Override
    public void call(T value) {
        Log.i("reportEvent", value.toString());
    }
}
