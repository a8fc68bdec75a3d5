/*
 * Tests the overlay settings screen against macro files and settings stored on disk. The screen
 * shows the chosen macro's name, its repeat count and the image size, and each row opens a dialog
 * whose choice is stored back. The macro row switches the saved ScreenController macro, the repeat
 * count dialog writes the count into the macro file's header, and the image size goes into
 * AppSettings. The detect-image switch starts ScreenRecordPermissionActivity when turned on and
 * sends a stop action to TouchMacroService when turned off.
 */
package com.welrovio.touchmacro.pro.overlay_view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Services.waitFor;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.welrovio.touchmacro.TouchMacroService;
import com.welrovio.touchmacro.pro.R;
import com.welrovio.touchmacro.pro.ScreenRecordPermissionActivity;
import f2.AppSettings;
import f2.BackupFiles;
import f2.ScreenController;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import macro.MacroFile;
import macro.MacroFileParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlaySettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(OverlaySettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static AlertDialog clickRow(OverlaySettingsActivity a, int id) {
        a.findViewById(id).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsAndChangesTheMacroItsCountAndTheImageSize() throws Exception {
        // The repeat count follows the header after '|', so a.txt holds 3 and b.txt holds 5.
        Files.write(new File(BackupFiles.macroDir, "a.txt").toPath(), List.of(MacroFileParser.HEADER + "|3"));
        Files.write(new File(BackupFiles.macroDir, "b.txt").toPath(), List.of(MacroFileParser.HEADER + "|5"));
        // The chosen macro is saved before the screen is built, so the screen shows a.txt from its
        // first setup.
        ScreenController current = new ScreenController(app);
        current.setMacroName("a.txt");
        current.save();
        OverlaySettingsActivity a = Robolectric.buildActivity(OverlaySettingsActivity.class).setup().get();
        assertEquals("a.txt", text(a, R.id.textView_macroName));
        assertEquals("3", text(a, R.id.textView_repeatCount));
        assertEquals("100 Pixel", text(a, R.id.textView_imageSize));

        // Item 1 of the macro list is b.txt. The choice is both saved, as a new ScreenController
        // reads it back, and shown together with b.txt's count of 5.
        shadowOf(clickRow(a, R.id.layout_macroName).getListView()).performItemClick(1);
        assertEquals("b.txt", new ScreenController(app).getMacroName());
        assertEquals("b.txt", text(a, R.id.textView_macroName));
        assertEquals("5", text(a, R.id.textView_repeatCount));

        AlertDialog count = clickRow(a, R.id.layout_repeatCount);
        assertEquals("5", ((TextView) count.findViewById(R.id.editTxt_1)).getText().toString());
        // The dialog's second input layout is hidden; only the first field is used for the count.
        assertEquals(View.GONE, count.findViewById(R.id.inputTextLayout).getVisibility());
        ((TextView) count.findViewById(R.id.editTxt_1)).setText("7");
        count.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until b.txt itself reads 7, since the file may be rewritten off the main thread.
        waitFor(() -> new MacroFile("b.txt").getRepeatCount() == 7);
        assertEquals("7", text(a, R.id.textView_repeatCount));
        AlertDialog sign = clickRow(a, R.id.layout_repeatCount);
        ((TextView) sign.findViewById(R.id.editTxt_1)).setText("-");
        sign.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7", text(a, R.id.textView_repeatCount));

        // Item 3 of the size list is 200 pixels. imageSize is reset to 0 before load so the 200
        // asserted comes from storage, not from the value already in memory.
        shadowOf(clickRow(a, R.id.layout_imageSize).getListView()).performItemClick(3);
        assertEquals("200 Pixel", text(a, R.id.textView_imageSize));
        AppSettings.imageSize = 0;
        AppSettings.load(app);
        assertEquals(200, AppSettings.imageSize);
    }

    @Test
    public void detectImageAsksForConsentWhenOnAndTellsTheServiceWhenOff() {
        OverlaySettingsActivity a = Robolectric.buildActivity(OverlaySettingsActivity.class).setup().get();
        Switch detect = a.findViewById(R.id.switch_detectImage);
        a.findViewById(R.id.layout_detectImage).performClick();
        assertTrue(detect.isChecked());
        assertTrue(AppSettings.detectImage);
        Intent consent = shadowOf(a).getNextStartedActivity();
        assertEquals(ScreenRecordPermissionActivity.class.getName(), consent.getComponent().getClassName());
        // The consent activity is started with command 5.
        assertEquals(5, consent.getIntExtra("command", 0));

        a.findViewById(R.id.layout_detectImage).performClick();
        assertFalse(detect.isChecked());
        Intent off = shadowOf(a).getNextStartedService();
        assertEquals(TouchMacroService.class.getName(), off.getComponent().getClassName());
        assertEquals("com.welrovio.service_stop", off.getAction());
        // Reloading settings checks that turning the switch off was stored, not just shown.
        AppSettings.load(app);
        assertFalse(AppSettings.detectImage);
    }
}
