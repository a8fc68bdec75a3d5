/*
 * Hosts the fragment that edits the selected touch items and hands its outcome back to the caller.
 * onCreate copies the goto and counter name/value arrays from the launching intent and appends one
 * extra goto entry whose value is 0. On first creation it passes all four arrays to the fragment.
 * Cancel, confirm, back and Up each end in finishWithResult, which has the fragment fill the
 * result intent. Only the confirm button produces RESULT_OK.
 */
package com.welrovio.touchmacro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.touchmacro.pro.R;

import i2.CancelClickListener;
import i2.ConfirmClickListener;

import m2.TouchEditSelectedFragment;

public class TouchEditSelectedActivity extends AppCompatActivity {
    /**
     * Parallel arrays shown by the fragment: the name and the value at the same index describe one
     * goto target, and the goto pair holds one slot more than the caller passed.
     */
    CharSequence[] gotoNames;
    CharSequence[] gotoValues;
    CharSequence[] counterNames;
    CharSequence[] counterValues;

    /**
     * Static entry point for CancelClickListener, which holds this activity and delegates here
     * because cancelClick is private.
     */
    public static void forwardCancelClick(TouchEditSelectedActivity touchEditSelectedActivity, View view) {
        touchEditSelectedActivity.cancelClick(view);
    }

    private void cancelClick(View view) {
        finishWithResult(true);
    }

    /**
     * The fragment is looked up by the tag it was added under, and fillResultIntent writes its
     * values into the intent. A positive return is stored as the boolean "error" extra. Cancel and
     * confirm send the same kind of intent and differ only in result code.
     */
    void finishWithResult(boolean cancelled) {
        Intent intent = new Intent();
        intent.putExtra("error", ((TouchEditSelectedFragment) getSupportFragmentManager().findFragmentByTag("PrefTouchEditSelectedFragment")).fillResultIntent(intent) > 0);
        if (cancelled) {
            setResult(RESULT_CANCELED, intent);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Back counts as cancel, yet the fragment still fills the result intent.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(true);
    }

    public static void forwardConfirmClick(TouchEditSelectedActivity touchEditSelectedActivity, View view) {
        touchEditSelectedActivity.confirmClick(view);
    }

    private void confirmClick(View view) {
        finishWithResult(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_edit_selected_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_edit_selected);
        Bundle extras = getIntent().getExtras();
        String[] passedGotoNames = extras.getStringArray("goto_names");
        String[] passedGotoValues = extras.getStringArray("goto_values");
        String[] passedCounterNames = extras.getStringArray("counter_names");
        String[] passedCounterValues = extras.getStringArray("counter_values");
        // The goto arrays are sized from the names array plus one slot for the appended entry, so
        // three passed names give length 4, with the extra entry at index 3; the values array must
        // have at least as many entries as the names array.
        this.gotoNames = new CharSequence[(passedGotoNames.length + 1)];
        this.gotoValues = new CharSequence[(passedGotoNames.length + 1)];
        this.counterNames = new CharSequence[passedCounterNames.length];
        this.counterValues = new CharSequence[passedCounterNames.length];
        int counterIndex = 0;
        int gotoIndex = 0;
        while (true) {
            if (gotoIndex >= passedGotoNames.length) {
                break;
            }
            this.gotoNames[gotoIndex] = passedGotoNames[gotoIndex];
            this.gotoValues[gotoIndex] = passedGotoValues[gotoIndex];
            gotoIndex++;
        }
        // After the loop gotoIndex equals the passed length, so this fills the last slot.
        this.gotoNames[gotoIndex] = "0. " + getString(R.string.goto_beginning);
        this.gotoValues[gotoIndex] = Integer.toString(0);
        while (counterIndex < passedCounterNames.length) {
            this.counterNames[counterIndex] = passedCounterNames[counterIndex];
            this.counterValues[counterIndex] = passedCounterValues[counterIndex];
            counterIndex++;
        }
        // On recreation the fragment manager restores the existing fragment under the same tag, so
        // adding it again would create a second one.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putCharSequenceArray("goto_names", this.gotoNames);
            bundle.putCharSequenceArray("goto_values", this.gotoValues);
            bundle.putCharSequenceArray("counter_names", this.counterNames);
            bundle.putCharSequenceArray("counter_values", this.counterValues);
            getSupportFragmentManager().beginTransaction().add(R.id.edit_selected_pref_fragment_container, TouchEditSelectedFragment.class, bundle, "PrefTouchEditSelectedFragment").commit();
        }
        // Listeners are attached on every creation because the views are rebuilt each time.
        findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.confirm_button).setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finishWithResult(true);
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
