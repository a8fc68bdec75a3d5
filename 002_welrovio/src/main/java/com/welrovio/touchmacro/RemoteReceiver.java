/*
 * Handles media-button broadcasts. It logs each one, reads the key event from the intent and stops
 * at a missing event or one that is not a key press. Any exception inside is swallowed, so a
 * malformed broadcast does not propagate out of onReceive.
 */
package com.welrovio.touchmacro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("RemoteReceiver", "Notification onReceive Intent");

		try {

			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {

				// The key event travels in the EXTRA_KEY_EVENT extra; a failed cast is caught by
				// the surrounding handler.
				KeyEvent event = (KeyEvent)intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

				if (event == null) return;
				if (event.getAction() != KeyEvent.ACTION_DOWN) return;
				event.getKeyCode();

			}

		} catch (Exception ex) {}

	}

}
