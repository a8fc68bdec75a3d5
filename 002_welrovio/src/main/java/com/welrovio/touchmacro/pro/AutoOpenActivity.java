/*
 * Shows a dialog that prepares macro playback for one package when that package is auto-opened.
 * Tapping OK first saves the macro name stored for the package, then asks for screen capture
 * consent. The result intent is then stored in MediaProjectionState. Next the code starts an
 * AdbRunner for runner types 2, 3 and 4, or the accessibility service otherwise. While the
 * AdbRunner prepares, both buttons are disabled. onDeviceReady starts TouchMacroService, and
 * onRunnerResult either closes the dialog or re-enables the buttons. Cancel forgets the package's
 * stored entry.
 */
package com.welrovio.touchmacro.pro;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.touchmacro.TouchMacroService;

import macro.MacroSession;

import f2.AppSettings;
import f2.ScreenController;
import util.SettingsStore;

import overlay.OverlayController;
import overlay.OverlayHost;

import projection.MediaProjectionState;

import common.AdbRunner;
import common.NotificationChannels;
import common.ServiceAction;

public class AutoOpenActivity extends AppCompatActivity
        implements OverlayHost, AdbRunner.Listener {
    Context context;

    MacroSession state;
    ScreenController  presenter;
    OverlayController controller;
    String packageName;
    /**
     * Screen capture consent launcher; its result goes to onCaptureResult.
     */
    ActivityResultLauncher<Intent> captureLauncher;


    /**
     * The launcher is registered in the constructor because activity result registration must
     * happen before the activity is started.
     */
    public AutoOpenActivity() {
        this.captureLauncher =
                registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),

        result -> onCaptureResult(result)
        );
    }



    @Override
    public OverlayController getController() {
        return controller;
    }

    @Override
    public boolean isPlaying() {
        return state.isPlaying();
    }
    @Override
    public boolean isPaused() {
        return state.isPaused();
    }
    @Override
    public boolean isRecording() {
        return state.isRecording();
    }
    @Override
    public boolean stopMacro() {
        state.stop();
        return true;
    }

    /**
     * Canceled consent is ignored here and leaves the dialog open, so the user can tap OK again or
     * cancel.
     */
    private void onCaptureResult(ActivityResult result) {
        if( result.getResultCode() == RESULT_OK) {
            handleCaptureResult(result.getResultCode(), result.getData());
        }
    }

    /**
     * Removes the package's stored entry and saves, so the package no longer maps to a macro.
     */
    private void onCancelClicked(View v) {
        SettingsStore.getInstance().remove(packageName);
        SettingsStore.getInstance().save();
        finish();
    }

    @Override
    public void onOverlayShown() {
        // not used
    }

    @Override
    public void onMacroChanged(int macroSize,boolean isRecording) {
        // not used
    }



    /**
     * The runner reports from a non-UI thread, so the button update is posted to the UI thread.
     */
    @Override
    public void onRunnerResult(AdbRunner runner, boolean isOpen) {
        runOnUiThread(
                () -> {
                     updateButtons(isOpen);
                }
        );
    }



    // MediaProjection request
    private void requestCapture() {

        // The macro name stored under this package is set on the presenter and saved before
        // capture consent is requested.
        String priKey = SettingsStore.getInstance().get(packageName);
        presenter.setMacroName(priKey);
        presenter.save();
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) getSystemService(
                        Context.MEDIA_PROJECTION_SERVICE);
        captureLauncher.launch(mediaProjectionManager.createScreenCaptureIntent());

    }

    private void onOkClicked(View v){
         // The no-argument Handler uses the UI thread's looper, since click handlers run there;
         // the request is delayed 200 ms.
         new Handler().postDelayed(
                 () -> {
        requestCapture();
        }, 200);

    }

    /**
     * An open runner ends the dialog. Otherwise both buttons are re-enabled and restored from grey
     * to the primary colour.
     */
    private void updateButtons(boolean isOpen){
        if( isOpen) {
            finish();
        } else {
            findViewById(R.id.btnAutoOpenOK).setClickable(true);
            findViewById(R.id.btnAutoOpenCancel).setClickable(true);
            ((TextView)findViewById(R.id.tvAutoOpenOK)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            ((TextView)findViewById(R.id.tvAutoOpenCancel)).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }
    private void startAdbService(){
        Intent serviceIntent = new Intent(context , TouchMacroService.class);
        serviceIntent.setAction(ServiceAction.SERVICE_START.getAction());
        serviceIntent.putExtra("dev_name", adbRunner.getDeviceName());
        // The key name extra is added only when the runner has one, so TouchMacroService receives
        // null for it otherwise.
        if(adbRunner.getDeviceKeyName() != null) {
            serviceIntent.putExtra("dev_key_name", adbRunner.getDeviceKeyName());
        }
        startService(serviceIntent);

    }
    @Override
    public void onDeviceReady() {

        runOnUiThread(  () -> {
            startAdbService();
        });
    }

    AdbRunner  adbRunner;

    void handleCaptureResult(int resultCode, Intent data) {
        if(resultCode != RESULT_OK) {
            finish();
            return;
        }
        // A clone of the consent intent is stored, so the shared state keeps its own copy rather
        // than the result object.
        MediaProjectionState.getInstance().setProjectionIntent( (Intent) data.clone());

        // Runner types 2, 3 and 4 go through the native adb executable. Any other non-zero type
        // uses the accessibility service and closes at once.
        if(AppSettings.runnerType ==3 || AppSettings.runnerType ==4 ||
                AppSettings.runnerType ==2 )
        {
            final String libFile = this.getApplicationInfo().nativeLibraryDir + "/libadb_exec.so";
            // The third argument is true only for runner type 3.
            adbRunner = new AdbRunner(this, libFile, AppSettings.runnerType == 3, this);
            adbRunner.start();

            ((TextView)findViewById(R.id.tvAutoOpenMsg)).setText(R.string.noti_preparing);
            // Buttons stay disabled and greyed until onRunnerResult reports that the runner is not
            // open.
            findViewById(R.id.btnAutoOpenOK).setClickable(false);
            findViewById(R.id.btnAutoOpenCancel).setClickable(false);
            ((TextView)findViewById(R.id.tvAutoOpenOK)).setTextColor(getResources().getColor(R.color.grey500));
            ((TextView)findViewById(R.id.tvAutoOpenCancel)).setTextColor(getResources().getColor(R.color.grey500));
        } else {
            Intent it = new Intent(this, MyAccessibilityService.class);
            it.setAction(ServiceAction.SERVICE_START.getAction());
            startService(it);
            finish();

        }
        Toast.makeText(this, R.string.app_name,Toast.LENGTH_LONG).show();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature( Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_auto_open);

        setFinishOnTouchOutside(false);
        getWindow().setDimAmount(0f);
        // Settings must be loaded before runnerType is read just below.
        AppSettings.load(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from API 26, so earlier versions skip creating
            // them.
            NotificationChannels notiChannels = new NotificationChannels(this);
            notiChannels.createChannels();
        }

        context = this;

        // Runner type 0 closes the dialog before any session, controller or click listener is
        // created.
        if( AppSettings.runnerType ==0) {
            finish();
            return;
        }
        state = new MacroSession();
        controller = new OverlayController(this, state.getMacro());
        // The package name comes from the launching intent and keys both the lookup in
        // requestCapture and the removal on cancel.
        packageName  = getIntent().getStringExtra("package_name");
        presenter = new ScreenController(this);

        findViewById(R.id.btnAutoOpenCancel).setOnClickListener( v -> {
            onCancelClicked(v);});
        findViewById(R.id.btnAutoOpenOK).setOnClickListener( v -> {
            onOkClicked(v);});

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onOverlayHidden() {


    }


    @Override
    public void onPlayStopped() {
        // not used
    }

    @Override
    public void onPlayStarted() {
        // not used
    }
}
