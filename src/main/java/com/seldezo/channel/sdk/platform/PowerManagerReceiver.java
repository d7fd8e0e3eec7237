/*
 * Broadcast receiver that passes every intent it receives to the PowerEventHandler instance for
 * the receiving context.
 */
package com.seldezo.channel.sdk.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import power.PowerEventHandler;

public final class PowerManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerEventHandler.getInstance(context).handleIntent(intent);
    }
}
