package com.dorvenor.marathispeech;

/**
 * The preferences file of the reminder, and the figures that its notification shows, one of
 * each picked at random.
 */
public class AdData {

    public static final String MY_PREFS_NAME = "MarathiSpeechPrefs";

    public static final String[] gameRate = {"4.1", "4.3", "4.5", "4.6", "4.8"};

    public static final String[] gameSize = {"6 MB", "9 MB", "12 MB", "18 MB", "25 MB"};

    public static final String[] appDownload = {"10K+", "50K+", "100K+", "500K+", "1M+"};
}
