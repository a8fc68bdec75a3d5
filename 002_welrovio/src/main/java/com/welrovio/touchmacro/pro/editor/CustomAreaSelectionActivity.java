/*
 * Lets the user mark a rectangular area over a full-screen image and returns the chosen
 * coordinates to the caller. onCreate reads the starting rectangle, the screen orientation and the
 * capture path from the launching intent, places a RectangularView over the image, and wires four
 * buttons. Each time the rectangle is dragged, setAreaText rewrites the coordinate text field.
 * Saving returns whatever that field holds, so text typed into it by hand is returned too. Picking
 * another image goes through resultLauncher, whose callback replaces the displayed picture.
 */
package com.welrovio.touchmacro.pro.editor;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.welrovio.touchmacro.pro.R;

import java.io.File;

import widget.RectangularView;

public final class CustomAreaSelectionActivity extends AppCompatActivity {
    private RectangularView rectangularView;
    /**
     * Registered in the constructor because AndroidX only accepts result registrations before the
     * activity reaches the started state. Launching it delivers the picked image to
     * handleImagePick.
     */
    private ActivityResultLauncher<Intent> resultLauncher;

    public CustomAreaSelectionActivity() {
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleImagePick(this, result));
    }

    /**
     * Called by RectangularView whenever the rectangle changes. The text is left, top, right and
     * bottom joined by commas, so Rect(10, 20, 110, 220) becomes "10,20,110,220".
     */
    private static final void setAreaText(CustomAreaSelectionActivity activity, Rect rect) {
        ((EditText) activity.findViewById(R.id.coordinate)).setText(rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
    }

    private static final void pickImage(CustomAreaSelectionActivity activity, View view) {
        // From Android Q on, the picker opens straight away. Below Q, it opens only when
        // write-storage permission is already held; otherwise this call asks for it with request
        // code 101 and returns without opening the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.PICK");
            Intent.createChooser(intent, "Select picture using");
            activity.resultLauncher.launch(intent);
        } else if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        } else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.PICK");
            Intent.createChooser(intent, "Select picture using");
            activity.resultLauncher.launch(intent);
        }
    }

    private static final void returnSelectedArea(CustomAreaSelectionActivity activity, View view) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("selected.area", ((EditText) activity.findViewById(R.id.coordinate)).getText().toString());
        // The caller gets the coordinate field's current text under "selected.area".
        activity.setResult(RESULT_OK, resultIntent);
        activity.finish();
    }

    private static final void cancelSelection(CustomAreaSelectionActivity activity, View view) {
        activity.finish();
    }

    private static final void resetRectangle(CustomAreaSelectionActivity activity, View view) {
        // Only the rectangle view is reset here; this method does not touch the coordinate field.
        activity.rectangularView.reset();
    }

    private static final void handleImagePick(CustomAreaSelectionActivity activity, ActivityResult result) {
        // A cancelled pick leaves the current image in place. An OK result that carries no data
        // passes a null URI to the image view.
        if (result.getResultCode() == RESULT_OK) {
            Uri uri = null;
            Intent data = result.getData();
            if (data != null) {
                uri = data.getData();
            }
            ((ImageView) activity.findViewById(R.id.rectSelection)).setImageURI(uri);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // These two flags, together with hiding the system bars, let the layout cover the whole
        // screen. A swipe shows the bars briefly without leaving this mode.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        setContentView(2131492901);
        ViewGroup mainContainer = findViewById(R.id.mainContainer);
        String areaRect = getIntent().getStringExtra("area_rect");
        int orientation = getIntent().getIntExtra("area_orientation", 0);
        ((EditText) findViewById(R.id.coordinate)).setText(areaRect);
        // The view starts from the same rectangle text that fills the coordinate field, and it
        // reports each change back through setAreaText.
        this.rectangularView = new RectangularView(this, areaRect, rect -> setAreaText(this, rect));
        mainContainer.addView(this.rectangularView);
        findViewById(R.id.pickImage).setOnClickListener(v -> pickImage(this, v));
        findViewById(R.id.save).setOnClickListener(v -> returnSelectedArea(this, v));
        findViewById(R.id.cancel).setOnClickListener(v -> cancelSelection(this, v));
        findViewById(R.id.reset).setOnClickListener(v -> resetRectangle(this, v));
        // The extra names a file path without its extension. The .png file is preferred, then the
        // .webp file; if neither exists, the path is used as given.
        String screenPath = String.valueOf(getIntent().getStringExtra("screen.capture"));
        if (screenPath.length() > 0) {
            if (new File(screenPath + ".png").exists()) {
                screenPath = screenPath + ".png";
            } else if (new File(screenPath + ".webp").exists()) {
                screenPath = screenPath + ".webp";
            }
            ((ImageView) findViewById(R.id.rectSelection)).setImageURI(Uri.fromFile(new File(screenPath)));
        }
        // Orientation 0 maps to portrait, 1 to landscape, 2 to reverse portrait, 3 to reverse
        // landscape; any other value keeps the default orientation.
        if (orientation != 0) {
            if (orientation != 1) {
                if (orientation != 2) {
                    if (orientation == 3) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Toast.makeText(getApplicationContext(), 2131886399, Toast.LENGTH_LONG).show();
    }
}
