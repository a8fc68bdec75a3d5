/*
 * Form for creating or editing one alarm: the macro file to run, a start time and an uptime
 * number. onCreate fills defaults: the first listed macro file, the current time and an uptime of
 * 10. Each default is then overridden by any extra the caller supplied, and the result is shown.
 * The time picker and the macro list dialog change these fields and redraw them through
 * refreshViews. Saving returns index, file, time and uptime as RESULT_OK extras, and an index left
 * at -1 marks a new alarm.
 */
package com.welrovio.touchmacro.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import com.welrovio.alarm.AlarmStore;

import f2.BackupFiles;

import j2.AlarmAddCancelListener;
import j2.AlarmAddSaveListener;
import j2.MacroDialogOpenListener;
import j2.MacroPickListener;
import j2.TimePickedListener;
import j2.TimePickerOpenListener;

import java.util.Calendar;
import java.util.Objects;

import k2.RangeInputFilter;

public class AlarmAddActivity extends AppCompatActivity {
    /**
     * Stays -1 unless the caller passes an "index" extra; the receiving list appends on -1 and
     * replaces the entry at that position otherwise.
     */
    int alarmIndex;
    AlarmStore alarmStore;
    /**
     * Set only when the chosen file name contains a dot; otherwise the earlier value is kept.
     */
    String macroBaseName;
    String macroFile;
    /**
     * Time of day packed as hour*100+minute, so 14:05 is stored as 1405.
     */
    int startTime;
    /**
     * Number taken from the text field, default 10; a value of 0 keeps saveAlarm from returning a
     * result.
     */
    int uptime;

    public AlarmAddActivity() {
        this.alarmIndex = -1;
    }

    public static void forwardShowTimePicker(AlarmAddActivity alarmAddActivity, View view) {
        alarmAddActivity.showTimePicker(view);
    }

    private void showTimePicker(View view) {
        // Opens the picker at the stored time: 1405/100 gives hour 14 and 1405%100 gives minute 5.
        MaterialTimePicker timePicker = new MaterialTimePicker.Builder()
                .setTheme(R.style.TimePickerTheme).setTimeFormat(TimeFormat.CLOCK_24H).setHour(this.startTime / 100).setMinute(this.startTime % 100).build();
        timePicker.show(getSupportFragmentManager(), "AlarmAddActivity");
        // Confirming the picker runs TimePickedListener, which leads to onTimePicked.
        timePicker.addOnPositiveButtonClickListener(new TimePickedListener(this, timePicker));
    }

    public static void forwardShowMacroDialog(AlarmAddActivity alarmAddActivity, View view) {
        alarmAddActivity.openMacroDialog(view);
    }

    private void openMacroDialog(View view) {
        showMacroDialog();
    }

    public static void forwardSaveAlarm(AlarmAddActivity alarmAddActivity, View view) {
        alarmAddActivity.saveAlarm(view);
    }

    private void saveAlarm(View view) {
        ((TextView) findViewById(R.id.textMacro)).setText(this.macroFile);
        ((TextView) findViewById(R.id.textTime)).setText(AlarmStore.formatTime(this.startTime));
        // An empty field keeps the previous uptime instead of resetting it.
        String uptimeText = ((EditText) findViewById(R.id.editTextNumber)).getText().toString();
        if (!uptimeText.isEmpty()) {
            this.uptime = Integer.parseInt(uptimeText);
        }
        // With an uptime of 0 nothing is returned and the screen stays open.
        if (this.uptime != 0) {
            Intent intent = new Intent();
            intent.putExtra("index", this.alarmIndex);
            intent.putExtra("macroFile", this.macroFile);
            intent.putExtra("startTime", this.startTime);
            intent.putExtra("uptime", this.uptime);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public static void forwardSelectMacro(AlarmAddActivity alarmAddActivity, String[] macroFiles, DialogInterface dialogInterface, int which) {
        alarmAddActivity.selectMacro(macroFiles, dialogInterface, which);
    }

    private void selectMacro(String[] macroFiles, DialogInterface dialogInterface, int which) {
        // which is the tapped position in the same array the dialog was built from.
        this.macroFile = macroFiles[which];
        // "report.txt" gives "report" and "a.b.c" gives "a.b", because the cut is at the last dot.
        if (this.macroFile.contains(".")) {
            this.macroBaseName = this.macroFile.substring(0, this.macroFile.lastIndexOf('.'));
        }
        refreshViews();
    }

    public static void forwardCancelEdit(AlarmAddActivity alarmAddActivity, View view) {
        alarmAddActivity.cancelEdit(view);
    }

    private void cancelEdit(View view) {
        finish();
    }

    public static void forwardTimePicked(AlarmAddActivity alarmAddActivity, MaterialTimePicker timePicker, View view) {
        alarmAddActivity.onTimePicked(timePicker, view);
    }

    private void onTimePicked(MaterialTimePicker timePicker, View view) {
        // Repacks the picked time into the hhmm form, so 9:30 becomes 930.
        this.startTime = (timePicker.getHour() * 100) + timePicker.getMinute();
        refreshViews();
        this.alarmStore.loadAlarms(this, true);
    }

    void showMacroDialog() {
        // Lists the files again each time, so the dialog reflects the files present when it opens.
        String[] macroFiles = BackupFiles.listMacroFiles();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(R.string.macro_title);
        builder.setNegativeButton(R.string.cancel, null);
        // With no files the dialog gets a message, and the cancel button is its way out.
        if (macroFiles == null || macroFiles.length == 0) {
            builder.setMessage(R.string.no_macro_file);
        }
        builder.setItems(macroFiles, new MacroPickListener(this, macroFiles));
        builder.show();
    }

    /**
     * Rewrites all three fields from the stored state, which also replaces any uptime text typed
     * but not yet saved.
     */
    void refreshViews() {
        ((TextView) findViewById(R.id.textMacro)).setText(this.macroFile);
        ((TextView) findViewById(R.id.textTime)).setText(AlarmStore.formatTime(this.startTime));
        ((EditText) findViewById(R.id.editTextNumber)).setText(Integer.toString(this.uptime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_add);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.alarm_title);
        this.alarmStore = new AlarmStore();
        String[] macroFiles = BackupFiles.listMacroFiles();
        findViewById(R.id.cancel_edit).setOnClickListener(new AlarmAddCancelListener(this));
        findViewById(R.id.openTimePicker).setOnClickListener(new TimePickerOpenListener(this));
        ((EditText) findViewById(R.id.editTextNumber)).setFilters(new InputFilter[]{new RangeInputFilter(1)});
        findViewById(R.id.openMacroDialog).setOnClickListener(new MacroDialogOpenListener(this));
        findViewById(R.id.saveAlarm).setOnClickListener(new AlarmAddSaveListener(this));
        Calendar now = Calendar.getInstance();
        // Falls back to an empty string when no files exist, so the contains check below does not
        // hit null.
        this.macroFile = (macroFiles != null && macroFiles.length > 0) ? macroFiles[0] : "";
        this.startTime = (now.get(Calendar.HOUR_OF_DAY) * 100) + now.get(Calendar.MINUTE);
        this.uptime = 10;
        // Each extra overrides its default only when present; -1 is the "absent" marker for the
        // int extras.
        if (getIntent().getStringExtra("macroFile") != null) {
            this.macroFile = getIntent().getStringExtra("macroFile");
        }
        if (getIntent().getIntExtra("startTime", -1) != -1) {
            this.startTime = getIntent().getIntExtra("startTime", -1);
        }
        if (getIntent().getIntExtra("uptime", -1) != -1) {
            this.uptime = getIntent().getIntExtra("uptime", -1);
        }
        if (getIntent().getIntExtra("index", -1) != -1) {
            this.alarmIndex = getIntent().getIntExtra("index", -1);
        }
        // Derives the base name the same way as selectMacro.
        if (this.macroFile.contains(".")) {
            this.macroBaseName = this.macroFile.substring(0, this.macroFile.lastIndexOf('.'));
        }
        refreshViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up behaves like back and returns no result.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
