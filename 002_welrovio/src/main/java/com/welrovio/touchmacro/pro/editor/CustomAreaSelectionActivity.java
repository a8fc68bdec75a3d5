package com.welrovio.touchmacro.pro.editor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
    private ActivityResultLauncher<Intent> resultLauncher;

    public CustomAreaSelectionActivity() {
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleImagePick(this, result));
        this.resultLauncher = registerForActivityResult;
    }

    /**
     * Writes the rectangle as "left,top,right,bottom", e.g. 10,20,110,220 for a 100 by 200 box at
     * (10,20).
     */
    private static final void setAreaText(CustomAreaSelectionActivity this$0, Rect rect) {
        ((EditText) this$0.findViewById(R.id.coordinate)).setText(rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
    }

    private static final void pickImage(CustomAreaSelectionActivity this$0, View view) {
        // From API 29 the picker is launched without asking for storage permission; below that,
        // WRITE_EXTERNAL_STORAGE must be granted first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction("android.intent.action.PICK");
            Intent.createChooser(intent, "Select picture using");
            this$0.resultLauncher.launch(intent);
        } else if (this$0.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // With no permission yet, only the request is made; the user has to tap the pick
            // button again after granting.
            this$0.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        } else {
            Intent intent2 = new Intent();
            intent2.setType("image/*");
            intent2.setAction("android.intent.action.PICK");
            Intent.createChooser(intent2, "Select picture using");
            this$0.resultLauncher.launch(intent2);
        }
    }

    private static final void returnSelectedArea(CustomAreaSelectionActivity this$0, View view) {
        Intent resultIntent2 = new Intent();
        resultIntent2.putExtra("selected.area", ((EditText) this$0.findViewById(R.id.coordinate)).getText().toString());
        // A result code of -1 is RESULT_OK; the caller gets the coordinate field's current text
        // under "selected.area".
        this$0.setResult(RESULT_OK, resultIntent2);
        this$0.finish();
    }

    private static final void cancelSelection(CustomAreaSelectionActivity this$0, View view) {
        this$0.finish();
    }

    private static final void resetRectangle(CustomAreaSelectionActivity this$0, View view) {
        this$0.rectangularView.reset();
    }

    /**
     * Only a RESULT_OK pick changes the image; a missing intent leaves uri null and setImageURI
     * receives null.
     */
    private static final void handleImagePick(CustomAreaSelectionActivity this$0, ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent intent = result.getData();
            Uri uri = null;
            if (intent != null) {
                intent.getData();
            }
            Intent a2 = result.getData();
            if (a2 != null) {
                uri = a2.getData();
            }
            ((ImageView) this$0.findViewById(R.id.rectSelection)).setImageURI(uri);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(2);
        setContentView(2131492901);
        View findViewById = findViewById(R.id.mainContainer);
        ViewGroup mainContainer = (LinearLayout) findViewById;
        String strExtra = getIntent().getStringExtra("area_rect");
        int orientation = getIntent().getIntExtra("area_orientation", 0);
        ((EditText) findViewById(R.id.coordinate)).setText(strExtra);
        // The edit field is filled before the view is built, and every rectangle change rewrites
        // it through setAreaText.
        this.rectangularView = new RectangularView(this, strExtra, rect -> setAreaText(this, rect));
        mainContainer.addView(this.rectangularView);
        ((ImageButton) findViewById(R.id.pickImage)).setOnClickListener(v -> pickImage(this, v));
        ((ImageButton) findViewById(R.id.save)).setOnClickListener(v -> returnSelectedArea(this, v));
        ((ImageButton) findViewById(R.id.cancel)).setOnClickListener(v -> cancelSelection(this, v));
        ((ImageButton) findViewById(R.id.reset)).setOnClickListener(v -> resetRectangle(this, v));
        // String.valueOf turns a missing extra into the text "null", so this branch also runs when
        // no capture path was passed.
        String screenPath = String.valueOf(getIntent().getStringExtra("screen.capture"));
        if (screenPath.length() > 0) {
            // A .png file is preferred over .webp; if neither exists the bare path is used as
            // given.
            if (new File(screenPath + ".png").exists()) {
                screenPath = screenPath + ".png";
            } else if (new File(screenPath + ".webp").exists()) {
                screenPath = screenPath + ".webp";
            }
            ((ImageView) findViewById(R.id.rectSelection)).setImageURI(Uri.fromFile(new File(screenPath)));
        }
        // Orientation 0 maps to portrait (1), 1 to landscape (0), 2 to reverse portrait (9), 3 to
        // reverse landscape (8); any other value keeps the default orientation.
        if (orientation != 0) {
            if (orientation != 1) {
                if (orientation != 2) {
                    if (orientation == 3) {
                        setRequestedOrientation(8);
                    }
                } else {
                    setRequestedOrientation(9);
                }
            } else {
                setRequestedOrientation(0);
            }
        } else {
            setRequestedOrientation(1);
        }
        Toast.makeText(getApplicationContext(), 2131886399, Toast.LENGTH_LONG).show();
    }
}
