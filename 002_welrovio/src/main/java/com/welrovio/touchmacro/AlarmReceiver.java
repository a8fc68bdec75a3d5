/*
 * Logs the action of each broadcast it receives and compares that action with three ServiceAction
 * alarm actions: delay timer expired, play status and record status.
 */
package com.welrovio.touchmacro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.ServiceAction;
import p2.AppLog;

public class AlarmReceiver extends BroadcastReceiver {
 
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		AppLog.info("AlarmReceiver", "AlarmReceiver onReceive action=" + intent.getAction());

		// The record-status comparison is reached only when the action is neither the delay-timer
		// nor the play-status alarm.
		if (!ServiceAction.DELAY_TIMER_EXPIRED.getAction().contentEquals(intent.getAction())
				&& !ServiceAction.PLAY_STATUS_ALARM.getAction().contentEquals(intent.getAction())) {

        	if (ServiceAction.RECORD_STATUS_ALARM.getAction().contentEquals(intent.getAction())) {

        	}

		}

	}

}
