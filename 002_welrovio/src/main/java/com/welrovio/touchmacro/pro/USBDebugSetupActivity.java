/*
 * Guides the user through enabling ADB and opening the TCP port, polling the device state while
 * the screen is visible. onResume starts a Timer whose AdbStatusTask first runs after 100 ms and
 * then every 3 s, moving to the UI thread to call refreshDebugState; onPause cancels it. Each step
 * is shown as a checkbox, and bold text marks the earliest unfinished step. The wireless card
 * becomes clickable only once both earlier steps are done.
 */
package com.welrovio.touchmacro.pro;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import f2.AppSettings;
import util.SystemProperties;

import listeners.HelpClickListener;
import listeners.WirelessCardClickListener;

import java.util.Objects;
import java.util.Timer;

public class USBDebugSetupActivity extends AppCompatActivity {

    TextView portLabel;
    /**
     * Non-null only between onResume and onPause. A cancelled Timer cannot schedule again, so it
     * is dropped here and a new one is created on resume.
     */
    private Timer refreshTimer;
    TextView tcpLabel;
    TextView wirelessLabel;
    CheckBox wirelessDebugBox;
    CardView wirelessCard;
    CheckBox tcpPortBox;
    CheckBox adbEnabledBox;

    public static final void forwardCardClick(USBDebugSetupActivity uSBDebugSetupActivity, View view) {
        uSBDebugSetupActivity.openDeveloperHelp(view);
    }
    /**
     * The action marks that debugging was enabled.
     */
    private final void onDoneClick(View view) { Intent intent = new Intent(); intent.setAction("ADB.Debug.Enabled"); setResult(RESULT_OK, intent);
        // finish() only schedules the close, so the flag on the next line is still set. This
        // method holds the flag in memory and does not save it.
        finish();
        AppSettings.adbDebugEnabled = true; }

    /**
     * Opens the help address from a string resource in any app that handles VIEW. If none exists,
     * the in-app WebViewActivity loads the same address from its "url" extra.
     */
    private final void openDeveloperHelp(View view) {
        String string = getString(R.string.devmode_androd);
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(string)));
        } catch (ActivityNotFoundException unused) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", string);
            startActivity(intent);
        }
    }
    public static final void forwardDoneClick(USBDebugSetupActivity uSBDebugSetupActivity, View view) { uSBDebugSetupActivity.onDoneClick(view); }
    /**
     * Reads two system values and updates the three steps. Example: with ADB on and a port
     * property of "5555", the first box is checked, the TCP labels turn bold, and the wireless
     * step stays unchecked with its card unclickable.
     */
    public void refreshDebugState() {
        // A missing setting reads as the default 0, so it is treated as ADB being off.
        boolean needADBdev = Settings.Global.getInt(getContentResolver(), "adb_enabled", 0) == 0;
        // Bold text marks the setup step that still has to be done
        if (needADBdev) {
            adbEnabledBox.setChecked(false);
            adbEnabledBox.setTypeface(null, Typeface.BOLD);
        } else {
            adbEnabledBox.setChecked(true);
            adbEnabledBox.setTypeface(null, Typeface.NORMAL);
        }
        boolean tcpPortOpened = SystemProperties.get("service.adb.tcp.port").contains("7777");
        if (tcpPortOpened) {
            tcpPortBox.setChecked(true);
            tcpLabel.setTypeface(null, Typeface.NORMAL);
            portLabel.setTypeface(null, Typeface.NORMAL);
        } else {
            tcpPortBox.setChecked(false);
            // The TCP labels are bolded only when ADB is already on; otherwise the ADB step is the
            // bold one, so a single step stays highlighted.
            if (!needADBdev) {
                tcpLabel.setTypeface(null, Typeface.BOLD);
                portLabel.setTypeface(null, Typeface.BOLD);
            } else {
                tcpLabel.setTypeface(null, Typeface.NORMAL);
                portLabel.setTypeface(null, Typeface.NORMAL);
            }
        }
        // The wireless step counts as ready only when both earlier steps are, and the early return
        // skips the ready styling below.
        if (needADBdev || !tcpPortOpened) {
            wirelessDebugBox.setChecked(false);
            wirelessCard.setClickable(false);
            wirelessLabel.setTextColor(getResources().getColor(R.color.onsurface));
            return;
        }
        wirelessDebugBox.setChecked(true);
        wirelessCard.setClickable(true);
        wirelessLabel.setTextColor(getResources().getColor(R.color.card_title_normal));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usb_debugging_setup);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);

        adbEnabledBox = (CheckBox) findViewById(R.id.devmode_check);
        tcpPortBox = (CheckBox) findViewById(R.id.tcpport_check);
        wirelessDebugBox = (CheckBox) findViewById(R.id.wireless_check);

        tcpLabel = (TextView) findViewById(R.id.usb_tcp_text);
        portLabel = (TextView) findViewById(R.id.usb_port_text);
        wirelessLabel = (TextView) findViewById(R.id.usb_wireless_text);
        (wirelessCard = (CardView) findViewById(R.id.wirelessCard)).setOnClickListener(new WirelessCardClickListener(this));
        findViewById(R.id.done_btn).setOnClickListener(new HelpClickListener(this));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up button goes through the normal Back handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.refreshTimer = null;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check avoids starting a second Timer if onResume runs without a matching
        // onPause.
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
            Timer timer = this.refreshTimer;
            timer.schedule(new AdbStatusTask(this), 100, 3000);
        }

    }
}
