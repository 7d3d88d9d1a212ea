/*
 * Stand-in for GCMBroadcastReceiver of the GCM client library (com.google.android.gcm), which no
 * registry serves. Declared in the manifest for the RECEIVE and REGISTRATION broadcasts; hands each
 * one to the app's GCMIntentService (the package name + ".GCMIntentService").
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
