/*
 * Lets the user place a start point and an end point over a screenshot by dragging two buttons,
 * then hands the start point and the end's offset from it back to the caller. onCreate reads the
 * starting values from the intent, attaches drag listeners to both buttons, loads the screenshot,
 * requests an orientation and defers the first placement to updateViewPositions. The fields
 * coordinateX/Y and deviationX/Y are the shared state: a drag updates them when the finger lifts,
 * resetPositions recentres them, and returnResult returns them with RESULT_OK. After each change,
 * a LineView and an arrow inside the end button are redrawn to show the direction from start to
 * end.
 */
package com.welrovio.touchmacro.pro;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;

import widget.LineView;

public final class DeviationSelectionActivity extends AppCompatActivity {

    /**
     * Dragged to set the start point; on finger lift its centre becomes coordinateX/Y.
     */
    private View startButton;
    /**
     * Dragged to set the end point; the deviation is its position minus the start button's, and it
     * contains the arrow that rotateArrow turns.
     */
    private View endButton;
    private LineView lineView;
    private ImageView arrowView;
    /**
     * Offset from the start point to the end point in pixels; recomputed from both button
     * positions on every finger lift and zeroed by resetPositions.
     */
    private int deviationX;
    private int deviationY;
    /**
     * Screen position of the start button's centre; 0 for both in the incoming extras means no
     * start point was given.
     */
    private int coordinateX;
    private int coordinateY;
    /**
     * Where the last ACTION_DOWN landed, in the touched button's own coordinates; both buttons'
     * listeners share it, and each drag step measures against it.
     */
    private PointF touchPoint = new PointF();
    /**
     * Requested screen orientation, 0 to 3, mapped to an ActivityInfo constant near the end of
     * onCreate.
     */
    private int areaOrientation;
    private ActivityResultLauncher<Intent> pickImageLauncher;


    /**
     * The Activity Result API requires registration before the activity is started, so it happens
     * at construction; picked images go to handlePickResult.
     */
    public DeviationSelectionActivity() {
        ActivityResultLauncher<Intent> registerForActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::handlePickResult);
        pickImageLauncher = registerForActivityResult;
    }


    /**
     * Copies the five extras into the fields, and each one defaults to 0 when absent.
     */
    private final void readIntentExtras(Intent intent) {

        coordinateX = intent.getIntExtra("coordinate_x", 0);
        coordinateY = intent.getIntExtra("coordinate_y", 0);
        deviationX = intent.getIntExtra("deviation_x", 0);
        deviationY = intent.getIntExtra("deviation_y", 0);
        areaOrientation = intent.getIntExtra("area_orientation", 0);

        // Without a start point, anchor it at the screen corner the deviation points away from
        if ((coordinateX == 0) && (coordinateY == 0)) {
            var point = new Point();
            getScreenSize(point);
            // Example: deviation (30, 50) with no start point anchors the start at (0, 0), so the
            // end lands at (30, 50); deviation (-30, 50) anchors it at (screen width, 0) instead.
            // If either deviation component is 0, no case matches and the start stays at (0, 0).
            if ((deviationX > 0) && (deviationY > 0)) {
                coordinateX = 0;
                coordinateY = 0;
            } else if ((deviationX < 0) && (deviationY > 0)) {
                coordinateX = point.x;
                coordinateY = 0;
            } else if ((deviationX > 0) && (deviationY < 0)) {
                coordinateX = 0;
                coordinateY = point.y;
            } else if ((deviationX < 0) && (deviationY < 0)) {
                coordinateX = point.x;
                coordinateY = point.y;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // These flags and the hidden system bars let the layout extend over the whole display,
        // which matches the full-display size that getScreenSize measures.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        WindowInsetsControllerCompat decorController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        decorController.hide(WindowInsetsCompat.Type.systemBars());
        decorController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        setContentView(R.layout.layout_deviation_selection);

        View mainFrameView = findViewById(R.id.mainFrame);
        FrameLayout mainFrame = (FrameLayout) mainFrameView;
        WindowInsetsControllerCompat frameController = new WindowInsetsControllerCompat(getWindow(), mainFrame);
        frameController.hide(WindowInsetsCompat.Type.statusBars());

        frameController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        // The line view is added as the frame's last child, so it draws above the children the
        // layout already placed there, and it fills the frame.
        lineView = new LineView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
        mainFrame.addView(lineView, layoutParams);

        var intent = getIntent();
        // This must run before the listeners and updateViewPositions, because they all read the
        // fields it sets.
        readIntentExtras(intent);

        startButton = findViewById(R.id.start_button);
        if (startButton != null) {
            // endButton is not assigned yet at this point; the listener reads it only when a touch
            // arrives, which is after it is looked up below.
            startButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Integer action;
                    if (event != null) {
                        action = event.getAction();
                    } else {
                        action = null;
                    }
                    // The compound test reduces to action == ACTION_UP (1). The else-if takes
                    // every other action except ACTION_MOVE (2), and of those only ACTION_DOWN (0)
                    // records the grab point. ACTION_MOVE falls to the last branch and drags the
                    // button.
                    if ((((action == null) || (action != 0)) && ((action == null) || (action != 2))) && ((action != null) && (action == 1))) {
                        // On lift, the start button's centre becomes the stored coordinate, and
                        // the deviation and the on-screen label are refreshed from both buttons.
                        coordinateX = ((int) startButton.getX()) + (startButton.getWidth() / 2);
                        coordinateY = ((int) startButton.getY()) + (startButton.getHeight() / 2);
                        deviationX = computeDeviationX();
                        deviationY = computeDeviationY();
                        TextView deviationInfo = findViewById(R.id.deviation_info);
                        deviationInfo.setText("X:" + deviationX + " Y:" + deviationY);
                        rotateArrow(startButton.getX(), startButton.getY(), endButton.getX(), endButton.getY());
                        return true;
                    } else if ((action == null) || (action != 2)) {
                        if ((action != null) && (action == 0)) {
                            // Event coordinates are relative to the button, so this is the spot
                            // inside it that the finger holds.
                            setTouchPoint(new PointF(event.getX(), event.getY()));
                        }

                    } else {
                        var viewForX = startButton;
                        Float oldX;
                        if (viewForX != null) {
                            oldX = viewForX.getX();
                        } else {
                            oldX = null;
                        }

                        var viewForY = startButton;
                        Float oldY;
                        if (viewForY != null) {
                            oldY = viewForY.getY();
                        } else {
                            oldY = null;
                        }

                        // The finger's offset from its grab point is also button-relative, so
                        // adding it to the button's position keeps that spot under the finger.
                        // Example: grabbed at (20, 30), the event now at (35, 30), so the button
                        // moves 15 px right.
                        var dx = (event.getX() - getTouchPoint().x);
                        var dy = (event.getY() - getTouchPoint().y);
                        if ((oldX != null) && (oldY != null)) {
                            var target = startButton;
                            if (target != null) {
                                ViewPropertyAnimator animator = target.animate();
                                if (animator != null) {
                                    ViewPropertyAnimator stepAnimator = animator.x(oldX + dx);
                                    if (stepAnimator != null) {
                                        stepAnimator = stepAnimator.y(oldY + dy);
                                        if (stepAnimator != null) {
                                            animator = stepAnimator.setDuration(0);
                                            if (animator != null) {
                                                animator.start();
                                            }
                                        }
                                    }
                                }
                            }

                            // The line is redrawn between the two button centres on every move
                            // step, while the deviation waits for the lift.
                            LineView line = getLineView();
                            if (line != null) {
                                var startCenterX = ((int) (startButton.getX() + (startButton.getWidth() / 2)));
                                var startCenterY = ((int) (startButton.getY() + (startButton.getHeight() / 2)));
                                var endCenterX = ((int) (endButton.getX() + (endButton.getWidth() / 2)));
                                line.setLine(startCenterX, startCenterY, endCenterX, ((int) (endButton.getY() + (endButton.getHeight() / 2))));
                                return true;
                            }

                        }
                    }
                    return true;
                }
            });

        }
        endButton = findViewById(R.id.end_button);
        if (endButton != null) {
            endButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    Integer action;
                    if (event != null) {
                        action = event.getAction();
                    } else {
                        action = null;
                    }
                    // The logic matches the start button's listener. Lifting the end button also
                    // recomputes the coordinate from the start button, which this drag leaves
                    // where it was.
                    if ((((action == null) || (action != 0)) && ((action == null) || (action != 2))) && ((action != null) && (action == 1))) {
                        coordinateX = ((int) startButton.getX()) + (startButton.getWidth() / 2);
                        coordinateY = ((int) startButton.getY()) + (startButton.getHeight() / 2);
                        deviationX = computeDeviationX();
                        deviationY = computeDeviationY();
                        TextView deviationInfo = findViewById(R.id.deviation_info);
                        deviationInfo.setText("X:" + deviationX + " Y:" + deviationY);
                        rotateArrow(startButton.getX(), startButton.getY(), endButton.getX(), endButton.getY());
                        return true;
                    } else if ((action == null) || (action != 2)) {
                        if ((action != null) && (action == 0)) {
                            setTouchPoint(new PointF(event.getX(), event.getY()));
                        }

                    } else {
                        var viewForX = endButton;
                        Float oldX;
                        if (viewForX != null) {
                            oldX = viewForX.getX();
                        } else {
                            oldX = null;
                        }

                        var viewForY = endButton;
                        Float oldY;
                        if (viewForY != null) {
                            oldY = viewForY.getY();
                        } else {
                            oldY = null;
                        }

                        // This moves the end button by the finger's offset from its grab point,
                        // the same way as for the start button.
                        var dx = (event.getX() - getTouchPoint().x);
                        var dy = (event.getY() - getTouchPoint().y);
                        if ((oldX != null) && (oldY != null)) {
                            var target = endButton;
                            if (target != null) {
                                ViewPropertyAnimator animator = target.animate();
                                if (animator != null) {
                                    ViewPropertyAnimator stepAnimator = animator.x(oldX + dx);
                                    if (stepAnimator != null) {
                                        stepAnimator = stepAnimator.y(oldY + dy);
                                        if (stepAnimator != null) {
                                            animator = stepAnimator.setDuration(0);
                                            if (animator != null) {
                                                animator.start();
                                            }
                                        }
                                    }
                                }
                            }

                            LineView line = getLineView();
                            if (line != null) {
                                var startCenterX = ((int) (startButton.getX() + (startButton.getWidth() / 2)));
                                var startCenterY = ((int) (startButton.getY() + (startButton.getHeight() / 2)));
                                var endCenterX = ((int) (endButton.getX() + (endButton.getWidth() / 2)));
                                line.setLine(startCenterX, startCenterY, endCenterX, ((int) (endButton.getY() + (endButton.getHeight() / 2))));
                                return true;
                            }

                        }
                    }
                    return true;
                }
            });
        }

        if (endButton != null) {
            // The arrow is looked up inside the end button's own view tree, so it moves with that
            // button.
            arrowView = (ImageView) endButton.findViewById(R.id.deviation_arrow);
        }

        // Deferred past onCreate because the placement subtracts half of each button's width and
        // height, and those read 0 before the first layout pass.
        new Handler(Looper.getMainLooper()).postDelayed(this::updateViewPositions, 12);


        var pickButton = findViewById(R.id.pick_screenshot_button);
        ((ImageButton) pickButton).setOnClickListener(this::pickImage);

        var confirmButton = findViewById(R.id.confirm_button);
        ((ImageButton) confirmButton).setOnClickListener(this::returnResult);
        var cancelButton = findViewById(R.id.cancel_button);
        ((ImageButton) cancelButton).setOnClickListener(this::cancel);
        var resetButton = findViewById(R.id.reset_button);
        ((ImageButton) resetButton).setOnClickListener(this::resetPositions);
        TextView deviationInfo = findViewById(R.id.deviation_info);

        deviationInfo.setText("X:" + deviationX + " Y:" + deviationY);
        // The screen.capture extra is a path without an extension.
        String capturePath = String.valueOf(getIntent().getStringExtra("screen.capture"));
        if (capturePath.length() > 0) {
            // The .png file is preferred over .webp; if neither file exists, the path is passed on
            // unchanged.
            if (new File(capturePath + ".png").exists()) {
                capturePath = capturePath + ".png";
            } else if (new File(capturePath + ".webp").exists()) {
                capturePath = capturePath + ".webp";
            }
            String imgPath = capturePath;
            var screenView = findViewById(R.id.screen);
            ((ImageView) screenView).setImageURI(Uri.fromFile(new File(imgPath)));
        }

        // Any other value leaves the orientation unchanged.
        switch (areaOrientation) {
            case 0: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            }
            case 1: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            }
            case 2: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            }
            case 3: {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }
        }

        // Every creation of this activity shows the tip dialog plus a long toast.
        AlertDialog.Builder tipDialog = new AlertDialog.Builder(this);
        tipDialog.setTitle(R.string.tip);
        tipDialog.setMessage(R.string.pc_program_tip);
        tipDialog.setPositiveButton(R.string.ok, null);
        tipDialog.show();
        Toast.makeText(this.getApplicationContext(), R.string.deviation_tip, Toast.LENGTH_LONG).show();
    }

    /**
     * Places the start button's centre at the coordinate and the end button's centre at coordinate
     * plus deviation, then draws the line and turns the arrow.
     */
    private final void updateViewPositions() {
        // With nothing given at all, the start is centred and the deviation is zero. Example: on a
        // 1080x2400 screen with a 100 px tall start button, the coordinate becomes (540, 1150).
        if ((coordinateX == 0) && (coordinateY == 0) && (deviationX == 0) && (deviationY == 0)) {
            var screenSize = new Point();
            getScreenSize(screenSize);
            coordinateX = screenSize.x / 2;
            coordinateY = (screenSize.y / 2) - (startButton.getHeight() / 2);
            deviationX = 0;
            deviationY = 0;
        }

        if (startButton != null) {
            ViewPropertyAnimator startAnimator = startButton.animate();
            if (startAnimator != null) {
                // Subtracting half the size moves the button's top-left corner so that its centre
                // sits on the coordinate. Example: coordinate x 540 with an 80 px wide button
                // gives x 500.
                startAnimator = startAnimator.x(0 + coordinateX - (startButton.getWidth() / 2));
                if (startAnimator != null) {
                    startAnimator = startAnimator.y(0 + coordinateY - (startButton.getHeight() / 2));
                    if (startAnimator != null) {
                        startAnimator = startAnimator.setDuration(0);
                        if (startAnimator != null) {
                            startAnimator.start();
                        }
                    }
                }
            }
        }

        if (endButton != null) {
            var endAnimator = endButton.animate();
            if (endAnimator != null) {
                // Example: coordinate (540, 1000), deviation (100, -200) and an 80x80 end button
                // give a top-left corner of (600, 760), so its centre is at (640, 800).
                endAnimator = endAnimator.x((coordinateX + deviationX) - (endButton.getWidth() / 2));
                if (endAnimator != null) {
                    endAnimator = endAnimator.y((coordinateY + deviationY) - (endButton.getHeight() / 2));
                    if (endAnimator != null) {
                        endAnimator = endAnimator.setDuration(0);
                        if (endAnimator != null) {
                            endAnimator.start();
                        }
                    }
                }
            }
        }

        LineView line = lineView;
        if (line != null) {
            var endCenterX = ((int) (endButton.getX() + (endButton.getWidth() / 2)));
            var endCenterY = ((int) (endButton.getY() + (endButton.getHeight() / 2)));
            // The line starts at the stored coordinate rather than at the start button's measured
            // centre.
            line.setLine(coordinateX, coordinateY, endCenterX, endCenterY);
        }

        rotateArrow(startButton.getX(), startButton.getY(), endButton.getX(), endButton.getY());
    }

    /**
     * Fills point with the full display size in pixels, including the space taken by system bars:
     * from the maximum window bounds on Android 11 (R) and later, and from the display's real size
     * before that.
     */
    private final void getScreenSize(Point point) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getApplicationContext().getSystemService(WindowManager.class).getMaximumWindowMetrics();
            point.x = metrics.getBounds().width();
            point.y = metrics.getBounds().height();
        } else {
            getWindowManager().getDefaultDisplay().getRealSize(point);
        }
    }

    /**
     * Opens the system image picker for a background screenshot; the result arrives in
     * handlePickResult.
     */
    private final void pickImage(View view) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction("android.intent.action.PICK");
            Intent.createChooser(pickIntent, "Select picture using");
            pickImageLauncher.launch(pickIntent);
        } else if (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
        } else {
            var pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction("android.intent.action.PICK");
            Intent.createChooser(pickIntent, "Select picture using");
            pickImageLauncher.launch(pickIntent);
        }
    }

    /**
     * Returns the coordinate and deviation as last set by a finger lift, a reset or startup; the
     * orientation and any picked image are not included.
     */
    private final void returnResult(View view) {
        var resultIntent = new Intent();
        resultIntent.putExtra("coordinate_x", coordinateX);
        resultIntent.putExtra("coordinate_y", coordinateY);
        resultIntent.putExtra("deviation_x", deviationX);
        resultIntent.putExtra("deviation_y", deviationY);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Finishes without setResult, so the caller receives the default RESULT_CANCELED and no
     * extras.
     */
    private final void cancel(View view) {

        finish();
    }

    /**
     * Puts the start at the screen centre, raised by half its height, and puts the end on top of
     * it with zero deviation. It then refreshes the label, the line and the arrow, as a finger
     * lift would.
     */
    private final void resetPositions(View view) {

        var screenSize = new Point();
        getScreenSize(screenSize);
        coordinateX = screenSize.x / 2;
        coordinateY = (screenSize.y / 2) - (startButton.getHeight() / 2);
        deviationX = 0;
        deviationY = 0;

        if (startButton != null) {
            ViewPropertyAnimator startAnimator = startButton.animate();
            if (startAnimator != null) {
                startAnimator = startAnimator.x(0 + coordinateX - (startButton.getWidth() / 2));
                if (startAnimator != null) {
                    startAnimator = startAnimator.y(0 + coordinateY - (startButton.getHeight() / 2));
                    if (startAnimator != null) {
                        startAnimator = startAnimator.setDuration(0);
                        if (startAnimator != null) {
                            startAnimator.start();
                        }
                    }
                }
            }
        }

        if (endButton != null) {
            var endAnimator = endButton.animate();
            if (endAnimator != null) {
                endAnimator = endAnimator.x((coordinateX + deviationX) - (endButton.getWidth() / 2));
                if (endAnimator != null) {
                    endAnimator = endAnimator.y((coordinateY + deviationY) - (endButton.getHeight() / 2));
                    if (endAnimator != null) {
                        endAnimator = endAnimator.setDuration(0);
                        if (endAnimator != null) {
                            endAnimator.start();
                        }
                    }
                }
            }
        }

        TextView deviationInfo = findViewById(R.id.deviation_info);
        deviationInfo.setText("X:" + deviationX + " Y:" + deviationY);

        LineView line = lineView;
        if (line != null) {
            var startCenterX = ((int) (startButton.getX() + (startButton.getWidth() / 2)));
            var startCenterY = ((int) (startButton.getY() + (startButton.getHeight() / 2)));
            var endCenterX = ((int) (endButton.getX() + (endButton.getWidth() / 2)));
            var endCenterY = ((int) (endButton.getY() + (endButton.getHeight() / 2)));
            line.setLine(startCenterX, startCenterY, endCenterX, endCenterY);
        }

        rotateArrow(startButton.getX(), startButton.getY(), endButton.getX(), endButton.getY());
    }

    /**
     * Only replaces the displayed background. With RESULT_OK but no returned data, imageUri stays
     * null, and the image view is given null.
     */
    private final void handlePickResult(ActivityResult result) {


        if (result.getResultCode() == RESULT_OK) {
            var data = result.getData();
            if (data != null) {
                data.getData();
            }
            data = result.getData();

            Uri imageUri = null;
            if (data != null) {
                imageUri = data.getData();
            }
            ((ImageView) findViewById(R.id.screen)).setImageURI(imageUri);
        }
    }

    /**
     * End button x minus start button x, with a missing button counting as 0. Example: start at
     * 500 and end at 600 give 100. This equals the centre-to-centre offset only when both buttons
     * are the same width.
     */
    public final int computeDeviationX() {
        var startX = 0;
        View button = endButton;
        int endX;
        if (button != null) {
            endX = (int) button.getX();
        } else {
            endX = 0;
        }
        button = startButton;
        if (button != null) {
            startX = (int) button.getX();
        }
        return endX - startX;
    }

    /**
     * The same as computeDeviationX, using the vertical positions.
     */
    public final int computeDeviationY() {
        var startY = 0;
        View button = endButton;
        int endY;
        if (button != null) {
            endY = (int) button.getY();
        } else {
            endY = 0;
        }
        button = startButton;
        if (button != null) {
            startY = (int) button.getY();
        }
        return endY - startY;
    }

    public final View getMStartButton() {
        return startButton;
    }

    public final View getEndButton() {
        return endButton;
    }

    public final LineView getLineView() {
        return lineView;
    }

    public final PointF getTouchPoint() {
        return touchPoint;
    }

    /**
     * Only the field changes; the listeners attached in onCreate stay on the earlier views but
     * move whatever this field now holds.
     */
    public final void setMStartButton(View view) {
        startButton = view;
    }

    public final void setMEndButton(View view) {
        endButton = view;
    }

    /**
     * This replaces the object rather than changing it, so a PointF that getTouchPoint returned
     * earlier keeps the old values.
     */
    public final void setTouchPoint(PointF point) {
        touchPoint = point;
    }

    // Turns the start-to-end direction into the arrow's rotation in degrees
    public final void rotateArrow(float startX, float startY, float endX, float endY) {

        // The x difference is the first argument, so the angle is measured from the downward y
        // axis: 0 when the end is straight below the start, and π/2 when it is to the right.
        var radians = Math.atan2(endX - startX, endY - startY);

        // The result is 0 degrees when the end is straight above the start, 90 when it is to the
        // right, and 180 when it is below; matching positions give atan2(0, 0) = 0, so 180.
        var degrees = (180 - radians * 180 / 3.141592653589793);
        View arrow = arrowView;
        if (arrow != null) {
            arrow.setRotation((float) degrees);
        }
    }
}
