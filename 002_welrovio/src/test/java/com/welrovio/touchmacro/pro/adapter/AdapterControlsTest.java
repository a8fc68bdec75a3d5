/*
 * Exercises pro.adapter preference controls and a frame view without any screen of their own. Each
 * preference is attached to the preference screen of a real TouchEditSelectedActivity, then its
 * value is set, its dialog opened and confirmed, and its summary or value read back. host builds
 * that activity before every test and keeps its fragment and context. add keys and attaches a
 * preference. ok presses the positive button of the latest dialog and drains the main looper so
 * the result is applied. The frame view is drawn onto a bitmap canvas, and its drawing calls are
 * read back from Robolectric's canvas shadow.
 */
package com.welrovio.touchmacro.pro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.widget.TextView;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.welrovio.touchmacro.TouchEditSelectedActivity;
import com.welrovio.touchmacro.pro.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

/** The controls of pro.adapter that no screen of the app hosts, each in a preference screen. */
@RunWith(RobolectricTestRunner.class)
public class AdapterControlsTest {
    private PreferenceFragmentCompat host;
    private Context context;

    @Before
    public void host() {
        // The activity is started with empty arrays for its goto and counter name and value
        // extras, so it opens with no such entries.
        Intent intent = new Intent().putExtra("goto_names", new String[0]).putExtra("goto_values", new String[0])
                .putExtra("counter_names", new String[0]).putExtra("counter_values", new String[0]);
        TouchEditSelectedActivity a = Robolectric.buildActivity(TouchEditSelectedActivity.class, intent).setup().get();
        // Idling the main looper lets pending work run, including fragment transactions, before
        // the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        host = (PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentByTag("PrefTouchEditSelectedFragment");
        context = host.requireContext();
    }

    /**
     * The key is set before the preference is attached. The same object is returned with its own
     * type, so callers can use subclass methods directly.
     */
    private <T extends Preference> T add(T preference, String key) {
        preference.setKey(key);
        host.getPreferenceScreen().addPreference(preference);
        return preference;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The positive button's handling may be posted to the main looper, so it is idled before any
     * value is read.
     */
    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coordinateIsEditedAsXAndY() {
        CustomCoordinatePreference p = add(new CustomCoordinatePreference(context), "pair");
        // The summary acts as a format string with two %d slots. The stored text "120|45" is split
        // on '|' into X = 120 and Y = 45, giving "(120, 45)".
        p.setSummary("(%d, %d)");
        p.setText("120|45");
        assertEquals("(120, 45)", p.getSummary().toString());
        p.setInputType(InputType.TYPE_CLASS_NUMBER);
        p.setHints("X", "Y");
        p.setHelperTexts("", "");
        p.performClick();
        ((TextView) dialog().findViewById(R.id.edtCoordinateX)).setText("7");
        ok();
        assertEquals("7|45", p.getText());
    }

    @Test
    public void listsShowTheirEntryOrTheNextOrErrorLabel() {
        CustomListPreference list = add(new CustomListPreference(context), "list");
        list.setEntries(new CharSequence[]{"A", "B"});
        list.setEntryValues(new CharSequence[]{"a", "b"});
        // The summary shows the entry paired with the value, so "b" displays as "B". Picking list
        // item 0 then stores its entry value "a".
        list.setValue("b");
        assertEquals("B", list.getSummary().toString());
        list.performClick();
        shadowOf(dialog().getListView()).performItemClick(0);
        assertEquals("a", list.getValue());

        CustomListPreferenceForGoTo target = add(new CustomListPreferenceForGoTo(context, null), "target");
        target.setEntries(new CharSequence[]{"1. Tap"});
        target.setEntryValues(new CharSequence[]{"1"});
        // The go-to list has three cases. "0" shows the config_value_next label, "5" has no
        // matching entry and shows error_msg, and "1" shows its entry "1. Tap".
        target.setValue("0");
        assertEquals(context.getString(R.string.config_value_next), target.getSummary().toString());
        target.setValue("5");
        assertEquals(context.getString(R.string.error_msg), target.getSummary().toString());
        target.setValue("1");
        assertEquals("1. Tap", target.getSummary().toString());
    }

    @Test
    public void numbersKeepTheirUnitsAndLimits() {
        CustomSearchDurationPreference duration = add(new CustomSearchDurationPreference(context), "seconds");
        // A duration of "0" is summarised as the infinity label rather than as a number of
        // seconds.
        duration.setText("0");
        assertEquals(context.getString(R.string.config_infinity), duration.getSummary().toString());
        duration.performClick();
        ((TextView) dialog().findViewById(R.id.edtNumber)).setText("2.5");
        ok();
        assertEquals("2.5 " + context.getString(R.string.time_seconds), duration.getSummary().toString());
        duration.performClick();
        ((TextView) dialog().findViewById(R.id.edtNumber)).setText("-");
        ok();
        assertEquals("2.5 " + context.getString(R.string.time_seconds), duration.getSummary().toString());

        InputLimitedNumberPreferenceV2 limited = add(new InputLimitedNumberPreferenceV2(context), "limited");
        limited.setSummary("px");
        limited.setText("5");
        // The range is 1 to 10. The entered 50 lies outside it and an empty entry is rejected, so
        // in both cases the value stays 5 and the summary stays "5 px".
        limited.setRange(1, 10);
        limited.performClick();
        ((TextView) dialog().findViewById(R.id.edtNumber)).setText("50");
        ok();
        assertEquals("5 px", limited.getSummary().toString());
        limited.performClick();
        ((TextView) dialog().findViewById(R.id.edtNumber)).setText("");
        ok();
        assertEquals("5 px", limited.getSummary().toString());
    }

    @Test
    public void pixelAndRangeDialogPreferencesSummariseTheirValues() {
        PixelRangeSliderPreference pixels = add(new PixelRangeSliderPreference(context, null), "pixels");
        // A pixel slider with no value yet shows not_set; after setPixelValue(30) it shows "30
        // Pixel".
        assertEquals(context.getString(R.string.not_set), pixels.getSummary().toString());
        pixels.setPixelValue(30);
        assertEquals("30 Pixel", pixels.getSummary().toString());

        RangeMinMaxPreference range = add(new RangeMinMaxPreference(context, null), "range");
        range.setSummary("sec");
        // "1~5" with the summary "sec" shows "1 ~ 5 sec". "5~1", whose minimum exceeds its
        // maximum, shows error_range, and an empty range shows not_set.
        range.setRange("1~5");
        assertEquals("1 ~ 5 sec", range.getSummary().toString());
        range.setRange("5~1");
        assertEquals(context.getString(R.string.error_range), range.getSummary().toString());
        range.setRange("");
        assertEquals(context.getString(R.string.not_set), range.getSummary().toString());
    }

    @Test
    public void longSummaryCategoryShowsItsWholeSummary() {
        LongSummaryPreferenceCategory category = add(new LongSummaryPreferenceCategory(context, null), "long");
        category.setSummary("A long explanation of the settings below.");
        RecyclerView list = host.getListView();
        // The looper is idled so the list adapter binds the new category. Measuring and laying the
        // list out over 1000 by 10000 pixels gives the last row a view holder to look up.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        // The category was added last, so its row is at preference count minus one.
        TextView summary = list.findViewHolderForAdapterPosition(host.getPreferenceScreen().getPreferenceCount() - 1)
                .itemView.findViewById(android.R.id.summary);
        assertEquals(10, summary.getMaxLines());
    }

    @Test
    public void roundedFrameDimsAllButAnInsetRoundedHole() {
        // The 400 by 600 frame first fills a rect reaching the bottom edge (600). It then draws a
        // rounded hole inset by 16dp on each side, so the hole's left equals the inset and its
        // bottom equals 600 minus the inset.
        RoundedFrameView frame = new RoundedFrameView(context, null);
        frame.layout(0, 0, 400, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        frame.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        assertEquals(600, shadow.getLastDrawnRect().bottom, 0);
        ShadowCanvas.RoundRectPaintHistoryEvent hole = shadow.getLastDrawnRoundRect();
        float inset = 16 * context.getResources().getDisplayMetrics().density;
        assertEquals(inset, hole.left, 0.01);
        assertEquals(600 - inset, hole.bottom, 0.01);
        assertTrue(hole.rx > 0);
    }
}
