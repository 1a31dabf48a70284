package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.dorvenor.marathispeech.R;

/**
 * The exit screen that the home screen opens for request 19999. Exit answers 29999 and Rate
 * 39999; back answers nothing, and home stays.
 */
public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(29999);
                finish();
            }
        });
        findViewById(R.id.rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(39999);
                finish();
            }
        });
    }
}
