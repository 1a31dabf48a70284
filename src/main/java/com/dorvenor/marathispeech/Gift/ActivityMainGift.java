/*
 * Builds the gift list once, when the screen is created, from the shared HomeActivity.jsonnarr
 * array. For each entry it inflates one gift_item view, has Glide load the icon from icon_url, and
 * sets the name from app_name. A click handler then passes pkg_name to the home screen that
 * SplashScreenActivity.mApp holds.
 */
package com.dorvenor.marathispeech.Gift;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvenor.marathispeech.HomeActivity;
import com.dorvenor.marathispeech.R;
import com.dorvenor.marathispeech.SplashScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gift screen: every promoted app of HomeActivity.jsonnarr with its icon and name. A tap
 * opens that app's store page through the home screen, as a tile does.
 */
public class ActivityMainGift extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        LinearLayout list = (LinearLayout) findViewById(R.id.gift_list);
        for (int i = 0; i < HomeActivity.jsonnarr.length(); i++) {
            try {
                JSONObject app = HomeActivity.jsonnarr.getJSONObject(i);
                // attachToRoot is false, so the item only takes the list's layout params here.
                // addView below attaches it once its fields are filled.
                View item = getLayoutInflater().inflate(R.layout.gift_item, list, false);
                Glide.with(this).load(app.getString("icon_url")).into((ImageView) item.findViewById(R.id.gift_icon));
                ((TextView) item.findViewById(R.id.gift_name)).setText(app.getString("app_name"));
                final String pkg = app.getString("pkg_name");
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SplashScreenActivity.mApp.Rate(pkg);
                    }
                });
                list.addView(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
