/*
 * On a SERVICE_START broadcast, initializes the native ServiceJNI singleton with the app's files
 * directory and the path of the bundled adb library, then starts TouchMacroService with the same
 * action. A null intent, a null action or any other action is ignored.
 */
package com.welrovio.touchmacro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import common.ServiceAction;

public class BroadcastReceiverForService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent == null) return;
		if (intent.getAction() == null) return;

		String action = intent.getAction();

		if (action.equals(ServiceAction.SERVICE_START.getAction())) {

			// The path points into the app's native library directory, where packaged lib*.so
			// files are installed.
			String pathToAdb = context.getApplicationInfo().nativeLibraryDir + "/libadb_exec.so";

			// Init is called before startService, so the service starts only after Init returns.
			ServiceJNI.getInstance().Init(context, context.getFilesDir().getAbsolutePath(), pathToAdb);

			Intent serviceIntent = new Intent(context, TouchMacroService.class);
			serviceIntent.setAction(ServiceAction.SERVICE_START.getAction());
			context.startService(serviceIntent);

		}

	}

}
