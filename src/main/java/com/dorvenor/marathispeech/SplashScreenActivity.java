/*
 * Runs once at launch. If the device is online, it starts two background downloads, one per store,
 * and it schedules the reminder alarm whether or not the device is online. It then posts a delayed
 * hand-off to HomeActivity. The downloads run on AsyncTask threads and are not awaited, so the
 * home screen can open before either store is written.
 */
package com.dorvenor.marathispeech;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The launcher. When online it downloads the reminder's notification feed and config into their
 * stores, schedules the first reminder, and after a short pause opens HomeActivity.
 */
public class SplashScreenActivity extends Activity {

    /** The home screen, set by HomeActivity before it opens the gift screen. */
    public static HomeActivity mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (HomeActivity.isOnline(this)) {
            // Each task gets its own handler instance, so the feed is written to the adData
            // database and the config to configData.
            new DownloadDataTask(new DatabaseHandler(this)).execute("http://ads.example/www/serverdata/getnotificationdata.php");
            new DownloadDataTask(new DefaultConfigDatabaseHandler(this)).execute("http://ads.example/www/serverdata/getconfigdata.php");
        }
        // Placed outside the online check so that an offline launch still sets the reminder alarm.
        new ReminderReceiver().setNextNoti(this);
        // 2000 ms after creation, the home screen starts and the splash finishes, so pressing back
        // on home does not return to the splash.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, HomeActivity.class));
                finish();
            }
        }, 2000);
    }

    /**
     * Posts pkg_id to the page, as HomeActivity's DownloadAdTask does, and saves the answer.
     */
    private static class DownloadDataTask extends AsyncTask<String, Void, Void> {

        /**
         * Declared as a static nested class that keeps only its target store, so the task holds no
         * reference to the activity.
         */
        private final DatabaseHandler store;

        DownloadDataTask(DatabaseHandler store) {
            this.store = store;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                HttpPost postMethod = new HttpPost(params[0]);
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("pkg_id", "speechtotext"));
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpEntity resEntity = new DefaultHttpClient().execute(postMethod).getEntity();
                if (resEntity != null) {
                    // The trimmed body replaces the stored row. If there is no entity, or an
                    // IOException is caught, the previous row stays as it was.
                    store.saveData(EntityUtils.toString(resEntity).trim());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
