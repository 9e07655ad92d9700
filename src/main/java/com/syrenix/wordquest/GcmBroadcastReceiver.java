package com.syrenix.wordquest;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

// Hands each GCM message to GcmIntentService under a wake lock.
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setClass(context, GcmIntentService.class));
    }
}
