/*
 * Runs a speech-to-text screen for English: a mic tap starts recognition, and the top hypothesis
 * that comes back to onActivityResult is appended to the message box. The other buttons clear the
 * box, add a period, copy it or share it. onCreate also fills up to five promo slots with random
 * entries from the array held by HomeActivity, and each slot opens its store page through Rate.
 * LoadAd requests a banner and an interstitial. A back press goes through BackPressedAd, which
 * shows the interstitial when it is loaded and finishes once the ad closes, or finishes at once
 * otherwise.
 */
package com.dorvenor.marathispeech;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class EnglishTalkActivity extends Activity {

    EditText msg;

    ImageView share_Btn;
    ImageView copy_Btn;
    ImageView delete_Btn;
    ImageView mic_Btn;
    ImageView dot_Btn;

    String share_txt;
    String append_txt;
    ClipboardManager clipboard;

    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;
    TextView txt6;
    ImageView ads1;
    ImageView ads2;
    ImageView ads3;
    ImageView ads4;
    ImageView ads5;
    ImageView ads6;
    LinearLayout lay1;

    SpeechRecognizer mSpeechRecognizer;
    Intent mRecognizerIntent;
    RecognitionListener mRecognitionListener;
    /**
     * Request code sent with the recognition intent; onActivityResult handles a result only when
     * it carries this code.
     */
    int REQUEST_OK = 1;
    /**
     * Holds the hypotheses from the last accepted result, in the order the recognizer returned
     * them.
     */
    ArrayList<String> thingsYouSaid;
    BaseInputConnection textFieldInputConnection;


    // Google Admob ---> Start
    AdView admob_banner_view;
    AdRequest banner_adRequest;
    InterstitialAd admob_interstitial;
    AdRequest interstial_adRequest;

    // Google Admob ---> End


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hindi);

        // Must run after setContentView, because LoadAd looks up the banner view in this layout.
        LoadAd();

        TextView head = (TextView) findViewById(R.id.header_name);
        head.setText("English Talk");

        msg = (EditText) findViewById(R.id.msg_body);
        delete_Btn = (ImageView) findViewById(R.id.delete);

        mic_Btn = (ImageView) findViewById(R.id.micmessage);
        copy_Btn = (ImageView) findViewById(R.id.copy);
        share_Btn = (ImageView) findViewById(R.id.send);
        dot_Btn = (ImageView) findViewById(R.id.dot);
        dot_Btn.setImageResource(R.drawable.dot);

        textFieldInputConnection = new BaseInputConnection(msg, true);

        clipboard = (android.content.ClipboardManager) getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        delete_Btn.setOnClickListener(new ClearTextClickListener());
        mic_Btn.setOnClickListener(new SpeechClickListener());
        copy_Btn.setOnClickListener(new CopyClickListener());
        share_Btn.setOnClickListener(new ShareClickListener());
        dot_Btn.setOnClickListener(new AppendDotClickListener());
        // One listener instance is kept and attached to every recognizer that SpeechClickListener
        // creates.
        mRecognitionListener = new SpeechResultsListener();

        lay1 = (LinearLayout) findViewById(R.id.lay1);

        ads1 = (ImageView) findViewById(R.id.ad1);
        ads2 = (ImageView) findViewById(R.id.ad2);
        ads3 = (ImageView) findViewById(R.id.ad3);

        txt1 = (TextView) findViewById(R.id.txt_ad1);
        txt2 = (TextView) findViewById(R.id.txt_ad2);
        txt3 = (TextView) findViewById(R.id.txt_ad3);

        ads4 = (ImageView) findViewById(R.id.ad4);
        ads5 = (ImageView) findViewById(R.id.ad5);

        txt4 = (TextView) findViewById(R.id.txt_ad4);
        txt5 = (TextView) findViewById(R.id.txt_ad5);

        // The promo row starts hidden and is shown only when HomeActivity's array has entries. An
        // empty array skips all slot setup, which also avoids nextInt(0), since that call throws.
        lay1.setVisibility(View.GONE);

        Random r = new Random();

        if (HomeActivity.jsonnarr.length() > 0) {
            lay1.setVisibility(View.VISIBLE);

            // Any exception in this block stops filling the remaining slots and is dropped. Slots
            // already set stay as they are, and the rest stay unset.
            try {

                // Each slot draws its index separately, uniformly from 0 to length-1, so two slots
                // can show the same app; with three entries, num1 and num2 can both be 2.
                int num1 = r.nextInt(HomeActivity.jsonnarr.length());
                // Each entry is turned to text and reparsed as a JSON object, then read for
                // icon_url, app_name and pkg_name. A missing key throws and jumps to the catch.
                Glide.with(EnglishTalkActivity.this).load(new JSONObject(HomeActivity.jsonnarr.get(num1).toString()).getString("icon_url")).into(ads1);
                txt1.setText(new JSONObject(HomeActivity.jsonnarr.get(num1).toString()).getString("app_name"));
                // Declared final so the click listener below can capture it.
                final String pkg1 = new JSONObject(HomeActivity.jsonnarr.get(num1).toString()).getString("pkg_name");


                ads1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Log.i("EnglishTalkActivity 1====>", pkg1);
                        Rate(pkg1);

                    }
                });

                int num2 = r.nextInt(HomeActivity.jsonnarr.length());
                Glide.with(EnglishTalkActivity.this).load(new JSONObject(HomeActivity.jsonnarr.get(num2).toString()).getString("icon_url")).into(ads2);
                txt2.setText(new JSONObject(HomeActivity.jsonnarr.get(num2).toString()).getString("app_name"));
                final String pkg2 = new JSONObject(HomeActivity.jsonnarr.get(num2).toString()).getString("pkg_name");


                ads2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Log.i("EnglishTalkActivity 2====>", pkg2);
                        Rate(pkg2);

                    }
                });

                int num3 = r.nextInt(HomeActivity.jsonnarr.length());
                Glide.with(EnglishTalkActivity.this).load(new JSONObject(HomeActivity.jsonnarr.get(num3).toString()).getString("icon_url")).into(ads3);
                txt3.setText(new JSONObject(HomeActivity.jsonnarr.get(num3).toString()).getString("app_name"));
                final String pkg3 = new JSONObject(HomeActivity.jsonnarr.get(num3).toString()).getString("pkg_name");


                ads3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Log.i("EnglishTalkActivity 3====>", pkg3);
                        Rate(pkg3);

                    }
                });


                int num4 = r.nextInt(HomeActivity.jsonnarr.length());
                Glide.with(EnglishTalkActivity.this).load(new JSONObject(HomeActivity.jsonnarr.get(num4).toString()).getString("icon_url")).into(ads4);
                txt4.setText(new JSONObject(HomeActivity.jsonnarr.get(num4).toString()).getString("app_name"));
                final String pkg4 = new JSONObject(HomeActivity.jsonnarr.get(num4).toString()).getString("pkg_name");


                ads4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Log.i("EnglishTalkActivity 1====>", pkg4);
                        Rate(pkg4);

                    }
                });

                int num5 = r.nextInt(HomeActivity.jsonnarr.length());
                Glide.with(EnglishTalkActivity.this).load(new JSONObject(HomeActivity.jsonnarr.get(num5).toString()).getString("icon_url")).into(ads5);
                txt5.setText(new JSONObject(HomeActivity.jsonnarr.get(num5).toString()).getString("app_name"));
                final String pkg5 = new JSONObject(HomeActivity.jsonnarr.get(num5).toString()).getString("pkg_name");


                ads5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        Log.i("EnglishTalkActivity 2====>", pkg5);
                        Rate(pkg5);

                    }
                });


            } catch (Exception e) {

            }
        }
    }


    /**
     * Opens the store page for a package by URL; for pkg "a.b" the URI ends in details?id=a.b. If
     * no app can view the link, ActivityNotFoundException is caught and a toast is shown instead.
     */
    public void Rate(String pkg) {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(EnglishTalkActivity.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }

    }


    class AppendDotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(EnglishTalkActivity.this,
                    R.anim.viewpush));
            // Appends one period to whatever is in the box, so an empty box becomes ".".
            append_txt = msg.getText().toString();
            msg.setText(append_txt + ".");
        }

    }

    class ClearTextClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(EnglishTalkActivity.this,
                    R.anim.viewpush));

            msg.setText("");
        }

    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(EnglishTalkActivity.this,
                    R.anim.viewpush));

            // Sends the raw box text, even when empty, as text/plain through the system send
            // action.
            share_txt = msg.getText().toString();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_txt);
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        }

    }

    class CopyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.startAnimation(AnimationUtils.loadAnimation(EnglishTalkActivity.this,
                    R.anim.viewpush));

            // Copies the current text through the clipboard service fetched in onCreate, then
            // confirms with a toast.
            clipboard.setText(msg.getText());
            Toast.makeText(getApplicationContext(),
                    "Text Copied", Toast.LENGTH_SHORT
            ).show();
        }

    }

    class SpeechClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            v.startAnimation(AnimationUtils.loadAnimation(EnglishTalkActivity.this,
                    R.anim.viewpush));

            // Each tap replaces mSpeechRecognizer, after releasing the one before it.
            if (mSpeechRecognizer != null) {
                mSpeechRecognizer.destroy();
            }
            // Built from the application context rather than this activity.
            mSpeechRecognizer = SpeechRecognizer
                    .createSpeechRecognizer(getApplicationContext());
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
            mRecognizerIntent = new Intent(
                    RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            mRecognizerIntent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE, "en");
            mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                    this.getClass().getPackage().getName());
            // Starts in-process recognition, whose results reach only SpeechResultsListener. It
            // then also launches the recognition activity, and only that activity's result changes
            // the text box, through onActivityResult.
            mSpeechRecognizer.startListening(mRecognizerIntent);
            try {
                // If the device has no recognition activity, this throws; the catch shows a toast
                // instead of letting the activity crash.
                startActivityForResult(mRecognizerIntent, REQUEST_OK);

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),
                        "Your device is not registered with TextToSpeech engine, please register through your device settings.",
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Only onResults acts, and it only logs the hypothesis list. The other callbacks are empty, so
     * errors and partial results from the in-process recognizer are ignored.
     */
    class SpeechResultsListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {

        }

        @Override
        public void onResults(Bundle results) {
            Log.d("SPEECH RESULTS", ">>> onResults"
                    + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    .toString());

        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Halts the in-process recognizer before the result is handled. The catch also absorbs
            // the case where mSpeechRecognizer is still null.
            mSpeechRecognizer.stopListening();
            mSpeechRecognizer.cancel();
        } catch (Exception e) {
        }
        // A cancelled or failed recognition, or any other request code, leaves the text unchanged.
        if (requestCode == REQUEST_OK && resultCode == Activity.RESULT_OK) {
            thingsYouSaid = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The list must hold at least one hypothesis; on an empty list, get(0) throws.
            // The top hypothesis goes after a space. An empty box plus "hello" becomes " hello".
            msg.setText(msg.getText().toString()
                    + " "
                    + data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS).get(0));

            // Puts the cursor at the end, so the added words stay in view and further typing
            // follows them.
            msg.setSelection(msg.getText().length());
        }
    }

    /**
     * Loads the banner into the layout's banner view. It then creates the interstitial, gives it
     * the unit id from resources and preloads it, so BackPressedAd can show it later.
     */
    private void LoadAd() {

        //Main Banner
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);

        banner_adRequest = new AdRequest.Builder()
                .build();

        admob_banner_view.loadAd(banner_adRequest);


        admob_interstitial = new InterstitialAd(this);
        admob_interstitial.setAdUnitId(getApplicationContext().getString(R.string.admob_interstial_ad_unit));
        // This listener finishes the activity when the ad closes, which completes the back
        // navigation.
        admob_interstitial.setAdListener(new InterstitialAdListener());
        admob_interstitial.loadAd(new AdRequest.Builder().build());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last recognizer; the field is still null if the mic was never tapped.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
        }
    }

    /**
     * Takes the same path as the back key, so it may also show the interstitial first.
     */
    public void Back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        BackPressedAd();
    }

    /**
     * When the interstitial is loaded, it is shown and finishing waits for onAdClosed; otherwise
     * the activity closes now. onBackPressed does not call super, so this is the only way a back
     * press leaves the screen.
     */
    private void BackPressedAd() {
        if (admob_interstitial == null) {
            BackScreen();
        } else if (admob_interstitial.isLoaded()) {
            admob_interstitial.show();
        } else {
            BackScreen();
        }
    }

    protected void BackScreen() {
        finish();
    }

    class InterstitialAdListener extends AdListener {
        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int error) {
        }

        /**
         * Called when the user dismisses the shown interstitial, the point where back navigation
         * finishes.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            BackScreen();
        }
    }
}
