/*
 * Drives ReminderReceiver through Robolectric's alarm, notification and package shadows. Each test
 * writes a feed and a config into the two stores and calls setNextNoti to schedule the first
 * alarm. It then fires alarms one at a time with fireAlarm and checks several things: whether a
 * notification went out, which app it named, the send index kept in preferences, and that the next
 * alarm falls at the start of the next hour. Packages are installed into the shadow package
 * manager to check that apps already on the device are not advertised.
 */
package com.dorvenor.marathispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.ServerSocket;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

    /**
     * Holds two today_best entries. The tests install the first one, so the notification is
     * expected to name the second.
     */
    private static final String FEED = "{\"apps\":{\"today_best\":["
            + "{\"app_name\":\"Installed App\",\"icon_url\":\"http://ads.example/images/icon1.png\",\"banner_url\":\"http://ads.example/images/banner1.png\",\"pkg_name\":\"com.example.installed\",\"app_desc\":\"Already here\"},"
            + "{\"app_name\":\"New App\",\"icon_url\":\"http://ads.example/images/icon2.png\",\"banner_url\":\"http://ads.example/images/banner2.png\",\"pkg_name\":\"com.example.newapp\",\"app_desc\":\"Try it\"}]}}";

    private final Application context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    /**
     * Returns the current hour plus add, wrapped into 0 to 23. hour(0) makes the current hour due,
     * while hour(1) and hour(2) keep it out of the rollout. For example, at 23:00, hour(1) gives
     * "0".
     */
    private static String hour(int add) {
        return "" + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + add) % 24;
    }

    private void install(String packageName) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(installed);
    }

    private void store(String rollout, int totalInDay) {
        store(FEED, rollout, totalInDay);
    }

    private void store(String feed, String rollout, int totalInDay) {
        new DatabaseHandler(context).saveData(feed);
        // Every config value is written as a string, total_in_day included, while time_rollout is
        // the caller's raw JSON array.
        new DefaultConfigDatabaseHandler(context).saveData("{\"is_service_enabled\":\"true\",\"total_in_day\":\""
                + totalInDay + "\",\"time_rollout\":" + rollout + "}");
    }

    /**
     * Fires the scheduled alarm, waits up to 10 s for the receiver to schedule the next one (its
     * last step, on its own thread when it notifies), and answers whether a notification went out.
     */
    private boolean fireAlarm() throws InterruptedException {
        // Clearing the notifications first means the return value reflects only this firing.
        manager.cancelAll();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(alarm);
        // The fired alarm is cancelled, so any scheduled alarm the loop then sees must be one the
        // receiver set afterwards.
        context.getSystemService(AlarmManager.class).cancel(alarm.operation);
        for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("the receiver did not finish", alarms.peekNextScheduledAlarm());
        return notifications.size() > 0;
    }

    private int lastSendIndex() {
        return new ReminderReceiver().getSharedPreferencesData(context, "LastSendIndex", -1);
    }

    private void assertNextHourScheduled() {
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(ReminderReceiver.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.HOUR, 1);
        expected.set(Calendar.MINUTE, 0);
        // Compared in whole minutes, so the seconds and milliseconds of the trigger time do not
        // matter.
        assertEquals(expected.getTimeInMillis() / 60000, next.triggerAtTime / 60000);
    }

    @Test
    public void firstAlarmNotifiesOfANotInstalledAppAndSchedulesTheNextHour() throws Exception {
        install("com.example.installed");
        store("[\"9\",\"13\",\"20\"]", 3);
        new ReminderReceiver().setNextNoti(context);

        assertEquals(true, fireAlarm());
        Notification notification = notifications.getAllNotifications().get(0);
        View view = notification.contentView.apply(context, new FrameLayout(context));
        assertEquals("New App", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        assertEquals("Try it", ((TextView) view.findViewById(R.id.app_desc_text)).getText().toString());
        // The sound must be this package's resource URI for that id. The next line checks that the
        // id names the raw notification_tone resource.
        assertEquals(Uri.parse("android.resource://com.dorvenor.marathispeech/2131165187"), notification.sound);
        assertEquals("raw/notification_tone", context.getResources().getResourceName(2131165187).split(":")[1]);
        assertNextHourScheduled();
    }

    @Test
    public void alarmWhenEveryAdvertisedAppIsInstalledNotifiesNothing() throws Exception {
        install("com.example.installed");
        install("com.example.newapp");
        store("[\"9\",\"13\",\"20\"]", 3);
        new ReminderReceiver().setNextNoti(context);

        assertEquals(false, fireAlarm());
        assertNextHourScheduled();
    }

    @Test
    public void slowImageDownloadsLeaveTheMainThreadFree() throws Exception {
        // A server socket whose connections are never accepted keeps the image downloads waiting.
        // The alarm's main-thread work must still finish within 5 s.
        ServerSocket stalled = new ServerSocket(0);
        String url = "http://localhost:" + stalled.getLocalPort() + "/";
        store(FEED.replace("http://ads.example/", url), "[\"9\",\"13\",\"20\"]", 3);
        new ReminderReceiver().setNextNoti(context);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        long start = System.nanoTime();
        alarms.fireAlarm(alarm);
        context.getSystemService(AlarmManager.class).cancel(alarm.operation);
        shadowOf(Looper.getMainLooper()).idle();
        long seconds = (System.nanoTime() - start) / 1000000000L;
        // Closing the socket ends the stalled connections. One notification is still expected, and
        // the loop waits up to 10 s for the next alarm.
        stalled.close();
        assertEquals(true, seconds < 5);
        for (int i = 0; i < 200 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, notifications.size());
        assertNextHourScheduled();
    }

    @Test
    public void alarmAtAnHourNotDueOnlySchedulesTheNextOne() throws Exception {
        store("[\"" + hour(1) + "\",\"" + hour(2) + "\"]", 3);
        // With isFristNoti set to "0", the alarm is not treated as the first one. The rollout
        // hours, neither of which is the current hour, are then expected to block the
        // notification.
        new ReminderReceiver().SaveData(context, "isFristNoti", "0");
        new ReminderReceiver().setNextNoti(context);

        assertEquals(false, fireAlarm());
        assertNextHourScheduled();
    }

    @Test
    public void indexTurnsThroughTheRolloutAndADayStopsAtItsTotal() throws Exception {
        // Both rollout entries are the current hour and the daily total is 3. Sends are expected
        // at index 0, then 1, then 0 again, and the fourth firing that day sends nothing because
        // three have gone out.
        store("[\"" + hour(0) + "\",\"" + hour(0) + "\"]", 3);
        new ReminderReceiver().setNextNoti(context);

        assertEquals(true, fireAlarm());
        assertEquals(0, lastSendIndex());
        assertEquals(true, fireAlarm());
        assertEquals(1, lastSendIndex());
        assertEquals(true, fireAlarm());
        assertEquals(0, lastSendIndex());
        assertEquals(false, fireAlarm());
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void bootSchedulesTheReminderAgain() {
        // The boot receiver is switched on through GrowHelper first. The boot broadcast alone must
        // then schedule the next-hour alarm.
        GrowHelper.enableBootReceiver(context);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNextHourScheduled();
    }
}
