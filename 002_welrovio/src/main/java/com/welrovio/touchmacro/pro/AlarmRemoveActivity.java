/*
 * Shows the alarm list layout with Up enabled and wires two buttons. The add button opens
 * AlarmAddActivity, and the delete button opens another instance of this activity. Both use
 * startActivity, so no result comes back here.
 */
package com.welrovio.touchmacro.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class AlarmRemoveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_edit);
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.alarm_title);
        findViewById(R.id.addAlarmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launched without a result launcher, so anything AlarmAddActivity returns is not
                // received here.
                AlarmRemoveActivity.this.startActivity(new Intent(view.getContext(), AlarmAddActivity.class));
            }
        });
        findViewById(R.id.deleteAlarmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlarmRemoveActivity.this.startActivity(new Intent(view.getContext(), AlarmRemoveActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up is handled as back; any other item goes to the default handling.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
