package com.welrovio.touchmacro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.Logger;
import util.ReceiverAction;

public class AlarmReceiver extends BroadcastReceiver {
 
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.log("AlarmReceiver", "AlarmReceiver onReceive action=" + intent.getAction());

		if (!ReceiverAction.DELAY_TIMER_EXPIRED.getAction().contentEquals(intent.getAction())
				&& !ReceiverAction.PLAY_STATUS_ALARM.getAction().contentEquals(intent.getAction())) {

        	if (ReceiverAction.RECORD_STATUS_ALARM.getAction().contentEquals(intent.getAction())) {

        	}

		}

	}

}
