package com.braromex.voicenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Passes a ReceiverIntentService intent to WakefulBroadcastReceiver.startWakefulService for every
 * broadcast, without checking the action.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BootReceiver", "run: run boot receiver ");
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context, ReceiverIntentService.class));
    }

}
