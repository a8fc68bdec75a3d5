/*
 * Sends the service start broadcast through the application and checks two effects. The receiver
 * stores the app's files directory under files_dir in the service_jni preferences, and it starts
 * TouchMacroService with the same action. Idling the main looper lets the receiver run before the
 * assertions.
 */
package com.welrovio.touchmacro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverForServiceTest {

    @Test
    public void startBroadcastInitialisesTheNativeLayerAndStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.welrovio.service_start"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getFilesDir().getAbsolutePath(),
                app.getSharedPreferences("service_jni", Context.MODE_PRIVATE).getString("files_dir", null));
        // The started intent comes from Robolectric's record of startService calls, not from a
        // running service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TouchMacroService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.welrovio.service_start", started.getAction());
    }
}
