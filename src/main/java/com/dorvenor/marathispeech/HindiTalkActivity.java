/*
 * Runs a voice-typing screen. A mic click starts speech recognition tagged "mr-IN", and the first
 * recognized phrase is appended to an editable text field, which the user can also end with a
 * period, clear, copy or share as plain text. onCreate requests a banner and an interstitial ad
 * and fills up to five promoted-app tiles from HomeActivity.jsonnarr; each tile opens a store page
 * through Rate. Leaving goes through onBackPressed, which shows a loaded interstitial and finishes
 * when it closes, or finishes at once. The speech recognizer field is shared by the mic listener,
 * onActivityResult and onDestroy.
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

public class HindiTalkActivity extends Activity{

	AdView admob_banner_view;
	InterstitialAd admob_interstitial;
	AdRequest banner_adRequest,interstial_adRequest;
	
	/**
	 * Each holds the field's text as read at the moment of the latest dot or share click and is
	 * overwritten on the next one.
	 */
	String append_txt,share_txt;
	ImageView delete_Btn,mic_Btn,copy_Btn,share_Btn,dot_Btn;
	EditText msg;
	BaseInputConnection textFieldInputConnection;
	ClipboardManager clipboard;
	/**
	 * Holds the whole candidate list from the last successful recognition, though only its first
	 * entry reaches the text field.
	 */
	ArrayList<String> thingsYouSaid;
	 
	  /**
	   * Each mic click destroys the previous instance before creating a new one, and onDestroy
	   * destroys the last, so at most one is alive at a time.
	   */
	  SpeechRecognizer mSpeechRecognizer;
	 
	  Intent mRecognizerIntent;
	  RecognitionListener mRecognitionListener;
	  /**
	   * Request code passed with the recognition activity; onActivityResult reads text only when
	   * this code comes back together with RESULT_OK.
	   */
	  int REQUEST_OK = 1;
	  LinearLayout lay1;
	  ImageView ads1,ads2,ads3,ads4,ads5,ads6;
	  TextView txt1,txt2,txt3,txt4,txt5,txt6;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hindi);
		// Runs after setContentView because it looks up the banner view in the inflated layout.
		LoadAd();
		
		TextView header_name = (TextView)findViewById(R.id.header_name);
		header_name.setText("Marathi Talk");
		
		msg = (EditText) findViewById(R.id.msg_body);
		        
        delete_Btn = (ImageView) findViewById(R.id.delete);
        mic_Btn = (ImageView) findViewById(R.id.micmessage);
        copy_Btn = (ImageView) findViewById(R.id.copy);
        share_Btn = (ImageView) findViewById(R.id.send);
        dot_Btn = (ImageView) findViewById(R.id.dot);
        dot_Btn.setImageResource(R.drawable.dot);
        
        textFieldInputConnection = new BaseInputConnection(msg, true);

        // The service is cast to the content-package ClipboardManager and stored in a field typed
        // as the older text-package class, its superclass, whose setText the copy button uses.
        clipboard = (android.content.ClipboardManager) getApplication().getSystemService(Context.CLIPBOARD_SERVICE); 
		
		   
        delete_Btn.setOnClickListener(new DeleteButtonListener());
        mic_Btn.setOnClickListener(new MicButtonListener());
        copy_Btn.setOnClickListener(new CopyButtonListener());
        share_Btn.setOnClickListener(new ShareButtonListener());
        dot_Btn.setOnClickListener(new DotButtonListener());
        
        mRecognitionListener = new SpeechRecognitionListener();
        lay1 = (LinearLayout)findViewById(R.id.lay1);
		ads1 = (ImageView)findViewById(R.id.ad1);
		ads2 = (ImageView)findViewById(R.id.ad2);
		ads3 = (ImageView)findViewById(R.id.ad3);
		txt1 = (TextView)findViewById(R.id.txt_ad1);
		txt2 = (TextView)findViewById(R.id.txt_ad2);
		txt3 = (TextView)findViewById(R.id.txt_ad3);
		ads4 = (ImageView)findViewById(R.id.ad4);
		ads5 = (ImageView)findViewById(R.id.ad5);
		txt4 = (TextView)findViewById(R.id.txt_ad4);
		txt5 = (TextView)findViewById(R.id.txt_ad5);
		// The promo row starts hidden and is shown only when HomeActivity.jsonnarr has at least
		// one entry.
		lay1.setVisibility(View.GONE);
		 Random r = new Random();

		 if(HomeActivity.jsonnarr.length() > 0){
				lay1.setVisibility(View.VISIBLE);
			 try {
				 // nextInt(n) returns 0 to n-1; with 3 entries, one of 0, 1 or 2. Each tile draws
				 // its own index, so one app can fill several tiles.
				 int i = r.nextInt(HomeActivity.jsonnarr.length());
				 // Each entry is parsed again from its string form. A missing "icon_url",
				 // "app_name" or "pkg_name" key throws into the empty catch, leaving that tile and
				 // every later one without image, label or handler while the row stays visible.
				 Glide.with(this).load(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("icon_url")).into(ads1);
				 	txt1.setText(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("app_name"));
				 	// Kept final so the anonymous click listener below can capture it.
				 	final String pkg = new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("pkg_name");
				 	ads1.setOnClickListener(new View.OnClickListener() {
			            @Override
			            public void onClick(View v) {
			            	Log.i("HindiTalkActivity 1====>",pkg);
			            	Rate(pkg);
			            }
			        });
				 	 i = r.nextInt(HomeActivity.jsonnarr.length());
					 Glide.with(this).load(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("icon_url")).into(ads2);
					 txt2.setText(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("app_name"));
					 	final String pkg2 = new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("pkg_name");
					 	ads2.setOnClickListener(new View.OnClickListener() {
				            @Override
				            public void onClick(View v) {
				            	Log.i("HindiTalkActivity 2====>",pkg2);
				            	Rate(pkg2);
				            }
				        });
					 	 i = r.nextInt(HomeActivity.jsonnarr.length());
						 Glide.with(this).load(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("icon_url")).into(ads3);
						 txt3.setText(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("app_name"));
						 	final String pkg3 = new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("pkg_name");
						 	ads3.setOnClickListener(new View.OnClickListener() {
					            @Override
					            public void onClick(View v) {
					            	Log.i("HindiTalkActivity 3====>",pkg3);
					            	Rate(pkg3);
					            }
					        });
						 	 i = r.nextInt(HomeActivity.jsonnarr.length());
							 Glide.with(this).load(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("icon_url")).into(ads4);
							 txt4.setText(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("app_name"));
							 	final String pkg4 = new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("pkg_name");
							 	ads4.setOnClickListener(new View.OnClickListener() {
						            @Override
						            public void onClick(View v) {
						            	Log.i("HindiTalkActivity 1====>",pkg4);
						            	Rate(pkg4);
						            }
						        });
							 	 i = r.nextInt(HomeActivity.jsonnarr.length());
								 Glide.with(this).load(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("icon_url")).into(ads5);
								 txt5.setText(new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("app_name"));
								 	final String pkg5 = new JSONObject(HomeActivity.jsonnarr.get(i).toString()).getString("pkg_name");
								 	ads5.setOnClickListener(new View.OnClickListener() {
							            @Override
							            public void onClick(View v) {
							            	Log.i("HindiTalkActivity 2====>",pkg5);
							            	Rate(pkg5);
							            }
							        });
								 
			} catch (Exception e) {
			}
					
		 }
	}
	
	public void Rate(String app_pkg_name)
	{
		// The package name is appended without encoding as the id query parameter of the store's
		// details address, so "com.example.app" ends the URI with id=com.example.app.
		Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+app_pkg_name);
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
		    startActivity(myAppLinkToMarket);
		} catch (ActivityNotFoundException e) {
		    Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
		}
	}
	
	class DotButtonListener implements View.OnClickListener { 
		
	    @Override 
	    public void onClick(View v) { 
	    	v.startAnimation(AnimationUtils.loadAnimation(HindiTalkActivity.this, R.anim.viewpush));
	    	append_txt = msg.getText().toString();
	    	// The period always goes at the end of the text, wherever the cursor is.
	    	msg.setText(append_txt+"."); 
	    }
	}

	class ShareButtonListener implements View.OnClickListener { 
		
	    @Override 
	    public void onClick(View v) { 
	    	v.startAnimation(AnimationUtils.loadAnimation(HindiTalkActivity.this, R.anim.viewpush));
	    	share_txt = msg.getText().toString();
	    	 Intent shareIntent = new Intent(Intent.ACTION_SEND);
	         // The text is sent as it stands, even when the field is empty.
	         shareIntent.putExtra(Intent.EXTRA_TEXT,share_txt);
	         shareIntent.setType("text/plain");
	         startActivity(shareIntent);
	    }
	}
	
	class CopyButtonListener implements View.OnClickListener { 
		
	    @Override 
	    public void onClick(View v) { 
	    	v.startAnimation(AnimationUtils.loadAnimation(HindiTalkActivity.this, R.anim.viewpush));
	    	// An empty field puts an empty string on the clipboard and still shows the toast.
	    	clipboard.setText(msg.getText());
            Toast.makeText(getApplicationContext(),"Text Copied", Toast.LENGTH_SHORT).show(); 
	    }
	}
	
	/**
	 * Each click releases the recognizer before it and builds a new one. The text itself arrives through
	 * onActivityResult, matched by REQUEST_OK.
	 */
	class MicButtonListener implements View.OnClickListener { 
	    // called when the button is clicked 
	    @Override 
	    public void onClick(View v) { 
	    	v.startAnimation(AnimationUtils.loadAnimation(HindiTalkActivity.this, R.anim.viewpush));
	    	if (mSpeechRecognizer != null)
	    		mSpeechRecognizer.destroy();
	    	mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
		     mSpeechRecognizer.setRecognitionListener(mRecognitionListener); 
			 mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			 // Asks for the "mr-IN" language tag and names the listener class's package as the
			 // calling package.
			 mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "mr-IN");
			 mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getClass().getPackage().getName());
			 // One intent serves both the in-process recognizer, whose callbacks go to
			 // mRecognitionListener, and the recognition activity launched next.
			 mSpeechRecognizer.startListening(mRecognizerIntent);
			 try {
				 startActivityForResult(mRecognizerIntent, REQUEST_OK);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Your device is not registered with TextToSpeech engine, please register through your device settings.",Toast.LENGTH_SHORT).show();
				}
	    }
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
	 super.onActivityResult(requestCode, resultCode, intent);
	    try{      
	        // Stops and cancels the recognizer before results are read; if the mic was never
	        // clicked the field is null, and the resulting exception is swallowed by the empty
	        // catch.
	        mSpeechRecognizer.stopListening();
	        mSpeechRecognizer.cancel();
	    }catch(Exception ex) {}
	 // A cancelled result or any other request code leaves the field unchanged.
	 if ((requestCode == REQUEST_OK) && (resultCode == Activity.RESULT_OK)) {
	  thingsYouSaid = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	  // The first candidate is joined after one space, so "hello" plus "world" gives "hello
	  // world", while an empty field gets a leading space.
	  msg.setText(msg.getText().toString() + " " +intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0));
	  // Moves the cursor to the end so typing continues after the appended phrase.
	  msg.setSelection(msg.getText().length());
	 }
	}
	 
	/**
	 * Only onResults acts, by logging; every other callback, onError included, is empty, so
	 * nothing from the recognizer reaches the screen.
	 */
	class SpeechRecognitionListener implements RecognitionListener
	{
	    @Override
	    public void onBeginningOfSpeech()
	    {
	    }

	    @Override
	    public void onBufferReceived(byte[] buffer)
	    {

	    }

	    @Override
	    public void onEndOfSpeech()
	    {
	    }

	    @Override
	    public void onError(int error)
	    {
	    }

	    @Override
	    public void onEvent(int eventType, Bundle params)
	    {

	    }

	    @Override
	    public void onPartialResults(Bundle partialResults)
	    {

	    }

	    @Override
	    public void onReadyForSpeech(Bundle params)
	    {

	    }

	    @Override
	    public void onResults(Bundle results)
	    {
	        Log.d("SPEECH RESULTS", ">>> onResults" + results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).toString());
	        
	    }


	    @Override
	    public void onRmsChanged(float rmsdB)
	    {

	    }

	}
	
	class DeleteButtonListener implements View.OnClickListener { 
		
	    @Override 
	    public void onClick(View v) { 
	    	v.startAnimation(AnimationUtils.loadAnimation(HindiTalkActivity.this, R.anim.viewpush));
	    	// Clears the field in one step; there is no undo.
	    	msg.setText(""); 
	    }
	}
	
	private void LoadAd()
	{
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder().build();
		// The banner is requested with a default request and no extra targeting.
		admob_banner_view.loadAd(banner_adRequest);
		
		admob_interstitial = new InterstitialAd(this);
		// The unit id comes from string resources, and the listener is attached before loadAd so
		// that onAdClosed is in place whenever the ad is shown.
		admob_interstitial.setAdUnitId(getApplicationContext().getString(R.string.admob_interstial_ad_unit));
		admob_interstitial.setAdListener(new InterstitialAdListener());
		admob_interstitial.loadAd(new AdRequest.Builder().build());
	}
	 
	/**
	 * Has the public (View) signature that an XML onClick attribute needs, and takes the same
	 * ad-aware back path as the system back key.
	 */
	public void Back(View v)
	{ 
		onBackPressed();
	}
	
	/**
	 * Offers the interstitial; the screen finishes through BackScreen.
	 */
	@Override
	public void onBackPressed() {
		BackPressedAd();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the recognizer left by the last mic click; it stays null if the mic was never
		// used.
		if (mSpeechRecognizer != null)
			mSpeechRecognizer.destroy();
	}
	
	
	private void BackPressedAd()
	{
		// LoadAd sets the interstitial during onCreate; without it the screen simply finishes.
		if(admob_interstitial == null)
			BackScreen();
		else
		{
			if (admob_interstitial.isLoaded())
			{
				// The screen does not finish here; it stays open until the ad is closed and
				// onAdClosed calls BackScreen.
				admob_interstitial.show();
			}
			else
			{
				BackScreen();
			}
		}
	}
	
	/**
	 * Only onAdClosed acts; load success and failure are ignored, so a failed load shows up only
	 * as isLoaded returning false.
	 */
	class InterstitialAdListener extends AdListener 
	{
		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}
		
		@Override
		public void onAdClosed() {
			super.onAdClosed();
			// Finishing after dismissal completes the back press that showed the ad.
			BackScreen();
		}
	    }
	
	protected void BackScreen()
	{
		// The one place this screen finishes, reached either directly or after the interstitial
		// closes.
		finish();
	}
}
