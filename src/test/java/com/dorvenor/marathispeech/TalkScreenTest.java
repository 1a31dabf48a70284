/*
 * Holds the tests shared by both talk screens. A subclass passes the activity class and the
 * language tag that its speech requests must carry. Each test starts the screen through start(),
 * which sets the static HomeActivity.jsonnarr first, so an empty array hides the promo row. Speech
 * results and cancels arrive through receiveResult, and each action's effect is read back from the
 * text field, the clipboard, the toast or the started intent.
 */
package com.dorvenor.marathispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The jobs of a talk screen. HindiTalkActivity and EnglishTalkActivity are separate code, so
 * each runs these tests through its own subclass.
 */
public abstract class TalkScreenTest {

    private final Class<? extends Activity> screen;
    private final String language;

    TalkScreenTest(Class<? extends Activity> screen, String language) {
        this.screen = screen;
        this.language = language;
    }

    private Activity start(JSONArray promos) {
        // Set before building the screen, because the screen reads the array during setup. A value
        // left over from another test would change the promo row.
        HomeActivity.jsonnarr = promos;
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static EditText text(Activity activity) {
        return (EditText) activity.findViewById(R.id.msg_body);
    }

    @Test
    public void micAppendsRecognizedTextAndCancelLeavesIt() {
        Activity activity = start(new JSONArray());
        text(activity).setText("namaskar");
        activity.findViewById(R.id.micmessage).performClick();
        // The language is checked on the SpeechRecognizer's intent and again on the
        // activity-for-result intent, so both paths must carry it.
        Intent listening = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
        assertEquals(language, listening.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(language, request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Collections.singletonList("kasa ahat")));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The recognized text is appended after a single space, and the cursor is moved to the end
        // of the text.
        assertEquals("namaskar kasa ahat", text(activity).getText().toString());
        assertEquals(text(activity).length(), text(activity).getSelectionStart());

        // A cancelled result with no data must leave the text unchanged.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("namaskar kasa ahat", text(activity).getText().toString());
    }

    @Test
    public void dotCopyShareAndClearWorkOnTheText() {
        Activity activity = start(new JSONArray());
        text(activity).setText("hello");
        activity.findViewById(R.id.dot).performClick();
        // dot appends a full stop with no space before it.
        assertEquals("hello.", text(activity).getText().toString());

        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text Copied", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.send).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("hello.", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.delete).performClick();
        assertEquals("", text(activity).getText().toString());
    }

    @Test
    public void promoTilesShowOnlyWithEntriesAndOpenStorePages() throws Exception {
        // With an empty promo array, the promo row lay1 is hidden.
        assertEquals(View.GONE, start(new JSONArray()).findViewById(R.id.lay1).getVisibility());

        // Only the name, icon and package are given, and the tile must show with just these.
        JSONObject app = new JSONObject().put("app_name", "Voice Notes")
                .put("icon_url", "http://ads.example/images/icon2.png").put("pkg_name", "com.example.voicenotes");
        Activity activity = start(new JSONArray().put(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay1).getVisibility());
        assertEquals("Voice Notes", ((TextView) activity.findViewById(R.id.txt_ad5)).getText().toString());
        activity.findViewById(R.id.ad5).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store link must carry the entry's pkg_name as its id.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.voicenotes", store.getDataString());
    }

    @Test
    public void backControlAndBackKeyCloseTheScreen() {
        Activity activity = start(new JSONArray());
        // The back control is taken as the first child of header_name's parent, so reordering that
        // header layout would break this test.
        ViewGroup header = (ViewGroup) activity.findViewById(R.id.header_name).getParent();
        header.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());

        activity = start(new JSONArray());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
