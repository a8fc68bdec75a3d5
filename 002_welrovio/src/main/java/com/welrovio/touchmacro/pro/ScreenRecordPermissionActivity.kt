/*
 * Gets screen capture consent and then starts the service that handles it, passing on the caller's
 * "command" extra, which defaults to 1. If MediaProjectionState already reports a grant, the
 * consent screen is skipped. Otherwise the system capture intent is launched, and its result
 * decides whether the service starts. The activity finishes on every path, including a cancelled
 * request.
 */
package com.welrovio.touchmacro.pro

import common.ServiceAction
import android.content.Intent
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import projection.MediaProjectionState
import com.welrovio.touchmacro.TouchMacroService

class ScreenRecordPermissionActivity : AppCompatActivity() {

    companion object ScreenRecordCompanion
    private var command = 0

    /**
     * Registering in a property initializer means the launcher exists before the activity is
     * started, which the Activity Result API requires.
     */
    private val projectionLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onProjectionResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        command = intent.getIntExtra("command", 1)

        if (MediaProjectionState.getInstance().isGranted()) {
            startRecordingService()
            finish()
            return
        }

        val projectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

        // On Android 14 and later, this config limits the capture choice to the whole default
        // display.
        val captureIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            projectionManager.createScreenCaptureIntent(
                MediaProjectionConfig.createConfigForDefaultDisplay()
            )
        } else {
            projectionManager.createScreenCaptureIntent()
        }

        projectionLauncher.launch(captureIntent)
    }

    private fun onProjectionResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val projectionData = checkNotNull(result.data)

            // The earlier state is released before the new intent is stored, and the clone keeps a
            // copy of the result Intent that is separate from the result object.
            MediaProjectionState.getInstance().release()
            MediaProjectionState.getInstance().setProjectionIntent(projectionData.clone() as Intent)

            startRecordingService()
        }

        finish()
    }

    private fun startRecordingService() {
        // The accessibility service gets the action while it is active; otherwise
        // TouchMacroService does.
        val serviceIntent = if (MyAccessibilityService.isServiceActive()) {
            Intent(this, MyAccessibilityService::class.java)
        } else {
            Intent(this, TouchMacroService::class.java)
        }.apply {
            action = ServiceAction.MEDIA_PROJECTION_PERMISSION.action
            putExtra("command", command)
        }

        startService(serviceIntent)
    }
}
