/*
 * Shows the recording instructions. On the record button, it asks one of two services to start the
 * media projection permission step, then closes. The "from" extra picks the path: a value
 * containing "Accessibility" targets MyAccessibilityService, and any other value targets
 * TouchMacroService.
 */
package com.welrovio.touchmacro.pro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.welrovio.touchmacro.TouchMacroService;

import f2.AppSettings;

import listeners.RecordClickListener;

import common.ServiceAction;

public class RecordInstructionActivity extends Activity {
    /**
     * The "from" extra, read once in onCreate and checked again when the button is tapped.
     */
    String source;
    CheckBox recordCheckBox;

    public static final void handleRecordClick(RecordInstructionActivity recordInstructionActivity, View view) { recordInstructionActivity.startRecording(view); }
    private void startRecording(View sender) {
        if (this.source.contains("Accessibility")) {
            // A checked box turns this instruction screen off for later, so the stored flag is the
            // inverse of the box. It is saved only on the accessibility path.
            AppSettings.showRecordInstruction = !this.recordCheckBox.isChecked();
            AppSettings.save(this);
            Intent intent = new Intent(sender.getContext(), MyAccessibilityService.class);
            // Both paths send the same action with a command extra of 2; only the target service
            // differs.
            intent.setAction(ServiceAction.MEDIA_PROJECTION_PERMISSION.getAction()).putExtra("command", 2);
            sender.getContext().startService(intent);
        } else {
            Intent intent = new Intent(sender.getContext(), TouchMacroService.class);
            intent.setAction(ServiceAction.MEDIA_PROJECTION_PERMISSION.getAction()).putExtra("command", 2);
            sender.getContext().startService(intent);
        }
        // The screen closes after either service has been started.
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_instruction);
        this.recordCheckBox = findViewById(R.id.record_checkbox);
        this.source = getIntent().getStringExtra("from");
        // Hides the option block for the path not in use.
        if (this.source.contains("Accessibility")) {
            findViewById(R.id.accessibility_option).setVisibility(View.GONE);
        } else {
            findViewById(R.id.non_accessibility_option).setVisibility(View.GONE);
        }
        setTitle(R.string.record);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Sets a minimum width of 90% of the visible display frame, truncated to an int; for
        // example, 1080 px gives 972 px.
        findViewById(R.id.container).setMinimumWidth((int) (((float) rect.width()) * 0.9f));
        findViewById(R.id.get_record_btn).setOnClickListener(new RecordClickListener(this));
    }
}
