package com.welrovio.touchmacro.pro;

import android.app.Application;

import f2.AppSettings;
import f2.BackupFiles;
import macro.MacroSettings;

/**
 * Application subclass: sets up the macro folder and loads the stored settings at start.
 */
public class MacroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BackupFiles.init(this);
        AppSettings.load(this);
        MacroSettings.load(this);
    }
}
