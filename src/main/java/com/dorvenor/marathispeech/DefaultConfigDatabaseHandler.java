package com.dorvenor.marathispeech;

import android.content.Context;

/**
 * Keeps the last downloaded reminder config, in the same one-row form as the feed.
 */
public class DefaultConfigDatabaseHandler extends DatabaseHandler {

    public DefaultConfigDatabaseHandler(Context context) {
        super(context, "configData");
    }
}
