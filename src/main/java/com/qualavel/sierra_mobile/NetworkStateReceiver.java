package com.qualavel.sierra_mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * MainMenu registers this in onResume for "com.qualavel.sierra_mobile.Module" and unregisters it
 * in onPause. Nothing sends that broadcast, so onReceive does nothing.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
