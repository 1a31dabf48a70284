package com.dorvenor.marathispeech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot: on BOOT_COMPLETED the reminder is scheduled again.
 * GrowHelper enables and disables this receiver.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new ReminderReceiver().setNextNoti(context);
    }
}
