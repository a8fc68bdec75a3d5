package com.welrovio.touchmacro.pro;

import android.app.Application;

/**
 * Application subclass with no added startup work.
 */
public class MacroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
