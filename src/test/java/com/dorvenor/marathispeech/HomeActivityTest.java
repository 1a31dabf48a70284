/*
 * Checks the home screen's buttons under Robolectric against an AdServer that is started once for
 * the whole class. Each test builds a fresh HomeActivity and reads the next intent it started.
 * started() turns that intent into a class name or into an action and data string, and storePage
 * builds the same string for store links. Tests that need the promo tiles first wait for the
 * download to make lay2 visible. The exit test hands ExitActivity's result code back to home
 * itself, because the two activities are built separately.
 */
package com.dorvenor.marathispeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.android.support.exitpage.ExitActivity;
import com.dorvenor.marathispeech.Gift.ActivityMainGift;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AdServer.start();
    }

    @AfterClass
    public static void stopServer() {
        AdServer.stop();
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Lets the promo download come back from the stand-in ad server. */
    private static HomeActivity homeWithTiles() throws InterruptedException {
        HomeActivity home = home();
        // Polls up to 100 times at 100 ms each, about 10 s in all. It idles the main looper on
        // every pass so the download's result can reach the views. It returns even if lay2 never
        // shows, which leaves the caller's asserts to fail.
        for (int i = 0; i < 100 && home.findViewById(R.id.lay2).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An intent with a component yields its class name. A view intent yields its action, a
        // space, and its data, which is the form storePage produces.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    private static String storePage(String pkg) {
        return Intent.ACTION_VIEW + " https://play.google.com/store/apps/details?id=" + pkg;
    }

    @Test
    public void talkButtonsOpenTheirScreens() {
        HomeActivity home = home();
        home.findViewById(R.id.hindi_btn).performClick();
        assertEquals(HindiTalkActivity.class.getName(), started(home));
        home.findViewById(R.id.english_btn).performClick();
        assertEquals(EnglishTalkActivity.class.getName(), started(home));
    }

    @Test
    public void downloadFillsTilesThatOpenStorePagesAndScroll() throws Exception {
        HomeActivity home = homeWithTiles();
        assertEquals(View.VISIBLE, home.findViewById(R.id.lay2).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.lay1).getVisibility());
        // The tile shows only a name, so the package is found by matching that name in jsonnarr.
        // If two entries shared a name, the last one would win.
        String name = ((TextView) home.findViewById(R.id.txt_ad2)).getText().toString();
        String pkg = null;
        for (int i = 0; i < HomeActivity.jsonnarr.length(); i++) {
            JSONObject app = HomeActivity.jsonnarr.getJSONObject(i);
            if (app.getString("app_name").equals(name)) {
                pkg = app.getString("pkg_name");
            }
        }
        home.findViewById(R.id.ad2).performClick();
        assertEquals(storePage(pkg), started(home));

        HorizontalScrollView scroll = (HorizontalScrollView) home.findViewById(R.id.scroll);
        home.findViewById(R.id.next).performClick();
        // idleFor moves the main looper's clock on by one second so the smooth scroll completes.
        // next must move the view right of zero, and prev must bring it back left of that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int right = scroll.getScrollX();
        assertTrue(right > 0);
        home.findViewById(R.id.prev).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(scroll.getScrollX() < right);
    }

    @Test
    public void rateShareMoreAndPrivacySendTheirIntents() {
        HomeActivity home = home();
        home.findViewById(R.id.rate).performClick();
        assertEquals(storePage("com.dorvenor.marathispeech"), started(home));
        home.findViewById(R.id.more1).performClick();
        assertEquals(Intent.ACTION_VIEW + " https://play.google.com/store/apps/developer?id=Example+Developer", started(home));
        home.findViewById(R.id.privacy_policy).performClick();
        assertEquals(Intent.ACTION_VIEW + " http://policy.example/privacy-policy.html", started(home));

        home.findViewById(R.id.share).performClick();
        // Share goes through a chooser, so the text/plain intent carrying the store link is read
        // from the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorvenor.marathispeech", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void giftScreenListsDownloadedAppsThatOpenStorePages() throws Exception {
        HomeActivity home = homeWithTiles();
        home.findViewById(R.id.ads_gift).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The gift screen is built from the intent that home started. It reads the same static
        // jsonnarr, so its rows match the home download one for one.
        ActivityMainGift gift = Robolectric.buildActivity(ActivityMainGift.class, intent).setup().get();
        ViewGroup list = (ViewGroup) gift.findViewById(R.id.gift_list);
        assertEquals(HomeActivity.jsonnarr.length(), list.getChildCount());
        JSONObject last = HomeActivity.jsonnarr.getJSONObject(list.getChildCount() - 1);
        View item = list.getChildAt(list.getChildCount() - 1);
        assertEquals(last.getString("app_name"), ((TextView) item.findViewById(R.id.gift_name)).getText().toString());
        item.performClick();
        // The gift item's click goes through SplashScreenActivity.mApp, so the store intent is
        // read from home and not from the gift screen.
        assertEquals(storePage(last.getString("pkg_name")), started(home));
    }

    @Test
    public void backOpensExitScreenWhoseAnswerHomeFollows() {
        HomeActivity home = home();
        home.onBackPressed();
        // Back must start ExitActivity for a result under request code 19999.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(19999, request.requestCode);
        assertEquals(ExitActivity.class.getName(), request.intent.getComponent().getClassName());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
        exit.findViewById(R.id.rate).performClick();
        // The rate button's code, 39999, is passed to home here. Home must then open the market
        // details link and stay open.
        shadowOf(home).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.dorvenor.marathispeech", started(home));
        assertFalse(home.isFinishing());

        // RESULT_CANCELED, which is what the exit screen returns when left with back, must also
        // keep home open.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());

        exit = Robolectric.buildActivity(ExitActivity.class, request.intent).setup().get();
        exit.findViewById(R.id.exit).performClick();
        // The exit button's code, 29999, is the only result tried here that finishes home.
        shadowOf(home).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(home.isFinishing());
    }
}
