/*
 * Lets the user link each installed launcher app to one of the stored macro files. onCreate builds
 * one list row per package found through its launcher activities. Tapping a row opens a chooser
 * dialog whose first entry is the "none" string, followed by the macro file names.
 * onListItemSelected records the clicked dialog row in selectedIndex, and the OK handler reads it
 * to put or remove that package's entry in SettingsStore, then saves and redraws the list. The
 * public static forward methods give the listener classes access to the private handlers.
 */
package com.welrovio.touchmacro.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import f2.BackupFiles;
import util.SettingsStore;

import listeners.ApplySelectionListener;
import listeners.ChoiceClickListener;
import listeners.ChooserShowListener;
import listeners.ContinueListener;
import listeners.ExitConfirmListener;
import listeners.PackageClickListener;

import adapters.AppListAdapter;

import p2.AppLog;

import java.util.ArrayList;
import java.util.Arrays;

public class AutoOpenSettingActivity extends AppCompatActivity {
    /**
     * Rows of the main list, backed by the shared SettingsStore; notifyDataSetChanged is called on
     * it after each save so the rows are redrawn.
     */
    private AppListAdapter adapter;
    /**
     * Index into the current dialog's choices list, where 0 is the "none" entry. The field is
     * shared across dialogs, so each dialog sets it again when it is shown by simulating a click.
     */
    private int selectedIndex;
    /**
     * The list inside the chooser dialog, replaced each time a chooser is opened;
     * preselectCurrentChoice clicks rows in it.
     */
    private ListView listView;
    public static final void onAccessibilityDialogPositive(AutoOpenSettingActivity autoOpenSettingActivity, DialogInterface dialogInterface, int which) { autoOpenSettingActivity.openAccessibilitySettings(dialogInterface, which); }
    public static final void forwardApplySelection(AutoOpenSettingActivity autoOpenSettingActivity, AppListAdapter.AppEntry appEntry, ArrayList choices, DialogInterface dialogInterface, int which) { autoOpenSettingActivity.applyChoiceAndSave(appEntry, choices, dialogInterface, which); }
    public static final void forwardListItemSelected(AutoOpenSettingActivity autoOpenSettingActivity, AdapterView adapterView, View view, int position, long id) { autoOpenSettingActivity.onListItemSelected(adapterView, view, position, id); }
    public static final void forwardListItemClick(AutoOpenSettingActivity autoOpenSettingActivity, AdapterView adapterView, View view, int position, long id) { autoOpenSettingActivity.showPackageChooser(adapterView, view, position, id); }
    public static final void forwardPreselect(AutoOpenSettingActivity autoOpenSettingActivity, AppListAdapter.AppEntry appEntry, ArrayList choices, DialogInterface dialogInterface) { autoOpenSettingActivity.preselectCurrentChoice(appEntry, choices, dialogInterface); }
    /**
     * Opens the system accessibility settings, then leaves through super.onBackPressed so this
     * class's own onBackPressed, which shows the exit dialog, is bypassed.
     */
    private final void openAccessibilitySettings(DialogInterface dialogInterface, int which) {
        startActivity(new Intent("android.settings.ACCESSIBILITY_SETTINGS"));
        super.onBackPressed();
    }
    /**
     * Calls the superclass back handling directly, because calling onBackPressed here would open
     * the save-and-exit dialog again instead of leaving.
     */
    private final void dismissAndExit(DialogInterface dialogInterface, int which) { super.onBackPressed(); }
    /**
     * Uses the row id rather than the position; for an ArrayAdapter the two are equal, and
     * preselectCurrentChoice passes the same value for both.
     */
    private final void onListItemSelected(AdapterView adapterView, View view, int position, long id) { this.selectedIndex = (int) id; }
    /**
     * Relies on selectedIndex having been set for the current dialog, which the preselection on
     * show ensures. The package name is the key, and the app's display name is stored alongside
     * the chosen macro file; the store is written out in both branches.
     */
    private final void applyChoiceAndSave(AppListAdapter.AppEntry appEntry, ArrayList choices, DialogInterface dialogInterface, int which) {
        // Entry 0 is the "none" choice and clears the stored setting
        if (this.selectedIndex == 0) {
            SettingsStore.getInstance().remove(appEntry.packageName);
        } else {
            SettingsStore settingsStore = SettingsStore.getInstance();
            settingsStore.put(appEntry.name, appEntry.packageName, (String) choices.get(this.selectedIndex));
        }
        SettingsStore.getInstance().save();
        this.adapter.notifyDataSetChanged();
    }
    /**
     * Looks up the macro stored for this app and simulates a click on its row, so the check mark
     * and selectedIndex both match the saved choice. Example: stored "b" with choices [none, a, b]
     * clicks index 2; nothing stored, or no match, clicks index 0.
     */
    private final void preselectCurrentChoice(AppListAdapter.AppEntry appEntry, ArrayList choices, DialogInterface dialogInterface) {
        String pkgName = SettingsStore.getInstance().get(appEntry.packageName);
        // Equals choices.size(); the array is built only to read its length.
        int length = choices.toArray(new String[0]).length;
        boolean isFound = false;
        for (int i = 0; i < length; i++) {
            if (pkgName != null) {
                // compareTo returning 0 means an exact string match, so the first equal entry
                // wins.
                if (((String) choices.get(i)).compareTo(pkgName) == 0) {
                    isFound = true;
                    this.listView.performItemClick(this.listView, i, i);
                    break;
                }
            }
        }
        // Falls back to row 0 so that selectedIndex is reset even when an earlier dialog left it
        // at another value.
        if (!isFound) {
            this.listView.performItemClick(this.listView, 0, 0);
        }
    }
    /**
     * Handles a tap on the main list: fetches the app at that position and builds the chooser from
     * the macro file names.
     */
    private final void showPackageChooser(AdapterView adapterView, View view, int position, long id) {
        AppListAdapter.AppEntry appEntry = (AppListAdapter.AppEntry)adapter.getItem(position);
        String[] packages = BackupFiles.listMacroFiles();
        // With no macro files there is nothing to choose, so only a toast is shown and no dialog
        // opens.
        if (packages == null || packages.length == 0) {
            Toast.makeText(this, R.string.noinstalledpkg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Arrays.asList returns a fixed-size list, so it is wrapped in an ArrayList to allow
        // inserting the none entry at index 0; every file's index moves up by one as a result.
        ArrayList choices = new ArrayList(Arrays.asList(Arrays.copyOf(packages, packages.length)));
        choices.add(0, this.getString(R.string.none));
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.currentActivity);
        // The single-choice row layout draws the check mark that setChoiceMode and
        // performItemClick update.
        ArrayAdapter choiceAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, choices);
        View chooserView = getLayoutInflater().inflate(R.layout.activity_show_list, null);
        ((TextView)chooserView.findViewById(R.id.dialog_title)).setText(R.string.xasListOfPkgs);
        this.listView = chooserView.findViewById(R.id.show_all_package);
        this.listView.setAdapter(choiceAdapter);
        // Single choice, so only one row can be checked at a time.
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.listView.setOnItemClickListener(new ChoiceClickListener(this));
        builder.setView(chooserView);
        builder.setNegativeButton(R.string.cancel, null);
        // Cancel has no listener and changes nothing; OK applies the current selectedIndex to this
        // app.
        builder.setPositiveButton(R.string.ok, new ApplySelectionListener(this, appEntry, choices));
        Dialog dialog = builder.create();
        // The preselection runs each time the dialog is displayed, so every opening starts from
        // the stored choice.
        dialog.setOnShowListener(new ChooserShowListener(this, appEntry, choices));
        dialog.show();
    }
    public static final void forwardDismissAndExit(AutoOpenSettingActivity autoOpenSettingActivity, DialogInterface dialogInterface, int which) { autoOpenSettingActivity.dismissAndExit(dialogInterface, which); }
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage(R.string.saveandexit).setPositiveButton(R.string.yes, new ExitConfirmListener(this)).setNegativeButton(android.R.string.cancel, new ContinueListener(this)).create().show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used as the log tag for each installed-package line below.
        String localClassName = getLocalClassName();
        setContentView(R.layout.activity_auto_open_setting);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.currentActivity);
        adapter = new AppListAdapter(this, SettingsStore.getInstance());
        PackageManager pm = getPackageManager();
        // MAIN plus LAUNCHER matches only apps with a launcher entry, giving one ResolveInfo per
        // launcher activity.
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(mainIntent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            PackageInfo pinfo = null;
            ApplicationInfo appInfo = null;
            try {
                pinfo = getPackageManager().getPackageInfo(packageName, 0);
                // If the lookup fails, appInfo stays null and the row gets a null label and icon.
                appInfo = pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String label = null;
            Drawable appIcon = null;
            if (appInfo != null) {
                label = (String)getPackageManager().getApplicationLabel(appInfo);
                appIcon = getPackageManager().getApplicationIcon(appInfo);
            }
            // An app with several launcher activities yields several ResolveInfo entries; this
            // check keeps one row per package.
            if (!adapter.contains(packageName)) {
                adapter.add(label, packageName, appIcon);
            }
            // pinfo is null when getPackageInfo threw, and the log line is then skipped.
            if (pinfo != null) AppLog.info(localClassName, "Installed :" + Integer.toBinaryString(pinfo.applicationInfo.flags) + ":" + label + ":" + packageName);

        }
        // Called once, after all rows are added and before the adapter is attached to the list.
        adapter.prepare();
        ListView list = findViewById(R.id.show_package);


        list.setAdapter(adapter);
        list.setOnItemClickListener(new PackageClickListener(this));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar up button goes through the same exit confirmation as Back.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    protected void onStop() { super.onStop(); }
}
