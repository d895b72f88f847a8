package com.braromex.voicenotes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import b.o.a.a_2;

/**
 * Passes a ReceiverIntentService intent to a_2.a for every broadcast, without checking the action.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("BootReceiver", "run: run boot receiver ");
        a_2.a(context, new Intent(context, ReceiverIntentService.class));
    }

}
