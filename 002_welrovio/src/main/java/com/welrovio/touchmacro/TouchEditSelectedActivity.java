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

/**
 * Screen for editing the selected macro items; the jump-target and counter choices come from the
 * launching intent and are handed to the preference fragment.
 */
public class TouchEditSelectedActivity extends AppCompatActivity {
    CharSequence[] gotoNames;
    CharSequence[] gotoValues;
    CharSequence[] counterNames;
    CharSequence[] counterValues;

    public static void forwardCancelClick(TouchEditSelectedActivity touchEditSelectedActivity, View view) {
        touchEditSelectedActivity.cancelClick(view);
    }

    private void cancelClick(View view) {
        finishWithResult(true);
    }

    void finishWithResult(boolean z) {
        Intent intent = new Intent();
        // The "error" extra is true when the fragment reports a count above zero from filling the
        // intent; it is set on both the cancel and the confirm result.
        intent.putExtra("error", ((TouchEditSelectedFragment) getSupportFragmentManager().findFragmentByTag("PrefTouchEditSelectedFragment")).fillResultIntent(intent) > 0);
        // A true argument reports RESULT_CANCELED (0), false reports RESULT_OK (-1).
        if (z) {
            setResult(0, intent);
        } else {
            setResult(-1, intent);
        }
        finish();
    }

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
        // The four string-array extras are required; a missing one makes the length reads below
        // throw.
        Bundle extras = getIntent().getExtras();
        String[] stringArray = extras.getStringArray("goto_names");
        String[] stringArray2 = extras.getStringArray("goto_values");
        String[] stringArray3 = extras.getStringArray("counter_names");
        String[] stringArray4 = extras.getStringArray("counter_values");
        // One extra slot at the end holds the "go to beginning" entry, so three passed targets
        // give four entries.
        this.gotoNames = new CharSequence[(stringArray.length + 1)];
        this.gotoValues = new CharSequence[(stringArray.length + 1)];
        // Counter arrays are sized from the counter names, so counter_values must be at least that
        // long.
        this.counterNames = new CharSequence[stringArray3.length];
        this.counterValues = new CharSequence[stringArray3.length];
        int i = 0;
        int i2 = 0;
        while (true) {
            if (i2 >= stringArray.length) {
                break;
            }
            this.gotoNames[i2] = stringArray[i2];
            this.gotoValues[i2] = stringArray2[i2];
            i2++;
        }
        // The appended entry always has the value "0" and sits after the passed targets.
        this.gotoNames[i2] = "0. " + getString(R.string.goto_beginning);
        this.gotoValues[i2] = Integer.toString(0);
        while (i < stringArray3.length) {
            this.counterNames[i] = stringArray3[i];
            this.counterValues[i] = stringArray4[i];
            i++;
        }
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it with its saved arguments.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            bundle.putCharSequenceArray("goto_names", this.gotoNames);
            bundle.putCharSequenceArray("goto_values", this.gotoValues);
            bundle.putCharSequenceArray("counter_names", this.counterNames);
            bundle.putCharSequenceArray("counter_values", this.counterValues);
            getSupportFragmentManager().beginTransaction().add(R.id.edit_selected_pref_fragment_container, TouchEditSelectedFragment.class, bundle, "PrefTouchEditSelectedFragment").commit();
        }
        findViewById(R.id.cancel_button).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.confirm_button).setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // 16908332 is android.R.id.home, the action-bar up button.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        // This finish already sets a cancelled result; the back press that follows repeats the
        // same path.
        finishWithResult(true);
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
