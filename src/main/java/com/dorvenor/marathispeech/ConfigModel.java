package com.dorvenor.marathispeech;

import java.util.ArrayList;

/**
 * The reminder's config: whether it is on, how many notifications a day, and the hours
 * (as strings) at which they go out, in turn.
 */
public class ConfigModel {

    private boolean enabled;
    private int totalInDay;
    private ArrayList<String> timeRollout;

    public ConfigModel(boolean enabled, int totalInDay, ArrayList<String> timeRollout) {
        this.enabled = enabled;
        this.totalInDay = totalInDay;
        this.timeRollout = timeRollout;
    }

    public int getTotalInDay() {
        return totalInDay;
    }

    public ArrayList<String> getTimeRollout() {
        return timeRollout;
    }
}
