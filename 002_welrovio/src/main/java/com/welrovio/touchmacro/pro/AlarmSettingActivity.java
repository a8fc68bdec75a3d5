/*
 * Lists the stored alarms and lets the user add one, edit one, or switch the list into edit mode.
 * The list is loaded from AlarmStore in onCreate and shared with the adapter, so changes to it
 * appear after notifyDataSetChanged. It is written back on every pause, and the store is released
 * on destroy. Adding and editing both launch AlarmAddActivity through one launcher. An OK result
 * replaces the entry at the returned index or appends a new one, and then the overlap flags of
 * every alarm are recomputed.
 */
package com.welrovio.touchmacro.pro;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.alarm.AlarmStore;
import com.welrovio.touchmacro.ServiceJNI;

import e2.AlarmData;

import j2.AddAlarmClickListener;
import j2.AlarmItemClickListener;
import j2.ExactAlarmPermissionListener;
import j2.NoOpDialogListener;

import k2.AlarmListAdapter;

import java.util.List;
import java.util.Objects;

public class AlarmSettingActivity extends AppCompatActivity {
    /**
     * Built on the same list object as alarms, so edits to that list show up once it is notified.
     */
    private AlarmListAdapter alarmAdapter;
    /**
     * Flipped by the edit menu item and passed on to the adapter.
     */
    private boolean editMode = false;
    /**
     * Holds AlarmData objects; the adapter, handleResult and saveAlarms all work on this single
     * instance.
     */
    List alarms;
    AlarmStore alarmStore;
    /**
     * Registered in the constructor because result launchers must be registered before the
     * activity starts.
     */
    ActivityResultLauncher<Intent> editLauncher;

    public static void forwardNoOpDialogClick(DialogInterface dialogInterface, int which) {
        noOpDialogClick(dialogInterface, which);
    }

    public static void forwardAddAlarmClick(AlarmSettingActivity alarmSettingActivity, View view) {
        alarmSettingActivity.addAlarm(view);
    }

    public static void forwardAlarmItemClick(AlarmSettingActivity alarmSettingActivity, AdapterView adapterView, View view, int position, long id) {
        alarmSettingActivity.editAlarm(adapterView, view, position, id);
    }

    /**
     * True when the first alarm starts inside [start, start+uptime) of the second, in minutes
     * since midnight; 930 with 900 lasting 45 gives 570 within 540..585. A run past midnight
     * also covers the next day's start: 0010 is within 2350 lasting 30.
     */
    boolean overlaps(AlarmData alarm, AlarmData other) {
        // Converts hhmm to minutes since midnight: 930 becomes 9*60+30 = 570.
        long start = ((alarm.startTime / 100) * 60) + (alarm.startTime % 100);
        // End of the other alarm in minutes, which can exceed 1440 when its run crosses midnight.
        long otherEnd = ((other.startTime / 100) * 60) + (other.startTime % 100) + other.uptime;
        // The second test shifts start by one day, 1440 minutes, to catch runs that wrap past
        // midnight.
        return (start >= ((other.startTime / 100) * 60) + (other.startTime % 100) && start < otherEnd) || start + 1440 < otherEnd;
    }

    public AlarmSettingActivity() {
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                handleResult(result);
            }

            public void handleResult(ActivityResult result) {
                // Only RESULT_OK results are applied; cancelled edits leave the list unchanged.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    // -1 comes back for a new alarm and leads to the append branch below.
                    int index = data.getIntExtra("index", -1);
                    String macroFile = data.getStringExtra("macroFile");
                    int startTime = data.getIntExtra("startTime", 0);
                    int uptime = data.getIntExtra("uptime", 0);
                    AlarmData alarmData = new AlarmData();
                    // macroName is left unset when the file name has no dot.
                    if (macroFile.contains(".")) {
                        alarmData.macroName = macroFile.substring(0, macroFile.lastIndexOf('.'));
                    }
                    alarmData.macroFile = macroFile;
                    alarmData.startTime = startTime;
                    alarmData.uptime = uptime;
                    alarmData.enabled = true;
                    // A non-negative index is the list position sent by editAlarm, so the new data
                    // replaces that entry.
                    if (index >= 0) {
                        AlarmSettingActivity.this.alarms.set(index, alarmData);
                    } else {
                        AlarmSettingActivity.this.alarms.add(alarmData);
                    }
                    // Flag every alarm that starts while another enabled alarm is still running.
                    for (AlarmData alarm : (List<AlarmData>) AlarmSettingActivity.this.alarms) {
                        alarm.overlapping = false;
                        // Every ordered pair is checked, so two alarms can each flag the other. A
                        // disabled alarm is never used as the other side, but it can still be
                        // flagged itself.
                        for (AlarmData other : (List<AlarmData>) AlarmSettingActivity.this.alarms) {
                            if (!other.enabled || alarm == other || !AlarmSettingActivity.this.overlaps(alarm, other)) {
                                continue;
                            }
                            alarm.overlapping = true;
                        }
                    }
                    // Redraws the list so new entries and changed flags appear; saving waits for
                    // onPause.
                    AlarmSettingActivity.this.alarmAdapter.notifyDataSetChanged();
                }
            }
        });
        // Created in the constructor so it exists before onCreate loads from it.
        this.alarmStore = new AlarmStore();
        this.editLauncher = launcher;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the store once the activity is destroyed.
        this.alarmStore.release();
    }

    public static void forwardRequestExactAlarm(AlarmSettingActivity alarmSettingActivity, View view) {
        alarmSettingActivity.requestExactAlarmPermission(view);
    }

    private void requestExactAlarmPermission(View view) {
        // On Android 12 (API 31) and newer, opens the system page for the exact-alarm permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startActivity(new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM"));
            return;
        }
        // On older versions, opens this app's details page in system settings instead.
        startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName())));
    }

    private static void noOpDialogClick(DialogInterface dialogInterface, int which) {
    }

    private void addAlarm(View view) {
        Intent intent = new Intent(view.getContext(), AlarmAddActivity.class);
        // When getBooleanValue returns false, a dialog is shown and AlarmAddActivity is not
        // launched.
        if (!ServiceJNI.getInstance().getBooleanValue(this, 1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.alarm_free_not_available);
            builder.setPositiveButton(R.string.okay, new NoOpDialogListener());
            builder.create().show();
            return;
        }
        this.editLauncher.launch(intent);
    }

    private void editAlarm(AdapterView adapterView, View view, int position, long id) {
        Intent intent = new Intent(view.getContext(), AlarmAddActivity.class);
        // position indexes alarms directly because the adapter is built on the same list.
        AlarmData alarmData = (AlarmData) this.alarms.get(position);
        // Sending the position lets the result handler replace this entry instead of appending
        // one.
        intent.putExtra("index", position);
        intent.putExtra("macroFile", alarmData.macroFile);
        intent.putExtra("startTime", alarmData.startTime);
        intent.putExtra("uptime", alarmData.uptime);
        this.editLauncher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_edit);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.alarm_title);
        this.alarms = this.alarmStore.loadAlarms(this, true);
        this.alarmAdapter = new AlarmListAdapter(this, this.alarms);
        ListView listView = findViewById(R.id.my_alarms);
        listView.setAdapter(this.alarmAdapter);
        listView.setOnItemClickListener(new AlarmItemClickListener(this));
        findViewById(2131296587).setOnClickListener(new ExactAlarmPermissionListener(this));
        findViewById(2131296733).setOnClickListener(new AddAlarmClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != android.R.id.home) {
            if (itemId != R.id.action_edit_alarms) {
                return super.onOptionsItemSelected(menuItem);
            }
            // Flips the mode and hands it to the adapter, which then redraws its rows.
            this.editMode = !this.editMode;
            this.alarmAdapter.setEditMode(this.editMode);
            ((ListView) findViewById(R.id.my_alarms)).deferNotifyDataSetChanged();
            this.alarmAdapter.notifyDataSetChanged();
            return true;
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also runs when AlarmAddActivity opens on top, so the list is saved before an edit and
        // again at the next pause after the result arrives.
        this.alarmStore.saveAlarms(this, this.alarms);
    }
}
