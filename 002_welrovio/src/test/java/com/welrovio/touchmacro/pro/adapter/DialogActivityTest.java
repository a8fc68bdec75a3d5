/*
 * Checks that the dialog activity shows the dialog_title and dialog_message extras. Each button
 * finishes the activity with RESULT_OK and a button_clicked extra of "positive" or "negative".
 * start runs every activity through its full setup lifecycle, and the views are looked up by their
 * numeric ids as they stand.
 */
package com.welrovio.touchmacro.pro.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.welrovio.touchmacro.pro.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    private static ActivityController<DialogActivity> start(Intent intent) {
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    @Test
    public void showsTheExtrasAndReturnsTheButtonClicked() {
        Intent intent = new Intent()
                .putExtra("dialog_title", "Delete?")
                .putExtra("dialog_message", "The macro is removed.");
        // A click finishes the activity, so each button is tested on a freshly started instance
        // built from the same intent.
        DialogActivity positive = start(intent).get();
        assertEquals("Delete?", ((TextView) positive.findViewById(2131296527)).getText().toString());
        assertEquals("The macro is removed.", ((TextView) positive.findViewById(2131296524)).getText().toString());
        positive.findViewById(2131296526).performClick();
        assertTrue(positive.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(positive).getResultCode());
        assertEquals("positive", shadowOf(positive).getResultIntent().getStringExtra("button_clicked"));

        DialogActivity negative = start(intent).get();
        negative.findViewById(2131296525).performClick();
        assertTrue(negative.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(negative).getResultCode());
        assertEquals("negative", shadowOf(negative).getResultIntent().getStringExtra("button_clicked"));
    }

    @Test
    public void withoutExtrasTheLayoutTextsStay() {
        // Without extras, the title view keeps the app name and the message view stays empty;
        // nothing from the intent overwrites the layout's texts.
        DialogActivity a = start(new Intent()).get();
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(2131296527)).getText().toString());
        assertEquals("", ((TextView) a.findViewById(2131296524)).getText().toString());
    }
}
