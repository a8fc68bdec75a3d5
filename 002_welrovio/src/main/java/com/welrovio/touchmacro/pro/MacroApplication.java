package com.welrovio.touchmacro.pro;

import android.app.Application;

import common.NotificationChannels;
import f2.AppSettings;
import f2.BackupFiles;
import macro.MacroSettings;
import util.OverlayConfig;

/**
 * Application subclass: sets up the macro folder, the stored settings and the notification
 * channels at start.
 */
public class MacroApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        BackupFiles.init(this);
        AppSettings.load(this);
        MacroSettings.load(this);
        OverlayConfig.load(this);
        new NotificationChannels(this).createChannels();
    }
}
