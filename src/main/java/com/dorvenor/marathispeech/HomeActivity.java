/*
 * Runs the app's home screen: it wires buttons that open the Hindi and English talk screens, the
 * store, sharing and the gift screen, shows a banner ad, and, when online, fetches a list of
 * promoted apps in the background. DownloadAdTask posts to the server on a worker thread, and its
 * onPostExecute parses the JSON into the static jsonnarr and fills three icon slots in lay2. Back
 * opens ExitActivity for a result, which onActivityResult reads to close the app or open the store
 * page.
 */
package com.dorvenor.marathispeech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.support.exitpage.ExitActivity;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvenor.marathispeech.Gift.ActivityMainGift;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity
{
    String Set_Link;
    Typeface roboto_font_type,font_type;

    AdView admob_banner_view;
    AdRequest banner_adRequest;
    /**
     * Set by OnBackSelect on the first press and cleared 2000 ms later by a posted Runnable; a
     * second press while it is true finishes the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    TextView txt1,txt2,txt3;
    /**
     * lay1 is the default block shown when no promoted apps are loaded; lay2 holds the three icons
     * ads1 to ads3 with captions txt1 to txt3 and is shown only after the fetched list has at
     * least one entry.
     */
    LinearLayout lay1;
    RelativeLayout lay2;
    ImageView ads1,ads2,ads3,img_ad_gift;

    /**
     * Scrolled to its far edges by the next and prev arrows.
     */
    HorizontalScrollView scrollView;
    ImageView next,prev;


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Starts Answers and Crashlytics reporting before any other setup.
        Fabric.with(this, new Answers(), new Crashlytics());
        roboto_font_type = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        font_type = Typeface.createFromAsset(getAssets(), "Aller_Rg.ttf");
        // LoadAd looks up banner_ad in the inflated layout, so it has to run after setContentView.
        LoadAd();
        font_type = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");

        lay1 = (LinearLayout) findViewById(R.id.lay1);
        ads1 = (ImageView) findViewById(R.id.ad1);
        ads2 = (ImageView) findViewById(R.id.ad2);
        ads3 = (ImageView) findViewById(R.id.ad3);
        txt1 = (TextView) findViewById(R.id.txt_ad1);
        txt2 = (TextView) findViewById(R.id.txt_ad2);
        txt3 = (TextView) findViewById(R.id.txt_ad3);

        lay2 = (RelativeLayout) findViewById(R.id.lay2);

        next = (ImageView) findViewById(R.id.next);
        prev = (ImageView) findViewById(R.id.prev);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll);

        // Start with the default block; onPostExecute swaps these two only when a non-empty ad
        // list arrives.
        lay2.setVisibility(View.GONE);
        lay1.setVisibility(View.VISIBLE);

        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // fullScroll jumps straight to the edge of the strip rather than moving by one
                // item.
                scrollView.fullScroll(ScrollView.FOCUS_RIGHT);
            }
        });
        prev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.fullScroll(ScrollView.FOCUS_LEFT);
            }
        });

        findViewById(R.id.hindi_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The push animation plays on the tapped button while the talk screen starts.
                view.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.viewpush));
                startActivity(new Intent(HomeActivity.this, HindiTalkActivity.class));
            }
        });

        findViewById(R.id.english_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this, R.anim.viewpush));
                startActivity(new Intent(HomeActivity.this, EnglishTalkActivity.class));
            }
        });

        findViewById(R.id.privacy_policy).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy.example/privacy-policy.html")));
            }
        });

        findViewById(R.id.rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Rate("com.dorvenor.marathispeech");
            }
        });
        findViewById(R.id.rate1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Rate("com.dorvenor.marathispeech");
            }
        });

        // The drawable of ads_gift in the layout must be an AnimationDrawable, since the next line
        // casts it and starts its frame animation.
        img_ad_gift = (ImageView) findViewById(R.id.ads_gift);
        ((AnimationDrawable) img_ad_gift.getDrawable()).start();
        img_ad_gift.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // SplashScreenActivity.mApp is pointed at this activity before the gift screen
                // opens; FLAG_ACTIVITY_CLEAR_TOP closes any activities above an ActivityMainGift
                // already in the task.
                SplashScreenActivity.mApp=HomeActivity.this;
                Intent i=new Intent(HomeActivity.this,ActivityMainGift.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        findViewById(R.id.share).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The application context is used only to read app_name; the chooser itself is
                // started from this activity.
                shareApp(getApplicationContext());
            }
        });
        findViewById(R.id.share1).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                shareApp(getApplicationContext());
            }
        });

        findViewById(R.id.more).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MoreApp();
            }
        });

        findViewById(R.id.more1).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MoreApp();
            }
        });

        // The promoted-app request runs only when isOnline reports a connected network; otherwise
        // lay1 stays visible.
        if (isOnline(HomeActivity.this))
        {
            // params[0] is the POST target and params[1] is sent as the pkg_id form field.
            new DownloadAdTask().execute("http://ads.example/www/serverdata/getadsdatarecom.php", "speechtotext");
        }

    }

    /**
     * Opens the developer listing on the store with ACTION_VIEW; if no installed app handles the
     * link, a toast is shown instead of an ActivityNotFoundException escaping.
     */
    public void MoreApp()
    {
        Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(myAppLinkToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Appends pkg_url as the id query of the store details page and opens it; used by the rate
     * buttons and by each promoted icon with its own pkg_name.
     */
    public void Rate(String pkg_url)
    {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg_url);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try
        {
            startActivity(myAppLinkToMarket);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Sends a plain-text share with the app name as subject and the store link as body, through a
     * system chooser titled Share with:.
     */
    private void shareApp(Context context)
    {
        String appName = context.getString(R.string.app_name);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBodyText = "https://play.google.com/store/apps/details?id=com.dorvenor.marathispeech";
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "Share with:"));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code or result code, including a plain cancel from ExitActivity,
        // leaves this activity running.
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the exit screen: 29999 closes the app, 39999 opens the store page
        if (requestCode == 19999)
        {
            if (resultCode == 29999)
            {
                finish();
            }
            else if (resultCode == 39999)
            {
                try
                {
                    // The market: scheme opens the store app directly; when nothing handles it,
                    // the https page is opened instead.
                    Uri uri = Uri.parse("market://details?id=com.dorvenor.marathispeech");
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(gotoMarket);
                }
                catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dorvenor.marathispeech");
                    Intent gotoMarket = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(gotoMarket);
                }
            }
        }
    }

    /**
     * Requests one banner with a default AdRequest into the banner_ad view and keeps the request
     * in banner_adRequest.
     */
    private void LoadAd()
    {
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);
    }

    /**
     * Returns true only when an active network exists and reports connected or connecting,
     * available and connected; a null active network gives false.
     */
    public static boolean isOnline(Context mContext)
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting() && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Back never closes this activity directly: it opens ExitActivity under request code 19999 and
     * leaves the outcome to onActivityResult.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent(this, ExitActivity.class);
        startActivityForResult(i, 19999);
        // Sets this activity's own result to OK for whichever activity started it for a result.
        setResult(RESULT_OK);
    }

    /**
     * Fetches the promoted-app JSON off the main thread; onPostExecute then runs on the main
     * thread, where it may touch the views.
     */
    private class DownloadAdTask extends AsyncTask<String, String, String>
    {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;
            HttpURLConnection connection = null;
            String result = null;
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postMethod = new HttpPost(params[0]);
                // 5000 ms is the socket read timeout; a server that stops sending for that long
                // makes execute throw, which leaves the result null.
                int timeoutSocket = 5000;
                HttpParams httpParameters = httpClient.getParams();
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                List<NameValuePair> nameValuePairs = new ArrayList(2);
                // The empty-string prefix turns params[1] into text, so a null there is sent as
                // the word null.
                nameValuePairs.add(new BasicNameValuePair("pkg_id", "" + params[1]));
                postMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(postMethod);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null)
                {
                    result = EntityUtils.toString(resEntity).trim();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                {
                    connection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        /**
         * Expects a JSON object with a result array whose entries each carry icon_url, app_name
         * and pkg_name.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                JSONObject mainObj = null;
                try {
                    mainObj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the body is not JSON or has no result array, jsonnarr keeps what it held
                // before, so the slots are filled from that earlier array, or not at all while it
                // is still the empty initial one.
                if (mainObj != null) {
                    try {
                        jsonnarr = mainObj.getJSONArray("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Random r = new Random();
                if (jsonnarr.length() > 0)
                {
                    lay2.setVisibility(View.VISIBLE);
                    lay1.setVisibility(View.GONE);
                    try
                    {
                        int count = jsonnarr.length();
                        // Each slot draws its own index with nextInt(count), a value from 0 to
                        // count - 1; with count 3 the slots could get 2, 0 and 2, so one app may
                        // appear in more than one slot.
                        int index = r.nextInt(count);
                        // Each entry is re-parsed from its string form for every key; Glide loads
                        // the icon URL into the slot asynchronously.
                        Glide.with(HomeActivity.this).load(new JSONObject(jsonnarr.get(index).toString()).getString("icon_url")).into(ads1);
                        txt1.setText(new JSONObject(jsonnarr.get(index).toString()).getString("app_name"));
                        final String pkg=new JSONObject(jsonnarr.get(index).toString()).getString("pkg_name");
                        // pkg is final so the listener can capture it; tapping the icon opens that
                        // package's store page through Rate.
                        ads1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                Log.i("play-====>",pkg);
                                Rate(pkg);
                            }
                        });

                        count = jsonnarr.length();
                        index = r.nextInt(count);
                        Glide.with(HomeActivity.this).load(new JSONObject(jsonnarr.get(index).toString()).getString("icon_url")).into(ads2);
                        txt2.setText(new JSONObject(jsonnarr.get(index).toString()).getString("app_name"));
                        final String pkg2=new JSONObject(jsonnarr.get(index).toString()).getString("pkg_name");
                        ads2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                Log.i("play2-====>",pkg2);
                                Rate(pkg2);
                            }
                        });

                        count = jsonnarr.length();
                        index = r.nextInt(count);
                        Glide.with(HomeActivity.this).load(new JSONObject(jsonnarr.get(index).toString()).getString("icon_url")).into(ads3);
                        txt3.setText(new JSONObject(jsonnarr.get(index).toString()).getString("app_name"));
                        final String pkg3=new JSONObject(jsonnarr.get(index).toString()).getString("pkg_name");
                        ads3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                Log.i("play3-====>",pkg3);
                                Rate(pkg3);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // A missing key or malformed entry in any slot reverts to the default
                        // block, hiding the ad row again.
                        lay2.setVisibility(View.GONE);
                        lay1.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Static, so the array outlives this activity instance and is replaced, not merged, each time
     * a new response parses.
     */
    public static JSONArray jsonnarr = new JSONArray();

    /**
     * Double-press exit: the first call only shows a toast and arms the flag, and a second call
     * within 2000 ms finishes with a slide transition.
     */
    private void OnBackSelect()
    {
        if (doubleBackToExitPressedOnce)
        {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            public void run()
            {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
