/*
 * Decides on each alarm whether to post a promotional notification for an app that is not yet
 * installed, and otherwise reschedules itself for the next hour. onReceive lets a notification
 * through on the first run or when isTimeToNoti approves the current hour, then hands the work to
 * DisplayNotification on a new thread. That thread picks an ad from the stored JSON, downloads its
 * icon and banner with Picasso, fills custom RemoteViews and posts them. It then advances the
 * daily counter and rollout index and schedules the next alarm. Every flag, counter and index is
 * kept in the SharedPreferences file named by AdData.MY_PREFS_NAME.
 */
package com.dorvenor.marathispeech;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so nothing survives between alarms except what is written to
 * SharedPreferences and read from the two database handlers.
 */
public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.w("msg", "ReminderReceiver onReceive ");

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("hh:mm dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        // The flag defaults to "1", so the first alarm after install shows a notification whatever
        // the hour; makeNotification later stores "0". matches takes a regex, but these literals
        // have no special characters.
        if (GetData(context, "isFristNoti", "1").matches("1") || isTimeToNoti(context)) {
            Log.w("msg", "ReminderReceiver onReceive True");
            appendLog(formattedDate + " True");
            // The application context goes to the thread, which keeps running after onReceive has
            // returned.
            Context appContext = context.getApplicationContext();
            // Off the main thread, as the notification waits for its image downloads.
            new Thread(new DisplayNotification(appContext)).start();
        } else {
            appendLog(formattedDate + " False");
            Log.w("msg", "ReminderReceiver onReceive False");
            // Only the false branch schedules here; on the true branch the thread schedules the
            // next alarm after posting.
            setNextNoti(context);
        }
    }

    /**
     * Appends one line, creating the file first if it is absent. IO errors are printed and
     * swallowed, so logging never interrupts the caller.
     */
    public void appendLog(String text) {
        File logFile = new File("sdcard/log.file");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // true opens the file in append mode
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the package manager knows the package; only NameNotFoundException is caught.
     */
    private boolean appInstalledOrNot(Context con, String uri) {
        PackageManager pm = con.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * True only when three checks pass: the current hour (0-23, no leading zero) is in the rollout
     * list, the entry at the stored LastSendIndex equals that hour, and today's count is below
     * total_in_day. Example with the default ["9","13","20"], index 1, time 13:xx, 0 sent: "13" is
     * found, get(1) is "13", 0 < 1, so true.
     */
    public boolean isTimeToNoti(Context context) {
        boolean isTime = false;
        Calendar calendar = Calendar.getInstance();
        String hourNow = "" + calendar.get(Calendar.HOUR_OF_DAY);
        DefaultConfigDatabaseHandler config = new DefaultConfigDatabaseHandler(context);
        // Only the first stored config row is used; its string form is parsed as JSON.
        Log.w("msg", "data config -" + config.getAllContacts().get(0));
        String result = "" + config.getAllContacts().get(0);
        ConfigModel model = getConfigModel(result);
        ArrayList<String> timeRollout = model.getTimeRollout();

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String today = df.format(calendar.getTime());
        // The date is part of the key, so each new day starts from the default 0 without any reset
        // step.
        int sentToday = getSharedPreferencesData(context, "totalSentToday" + today, 0);

        int lastSendIndex = getSharedPreferencesData(context, "LastSendIndex", 0);
        appendLog("last index + " + lastSendIndex);

        if (timeRollout.indexOf(hourNow) != -1) {
            // The hour string holds only digits, so this regex match acts as an equality test.
            if (timeRollout.get(lastSendIndex).matches(hourNow)) {
                if (sentToday < model.getTotalInDay()) {
                    isTime = true;
                }
            }
        }

        return isTime;
    }

    /**
     * Targets the top of the next hour: add one hour, then zero the minutes, e.g. 14:37 becomes
     * 15:00; seconds and milliseconds keep their current values.
     */
    public void setNextNoti(Context con) {
        Calendar firstCalendar = Calendar.getInstance(TimeZone.getDefault());
        firstCalendar.add(Calendar.HOUR, 1);
        firstCalendar.set(Calendar.MINUTE, 0);
        GrowHelper.scheduleOnceRTCN(con, firstCalendar.getTimeInMillis());
        GrowHelper.enableBootReceiver(con);
    }

    /**
     * The string and int helpers below all use the same preference file; apply writes
     * asynchronously.
     */
    public void SaveData(Context con, String title, String val) {
        SharedPreferences.Editor editor = con.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(title, val);
        editor.apply();
    }

    public String GetData(Context con, String title, String diff) {
        SharedPreferences prefs = con.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE);
        String this_val = prefs.getString(title, diff);
        return this_val;
    }

    public int getSharedPreferencesData(Context context, String key, int defaultData) {
        SharedPreferences prefs = context.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE);
        int this_time = prefs.getInt(key, defaultData);
        return this_time;
    }

    public void setSharedPreferencesData(Context context, String key, int val) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, val);
        editor.apply();
    }

    /**
     * Returns the hour at the stored nextNTime position and saves the next position, wrapping
     * after the last entry; with three hours the positions run 0, 1, 2, 0.
     */
    public int getSmartTime(Context con, ConfigModel model) {
        ArrayList<String> timeRollout = model.getTimeRollout();
        int nextIndex = getSharedPreferencesData(con, "nextNTime", 0);
        if (nextIndex + 1 < timeRollout.size()) {
            setSharedPreferencesData(con, "nextNTime", nextIndex + 1);
        } else {
            setSharedPreferencesData(con, "nextNTime", 0);
        }
        return Integer.parseInt(timeRollout.get(nextIndex));
    }

    /**
     * is_service_enabled counts as true only when its text is exactly "true"; total_in_day must
     * parse as an int; each time_rollout element is kept as a string. Any failure, including a
     * missing key or a non-numeric total, returns the default model instead of throwing.
     */
    public ConfigModel getConfigModel(String result) {
        ArrayList<String> time_rollout = new ArrayList<>();
        ConfigModel model;
        try {
            JSONObject mainResult = new JSONObject(result);
            boolean isEnabled = false;
            if (mainResult.get("is_service_enabled").toString().matches("true")) {
                isEnabled = true;
            }

            int total = Integer.parseInt(mainResult.get("total_in_day").toString());
            JSONArray arr = new JSONArray(mainResult.get("time_rollout").toString());
            for (int i = 0; i < arr.length(); i++) {
                time_rollout.add("" + arr.get(i).toString());
            }
            model = new ConfigModel(isEnabled, total, time_rollout);
        } catch (JSONException e) {
            model = getDefaultConfigModel();
        } catch (Exception e) {
            model = getDefaultConfigModel();
        }
        return model;
    }

    /**
     * Fallback config: enabled, one notification per day, candidate hours 9, 13 and 20.
     */
    public ConfigModel getDefaultConfigModel() {
        ArrayList<String> time_rollout = new ArrayList<>();
        time_rollout.add("9");
        time_rollout.add("13");
        time_rollout.add("20");
        return new ConfigModel(true, 1, time_rollout);
    }

    /**
     * Milliseconds for the given number of days from now at hour hor, minute 0; seconds and
     * milliseconds keep their current values.
     */
    public long getNextDay(int day, int hor) {
        long mill;
        Calendar firstCalendar = Calendar.getInstance(TimeZone.getDefault());
        firstCalendar.add(Calendar.DAY_OF_MONTH, day);
        firstCalendar.set(Calendar.HOUR_OF_DAY, hor);
        firstCalendar.set(Calendar.MINUTE, 0);
        mill = firstCalendar.getTimeInMillis();
        return mill;
    }

    /**
     * Expects an object of groups, each an object of arrays of app entries, and flattens all of
     * them into one list. Repeated app names are dropped, then a random entry that is not
     * installed is chosen. Returns null for empty input, when nothing was parsed, or when every
     * candidate is installed.
     */
    public AdModel getDataFromDatabase(Context con, String result) {
        AdModel model;
        if (result.length() != 0) {
            ArrayList<AdModel> allData = new ArrayList<>();
            try {
                Random random = new Random();
                JSONObject mainResultTabs = new JSONObject(result);
                // A parse error midway ends the loops, but entries already added are still used
                // below.
                for (int kk = 0; kk < mainResultTabs.length(); kk++) {
                    JSONObject mainObj = new JSONObject(mainResultTabs.get(mainResultTabs.names().getString(kk)).toString());
                    for (int i = 0; i < mainObj.length(); i++) {
                        JSONArray apps = mainObj.getJSONArray(mainObj.names().getString(i));
                        for (int j = 0; j < apps.length(); j++) {
                            JSONObject obj = new JSONObject(apps.get(j).toString());
                            // A missing field throws JSONException and stops the scan; the last
                            // four constructor arguments are always empty.
                            allData.add(new AdModel(obj.getString("app_name"), obj.getString("icon_url"),
                                    obj.getString("banner_url"), obj.getString("pkg_name"),
                                    obj.getString("app_desc"), "", "", "", ""));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (allData.size() > 0) {
                allData = removeDuplicateEntry(allData);
                int random = getRandom(con, allData);
                model = random != -1 ? allData.get(random) : null;
            } else {
                model = null;
            }
        } else {
            model = null;
        }
        return model;
    }

    /**
     * Keeps the first entry for each app name in list order and drops later ones with an equal
     * name.
     */
    public ArrayList<AdModel> removeDuplicateEntry(ArrayList<AdModel> ads) {
        ArrayList<AdModel> data = new ArrayList<>();
        ArrayList<String> addedAppNames = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            if (!addedAppNames.contains(ads.get(i).getAppName())) {
                addedAppNames.add("" + ads.get(i).getAppName());
                data.add(ads.get(i));
            }
        }
        return data;
    }

    public void buildLocalNotification(Context context, PendingIntent pendingIntent) {
        // Only the first stored row of the ads table is read; no notification is posted when no
        // candidate is found.
        DatabaseHandler db = new DatabaseHandler(context);
        Log.w("msg", "data from storage -" + db.getAllContacts().get(0));
        String result = "" + db.getAllContacts().get(0);
        AdModel model = getDataFromDatabase(context, result);
        if (model != null) {
            getNotification(model.getAppName(), model.getAppDesc(), model.getAppBanner(),
                    model.getAppIconUrl(), model.getAppPkg(), context);
        }
    }

    public int getSmallIcon(){
        // max - min + 1 equals the array length, so nextInt covers every index from 0 to 11 with
        // equal chance.
        int[] arr = { R.drawable.gift_small_1,R.drawable.gift_small_2,R.drawable.gift_small_3,R.drawable.gift_small_4,R.drawable.gift_small_5,R.drawable.gift_small_6,R.drawable.gift_small_7,R.drawable.gift_small_8,R.drawable.gift_small_9,R.drawable.gift_small_10,R.drawable.gift_small_11,R.drawable.gift_small_12};
        int max = arr.length - 1;
        int min = 0;
        Random n = new Random();
        int random = n.nextInt(max - min +1) + min;
        return arr[random];
    }

    public int getLargeIcon(){
        // Same uniform pick as getSmallIcon, over six drawables.
        int[] arr = { R.drawable.gift_1,R.drawable.gift_2,R.drawable.gift_3,R.drawable.gift_4,R.drawable.gift_5,R.drawable.gift_6};
        int max = arr.length - 1;
        int min = 0;
        Random n = new Random();
        int random = n.nextInt(max - min +1) + min;
        return arr[random];
    }

    /**
     * Runs synchronously and blocks its thread on two image downloads, which is why
     * DisplayNotification calls it off the main thread. A tap opens the market URI for pkg.
     */
    public void getNotification(final String title, final String content, final String banner_url,
                                final String icon, String pkg, final Context context) {

        Bitmap remote_picture = null;
        final int large_icon = getLargeIcon();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        final Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        builder.setSmallIcon(getSmallIcon());
        builder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away; autoCancel still removes it when
        // tapped.
        builder.setOngoing(true);
        builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_tone));
        builder.setPriority(Notification.PRIORITY_MAX);
        // Built before the custom views exist; they are assigned to this object's view fields
        // further down.
        Notification notification = builder.build();
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.bind_small_layout);
        contentView.setTextViewText(R.id.app_name, title);
        contentView.setTextViewText(R.id.app_desc_text, content);

        // Chosen once, so the collapsed and expanded layouts show the same rating, size and
        // download strings.
        String rate = getRandomRate();
        String size = getRandomSize();
        String download = getRandomDownload();
        contentView.setTextViewText(R.id.app_rating, rate);
        contentView.setTextViewText(R.id.app_size, size);
        contentView.setTextViewText(R.id.app_total_download, download);

        Bitmap contactPic = null;
        try {
            // execute().get() waits for the background download, making the AsyncTask a blocking
            // call. An IOException returns null, and every other failure is swallowed, so
            // contactPic then stays null.
            contactPic = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Picasso.with(context)
                                .load(icon)
                                .resize(200, 200)
                                .placeholder(large_icon)
                                .error(large_icon)
                                .get();
                    } catch (IOException e) {

                    }
                    return bitmap;
                }
            }.execute().get();


        } catch (InterruptedException | ExecutionException e) {

        }catch (Exception e) {

        }
        if (contactPic != null) {
            contentView.setImageViewBitmap(R.id.app_icon, contactPic);
        } else {
            // Without a downloaded icon, the randomly chosen large gift drawable is shown instead.
            contentView.setImageViewBitmap(R.id.app_icon, BitmapFactory.decodeResource(context.getResources(), large_icon));
        }

        try {
            // The banner is cropped to fill 720x500. Unlike the icon, a failed banner leaves the
            // card image unset rather than using a drawable.
            remote_picture = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = Picasso.with(context)
                                .load(banner_url)
                                .resize(720, 500).centerCrop()
                                .placeholder(large_icon)
                                .error(large_icon)
                                .get();
                    } catch (IOException e) {
                    }
                    return bitmap;
                }
            }.execute().get();


        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        }
        if (remote_picture != null) {
            contentView.setImageViewBitmap(R.id.card_image, remote_picture);
        }
        notification.contentView = contentView;
        // The expanded layout is attached only from API 16 upward, the level that introduced
        // bigContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.bind_large_layout);
            expandedView.setTextViewText(R.id.app_name, title);
            if (contactPic != null) {
                expandedView.setImageViewBitmap(R.id.app_icon, contactPic);
            } else {
                expandedView.setImageViewBitmap(R.id.app_icon, BitmapFactory.decodeResource(context.getResources(), large_icon));
            }
            if (remote_picture != null) {
                expandedView.setImageViewBitmap(R.id.card_image, remote_picture);
            }
            expandedView.setTextViewText(R.id.app_desc_text, content);
            expandedView.setTextViewText(R.id.app_rating, rate);
            expandedView.setTextViewText(R.id.app_size, size);
            expandedView.setTextViewText(R.id.app_total_download, download);
            notification.bigContentView = expandedView;
        }

        Log.w("msg", "NotificationManager notify");
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is always 0, so each new post replaces the previous one.
        nm.notify(0, notification);
    }

    /**
     * Starts at a random index and walks forward circularly until it finds an app that is not
     * installed; the list must not be empty. Example: size 3, start 2, entries 2 and 0 installed,
     * 1 not: tried becomes 2, move to 0, tried becomes 3, move to 1, return 1. If all three are
     * installed, the third check finds tried equal to 3 and returns -1.
     */
    public int getRandom(Context context, ArrayList<AdModel> model) {
        Log.w("msg", "getting random app");
        int max = model.size()-1;
        int min = 0;
        Random n = new Random();
        int random = n.nextInt(max - min +1) + min;

        Log.w("msg", "random no is " + random + model.get(random).getAppName());

        int tried = 1;
        while (isAppInstalled(context, model.get(random).getAppPkg())) {
            Log.w("msg", "random no is " + random + model.get(random).getAppName() + "  installed try next");
            if (tried++ == model.size()) {
                return -1;
            }
            random = (random + 1) % model.size();
            Log.w("msg", "random no is " + random + model.get(random).getAppName());
        }
        Log.w("msg", "random no is " + random + model.get(random).getAppName() + " not installed");
        return random;
    }

    /**
     * Uniform pick from AdData.gameRate; the two pickers below work the same way on their own
     * arrays.
     */
    public String getRandomRate(){
        Random r = new Random();
        return AdData.gameRate[r.nextInt(AdData.gameRate.length)];
    }

    public String getRandomSize(){
        Random r = new Random();
        return AdData.gameSize[r.nextInt(AdData.gameSize.length)];
    }

    public String getRandomDownload(){
        Random r = new Random();
        return AdData.appDownload[r.nextInt(AdData.appDownload.length)];
    }

    /**
     * Uses getApplicationInfo with no flags; NameNotFoundException means the package is not
     * installed.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try
        {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            installed = false;
        }
        return installed;
    }
    
    /**
     * Runnable that does the slow part of an alarm away from the receiver's thread, holding the
     * application context passed from onReceive.
     */
    public class DisplayNotification implements Runnable {

        NotificationManager mNotificationManager;
        Context mContext;

        public DisplayNotification(Context mContext) {
            super();
            this.mContext = mContext;
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        public void run() {
            makeNotification(mContext);
        }

        /**
         * Posting comes first, then the count, index, flag and alarm updates. The count and index
         * advance even when no ad was found to show.
         */
        private void makeNotification(Context context) {
            Intent intentToRepeat = new Intent(context, SplashScreenActivity.class);
            intentToRepeat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Uses GrowHelper.ALARM_TYPE_RTC as the request code with FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, GrowHelper.ALARM_TYPE_RTC, intentToRepeat, PendingIntent.FLAG_UPDATE_CURRENT);
            buildLocalNotification(context, pendingIntent);
            DefaultConfigDatabaseHandler config = new DefaultConfigDatabaseHandler(context);
            Log.w("msg", "data config -" + config.getAllContacts().get(0));
            String result = "" + config.getAllContacts().get(0);
            ConfigModel model = getConfigModel(result);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate = df.format(c.getTime());
            int sentToday = getSharedPreferencesData(context, "totalSentToday" + formattedDate, 0);
            // Increments today's date-keyed counter, the same one isTimeToNoti compares with
            // total_in_day.
            setSharedPreferencesData(context, "totalSentToday" + formattedDate, sentToday + 1);
            ArrayList<String> timeRollout = model.getTimeRollout();
            // The first run resets the index to 0. Later runs move to the next rollout hour,
            // wrapping at the end, so with three hours index 2 becomes 0 and isTimeToNoti then
            // waits for that hour.
            if (GetData(context, "isFristNoti", "1").matches("1")) {
                setSharedPreferencesData(context, "LastSendIndex", 0);
            } else {
                int lastSendIndex = getSharedPreferencesData(context, "LastSendIndex", 0);
                if (lastSendIndex + 1 < timeRollout.size()) {
                    lastSendIndex++;
                }else {
                    lastSendIndex = 0;
                }
                setSharedPreferencesData(context, "LastSendIndex", lastSendIndex);
            }
            // Written only after the flag is read above, so the first-run branch applies just to
            // the first notification.
            SaveData(context, "isFristNoti", "0");
            setNextNoti(context);
        }
    }
}
