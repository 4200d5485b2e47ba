/*
 * Sets the process default time zone to America/Vancouver when the application starts.
 */
package com.brivivio.radar;

import android.app.Application;

import java.util.TimeZone;

public class RadarApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Vancouver"));
    }
}
