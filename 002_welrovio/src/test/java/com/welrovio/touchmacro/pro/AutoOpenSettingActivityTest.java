/*
 * Tests the screen that lists launchable apps and lets the user tie a macro file to each. open
 * registers launcher activities with the package manager shadow before setup so the list has rows,
 * and rowOf finds a package's row by scanning the adapter. The first test picks, changes and
 * clears the macro for com.maps through the chooser dialog and SettingsStore. The second covers
 * the toast shown with no macro files and the confirmation on back.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import adapters.AppListAdapter;
import f2.BackupFiles;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import util.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class AutoOpenSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AutoOpenSettingActivity open() {
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // com.maps has two launcher activities, and rowOf checks that it still gets a single row,
        // so the list is expected to hold one row per package.
        for (String c : new String[]{"com.maps/.Main", "com.maps/.Second", "com.zoo/.Main"}) {
            ComponentName component = ComponentName.unflattenFromString(c);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, launcher);
        }
        return Robolectric.buildActivity(AutoOpenSettingActivity.class).setup().get();
    }

    /**
     * Returns -1 if the package is absent and fails the test if it appears in more than one row.
     */
    private static int rowOf(ListView list, String packageName) {
        int found = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AppListAdapter.AppEntry) list.getAdapter().getItem(i)).packageName.equals(packageName)) {
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }

    @Test
    public void choosingAMacroForAnAppStoresItAndShowsItInItsRow() throws Exception {
        // Two macro files, each holding just a header line, are written into the directory
        // BackupFiles names for macros.
        for (String m : new String[]{"a.txt", "b.txt"}) Files.write(new File(BackupFiles.macroDir, m).toPath(), List.of("#TouchMacro|1"));
        SettingsStore.getInstance().put("Maps", "com.maps", "b.txt");
        AutoOpenSettingActivity a = open();
        ListView apps = a.findViewById(R.id.show_package);
        int maps = rowOf(apps, "com.maps");
        shadowOf(apps).performItemClick(maps);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = chooser.findViewById(R.id.show_all_package);
        // The chooser lists one entry before the two files, so its three rows are that entry,
        // a.txt and b.txt; the stored b.txt is therefore checked at position 2.
        assertEquals(3, choices.getCount());
        assertEquals(2, choices.getCheckedItemPosition());

        // Picking position 1 and confirming stores a.txt; populateItems lays out the rows so the
        // row's choice label can be read back.
        shadowOf(choices).performItemClick(1);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a.txt", SettingsStore.getInstance().get("com.maps"));
        shadowOf(apps).populateItems();
        assertEquals("a.txt", ((TextView) apps.getChildAt(maps).findViewById(R.id.app_choice)).getText().toString());

        shadowOf(apps).performItemClick(maps);
        shadowOf(Looper.getMainLooper()).idle();
        chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 is the entry that clears the mapping, so SettingsStore then holds nothing for
        // com.maps.
        shadowOf((ListView) chooser.findViewById(R.id.show_all_package)).performItemClick(0);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SettingsStore.getInstance().get("com.maps"));
    }

    @Test
    public void withoutMacrosAToastAndBackAsksBeforeLeaving() {
        AutoOpenSettingActivity a = open();
        // With no macro files written, clicking an app row shows the no-installed toast.
        shadowOf((ListView) a.findViewById(R.id.show_package)).performItemClick(0);
        assertEquals(app.getString(R.string.noinstalledpkg), ShadowToast.getTextOfLatestToast());

        // Back asks with a platform AlertDialog rather than the AppCompat one; the negative button
        // keeps the screen open and the positive one finishes it.
        a.onBackPressed();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
