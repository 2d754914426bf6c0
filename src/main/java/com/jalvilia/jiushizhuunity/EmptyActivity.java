package com.jalvilia.jiushizhuunity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Restarts the game: finishes the running UnityPlayerActivity, starts it anew, and finishes itself.
 */
public class EmptyActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayerActivity.instance.finish();
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }
}
