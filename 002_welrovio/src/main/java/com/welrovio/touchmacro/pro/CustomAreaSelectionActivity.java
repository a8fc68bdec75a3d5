/*
 * Lets the user set a rectangular screen area by dragging a RectangularView. An optional image can
 * be shown behind it, and the area is returned as text. The rectangle starts from the area_rect
 * extra. Each change reported by the view is written into the editRect field, and Save returns
 * that field's current text. The area_orientation extra locks the screen to one of four
 * orientations. Images are chosen through an activity result launcher registered in the
 * constructor.
 */
package com.welrovio.touchmacro.pro;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import widget.RectangularView;

public final class CustomAreaSelectionActivity  extends AppCompatActivity {
    private RectangularView rectangularView;
    private ActivityResultLauncher<Intent> imageLauncher;

    /**
     * Writes left, top, right, bottom separated by commas; for example, Rect(10, 20, 300, 400)
     * becomes "10,20,300,400".
     */
    private static final void updateRectText(CustomAreaSelectionActivity activity, Rect rect) {
        String  rectString = "" + rect.left + ","+ rect.top+","+rect.right+","+rect.bottom;
        ((EditText)activity.findViewById(R.id.editRect)).setText(rectString);
    }

    /**
     * On API 29 and later, and below API 23, the picker opens directly. On API 23 to 28 it opens
     * only once write storage permission is granted.
     */
    private static final void onPickImageClick(CustomAreaSelectionActivity activity, View  v) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            Intent.createChooser(intent, "Select picture using");
            activity.getImageLauncher().launch(intent);
            return;
        } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing, the request is made with code 101 and the picker is
                // not opened; a later tap after the grant reaches the else branch.
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
            else
            {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                Intent.createChooser(intent, "Select picture using");
                activity.getImageLauncher().launch(intent);
                return;
            }
        }
        else {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            Intent.createChooser(intent, "Select picture using");
            activity.getImageLauncher().launch(intent);
            return;


        }

    }

    /**
     * The returned selected.area extra is the field's text, so typed edits are returned as well as
     * dragged ones.
     */
    private static final void onSaveClick(CustomAreaSelectionActivity activity, View v) {
        Intent  intent = new Intent();
        intent.putExtra("selected.area",((EditText) activity.findViewById(R.id.editRect)).getText().toString());
        activity.setResult(RESULT_OK,intent);
        activity.finish();
    }

    private static final void onCloseClick(CustomAreaSelectionActivity activity, View v) {
        activity.finish();
    }

    /**
     * Resets the rectangle in the selection view; the text field is changed only by the view's
     * callback.
     */
    private static final void onRefreshClick(CustomAreaSelectionActivity activity, View v) {
       RectangularView view = activity.rectangularView;
         view.reset();
    }

    /**
     * Only an OK result changes the background. The URI stays null when the result carries no
     * data.
     */
    private static final void onImagePicked(CustomAreaSelectionActivity activity, ActivityResult result) {
        if(result.getResultCode()== RESULT_OK) {
            Intent  intent = result.getData();

            Uri uri = null;
            if(intent!=null) uri = intent.getData();//URI
            intent = result.getData();
            if(intent!= null)  uri = intent.getData();
            ((ImageView) activity.findViewById(R.id.imageBG)).setImageURI(uri);
        }
    }

    public final ActivityResultLauncher<Intent> getImageLauncher() {
        return this.imageLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Drawing behind the system bars, then hiding them, gives the selection view the whole
        // screen; a swipe shows the bars briefly.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.activity_custom_area_selection);
        View viewById = findViewById(R.id.mainContainer);
        LinearLayout container = (LinearLayout) viewById;
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(getWindow(), container);
        insetsController.hide(WindowInsetsCompat.Type.systemBars());
        insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // The initial rect string may be null when the extra is absent; it is given unchanged to
        // both the field and the view.
        String initialRect = getIntent().getStringExtra("area_rect");
        int orientation  = getIntent().getIntExtra("area_orientation",0);
        ((EditText)findViewById(R.id.editRect)).setText(initialRect);
       // The callback keeps the text field in step with every rectangle the view reports.
       rectangularView = new RectangularView(this, initialRect,  rect -> updateRectText(CustomAreaSelectionActivity.this,rect) );

        container.addView(rectangularView);
        findViewById(R.id.buttonImage).setOnClickListener( (v) -> {
            onPickImageClick(this,v);}

        );
        findViewById(R.id.buttonSave).setOnClickListener( (v) -> {
                    onSaveClick(this,v);}

        );
        findViewById(R.id.buttonClose).setOnClickListener( (v) -> {
                    onCloseClick(this,v);}

        );
        findViewById(R.id.buttonRefresh).setOnClickListener( (v) -> {
                    onRefreshClick(this,v);}

        );

        // Values outside 0 to 3, including an absent extra, fall through without a case; an absent
        // extra defaults to 0, which selects portrait.
        switch (orientation) {
            case 0: // Vertical
                setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1: // Horizontal
                setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:  // Reverse Vertical
                setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case 3: // Reverse horizontal
                setRequestedOrientation(  ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
        }
    }

    /**
     * The image launcher is registered during construction, before the activity starts, as result
     * registration requires.
     */
    public CustomAreaSelectionActivity() {
        ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (ActivityResult result) -> onImagePicked(CustomAreaSelectionActivity.this, result));
        this.imageLauncher =  launcher;
    }
}
