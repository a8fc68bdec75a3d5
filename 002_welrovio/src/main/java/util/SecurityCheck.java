/*
 * Asks the package manager which package installed this app and returns 1 when that package is the
 * Play Store, otherwise 0.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The installer check: 1 when the app was installed from the Play Store, else 0.
 */
public final class SecurityCheck {
    static final String PLAY_STORE = "com.android.vending";

    private SecurityCheck() {
    }

    public static int check(Context context) {
        String installer;
        try {
            PackageManager pm = context.getPackageManager();
            // From Android 11 (R) the installer comes from getInstallSourceInfo; older releases
            // use getInstallerPackageName.
            installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? pm.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName()
                    : pm.getInstallerPackageName(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves installer null, and calling equals on the constant then
            // gives 0 instead of throwing.
            installer = null;
        }
        return PLAY_STORE.equals(installer) ? 1 : 0;
    }
}
