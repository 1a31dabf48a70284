/*
 * Runs the splash screen against AdServer, which is started once for the class. One test checks
 * the hand-off to HomeActivity after the delay. The other checks that both downloads stored
 * exactly the served files, trimmed, and that the reminder alarm targets ReminderReceiver.
 */
package com.dorvenor.marathispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AdServer.start();
    }

    @AfterClass
    public static void stopServer() {
        AdServer.stop();
    }

    @Test
    public void launcherShowsSplashThenHome() {
        Context context = RuntimeEnvironment.getApplication();
        // The activity is built with the package's launch intent, the same intent Android uses to
        // start the app.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        // Three seconds of looper time pass the 2 s delay, so by now the splash has started home
        // and finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashStoresFeedAndConfigAndSchedulesTheReminder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The stored text must equal the served file trimmed, since the task trims the response
        // before saving. The loop polls up to 100 times at 100 ms because the download runs off
        // the main thread.
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/files/www/serverdata/getconfigdata.php"))).trim();
        for (int i = 0; i < 100 && !config.equals(new DefaultConfigDatabaseHandler(context).getAllContacts().get(0)); i++) {
            Thread.sleep(100);
        }
        assertEquals(config, new DefaultConfigDatabaseHandler(context).getAllContacts().get(0));
        String feed = new String(Files.readAllBytes(Paths.get("stubs/server/files/www/serverdata/getnotificationdata.php"))).trim();
        // The feed is checked only after the config wait, with no polling loop of its own.
        assertEquals(feed, new DatabaseHandler(context).getAllContacts().get(0));
        // peekNextScheduledAlarm must find the alarm that setNextNoti set in onCreate, and it must
        // point at ReminderReceiver.
        ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(ReminderReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
