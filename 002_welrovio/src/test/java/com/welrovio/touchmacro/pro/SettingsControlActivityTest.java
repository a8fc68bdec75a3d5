/*
 * Tests SettingsFragment inside SettingsControlActivity: the macro file list, a repeat-count
 * preference that writes into the chosen file, and the image-size setting. macro() writes files
 * straight into the macro folder, and select() makes one current. Saving runs off the main thread,
 * so the local waitFor polls while idling the main looper until the file or dialog shows the
 * expected state.
 */
package com.welrovio.touchmacro.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.NumberPicker;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import com.welrovio.touchmacro.pro.adapter.NumberPickerDialogPreference;
import dialogs.NumberPickerPreferenceDialog;
import f2.AppSettings;
import f2.BackupFiles;
import f2.ScreenController;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import macro.MacroFile;
import macro.MacroFileParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import testing.Views;

@RunWith(RobolectricTestRunner.class)
public class SettingsControlActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The header line carries the repeat count, followed by `lines` tap lines; macro("a.txt", 3,
     * 1) writes the header with 3 and then "Tap|0|0".
     */
    private static void macro(String name, int repeat, int lines) throws Exception {
        List<String> text = new ArrayList<>();
        text.add(MacroFileParser.HEADER + "|" + repeat);
        // Each tap line differs, which lets a rewrite be checked by counting events.
        for (int i = 0; i < lines; i++) text.add("Tap|" + i + "|" + i);
        Files.write(new File(BackupFiles.macroDir, name).toPath(), text);
    }

    private void select(String name) {
        ScreenController current = new ScreenController(app);
        current.setMacroName(name);
        current.save();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about 2 s, running posted main-thread work each round.
        // The final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private SettingsControlActivity.SettingsFragment open(ActivityController<SettingsControlActivity> c) {
        // Idling after setup lets the fragment transaction and preference binding finish before
        // the fragment is looked up in the container.
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsControlActivity.SettingsFragment)
                c.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void choosingAFileLoadsItsCountAndANewCountIsWrittenIntoIt() throws Exception {
        macro("a.txt", 3, 1);
        macro("b.txt", 5, 1);
        select("a.txt");
        ActivityController<SettingsControlActivity> c = Robolectric.buildActivity(SettingsControlActivity.class);
        SettingsControlActivity.SettingsFragment f = open(c);

        ListPreference files = f.findPreference("pref_macro_file");
        // Both files are listed in this order, and the summary shows the selected a.txt.
        assertArrayEquals(new CharSequence[]{"a.txt", "b.txt"}, files.getEntryValues());
        assertEquals("a.txt", files.getSummary().toString());
        NumberPickerDialogPreference count = f.findPreference("pref_macro_repeat_count");
        assertEquals("3", count.getSummary().toString());

        // Choosing b.txt changes the current macro and reloads the count summary from b's header,
        // 5.
        files.setValue("b.txt");
        assertEquals("b.txt", new ScreenController(app).getMacroName());
        assertEquals("5", count.getSummary().toString());

        // Opens the picker as the fragment would, then finds its dialog by the class-name tag.
        f.onDisplayPreferenceDialog(count);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) f.getParentFragmentManager()
                .findFragmentByTag(NumberPickerPreferenceDialog.class.getName());
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        Views.find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming 0 writes the new count into b.txt only; a.txt keeps 3, and the summary
        // switches to the zero_is_infinity text.
        waitFor(() -> new MacroFile("b.txt").getRepeatCount() == 0);
        assertEquals(app.getString(R.string.zero_is_infinity), count.getSummary().toString());
        assertEquals(3, new MacroFile("a.txt").getRepeatCount());

        ListPreference size = f.findPreference("pref_image_size_of_record");
        // The new size applies to AppSettings at once.
        size.setValue("200");
        assertEquals(200, AppSettings.imageSize);
        c.pause();
        // Overwriting the static field and reloading after pause() proves that 200 was written to
        // storage.
        AppSettings.imageSize = 100;
        AppSettings.load(app);
        assertEquals(200, AppSettings.imageSize);
    }

    @Test
    public void withoutFilesOneEmptyEntryIsListed() {
        // With no macro files, the list holds one empty entry, and the summary uses the "empty"
        // string.
        SettingsControlActivity.SettingsFragment f = open(Robolectric.buildActivity(SettingsControlActivity.class));
        ListPreference files = f.findPreference("pref_macro_file");
        assertArrayEquals(new CharSequence[]{""}, files.getEntryValues());
        assertEquals(app.getString(R.string.empty), files.getSummary().toString());
    }

    @Test
    public void largeFileShowsTheWaitDialogWhileSaving() throws Exception {
        // 3000 lines make big.txt large enough for saving to show a wait dialog; small.txt has
        // one.
        macro("big.txt", 1, 3000);
        macro("small.txt", 1, 1);
        select("big.txt");
        SettingsControlActivity.SettingsFragment f = open(Robolectric.buildActivity(SettingsControlActivity.class));
        NumberPickerDialogPreference count = f.findPreference("pref_macro_repeat_count");

        // W0 with the file's current count of 1 shows no dialog, while 9 opens a wait dialog that
        // stays up until the save ends.
        count.W0(1);
        assertEquals(null, ShadowDialog.getLatestDialog());
        count.W0(9);
        android.app.Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        waitFor(() -> new MacroFile("big.txt").getRepeatCount() == 9);
        waitFor(() -> !wait.isShowing());
        // The rewrite must keep every one of the 3000 events while changing only the count.
        assertEquals(3000, new macro.RepeatParser(new File(BackupFiles.macroDir, "big.txt").getPath()).events.size());

        ((ListPreference) f.findPreference("pref_macro_file")).setValue("small.txt");
        count.W0(4);
        // Saving 4 into the one-line file shows no new dialog; the latest is still the earlier
        // wait dialog.
        assertSame(wait, ShadowDialog.getLatestDialog());
        waitFor(() -> new MacroFile("small.txt").getRepeatCount() == 4);
    }
}
