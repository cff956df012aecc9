/*
 * Stores the application context in a static field during onCreate so that static helpers can
 * reach it; getAppContext returns null until that has run.
 */
package com.fentanex.black.wallpapers;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application. It keeps its context for code that has none of its own at hand, such as
 * FileAssetProvider's error messages.
 */
public class AndromoApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
