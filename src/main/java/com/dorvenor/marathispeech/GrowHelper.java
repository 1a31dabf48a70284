/*
 * Schedules and cancels a wake-up alarm that broadcasts to ReminderReceiver, and switches
 * BootReceiver on or off. Both schedule methods build the same PendingIntent, with the same
 * request code and target, so a new schedule replaces the earlier alarm instead of adding a second
 * one. The manager and intent from the latest call are kept in static fields, so cancelAlarmRTC
 * can cancel that alarm later in the same process.
 */
package com.dorvenor.marathispeech;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

public class GrowHelper {


    /**
     * Request code shared by both schedule methods, which is what makes their PendingIntents
     * match.
     */
    public static int ALARM_TYPE_RTC = 100;
    private static AlarmManager alarmManagerRTC;
    private static PendingIntent alarmIntentRTC;

    /**
     * Repeats roughly once a day from the given local time. month is zero-based as in Calendar, so
     * 0 is January, and seconds and milliseconds keep the current moment's values because set does
     * not change them.
     */
    public static void scheduleRepeatingRTCN(Context context, int year, int month, int date, int h, int m) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(year, month, date, h, m);
        String sDate = "" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR) + "- at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        Log.w("msg", "scheduleRepeatingRTCN " + sDate);
        Log.w("msg", "calendar.getTimeInMillis() " + " " + calendar.getTimeInMillis());
        Intent intent = new Intent(context, ReminderReceiver.class);
        alarmIntentRTC = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Inexact repeating lets the system shift each firing; RTC_WAKEUP wakes the device.
        alarmManagerRTC.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentRTC);
    }

    /**
     * millis is epoch milliseconds. This alarm fires once and does not repeat.
     */
    public static void scheduleOnceRTCN(Context context, long millis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // The calendar only formats millis for the log; the alarm time is millis unchanged.
        calendar.setTimeInMillis(millis);
        String sDate = "" + calendar.get(Calendar.DAY_OF_MONTH) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.YEAR) + "- at " + calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE);
        Log.w("msg", "scheduleRepeatingRTCN " + sDate);
        Log.w("msg", "calendar.getTimeInMillis() " + " " + calendar.getTimeInMillis());
        Intent intent = new Intent(context, ReminderReceiver.class);
        alarmIntentRTC = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Chooses the exact call the platform supports: API 23 and up can fire while the device is
        // idle, API 19 to 22 use setExact, and older versions use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManagerRTC.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntentRTC);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManagerRTC.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntentRTC);
        } else {
            alarmManagerRTC.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntentRTC);
        }
    }


    /**
     * Does nothing unless a schedule method has run in this process, since the static fields start
     * out null.
     */
    public static void cancelAlarmRTC() {
        if (alarmManagerRTC != null) {
            alarmManagerRTC.cancel(alarmIntentRTC);
        }
    }


    public static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * Enables the boot receiver component, and the setting persists; DONT_KILL_APP keeps the
     * running process alive during the change.
     */
    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void disableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
