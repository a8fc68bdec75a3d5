/*
 * Lets the user place one touch marker, or a start and end marker, or a resizable capture
 * rectangle over a screenshot, then returns the chosen coordinates. onCreate reads the starting
 * points, image path, mode and capture size from the intent, then positions the views in posted
 * callbacks once layout has given them sizes. onTouch drags those views, using bounds computed on
 * ACTION_DOWN for the capture area and its handle. The back handler compares the new centers with
 * the values read at start, and either cancels or writes preferences and a result, cropping the
 * screenshot when needed.
 */
package com.welrovio.touchmacro.pro.editor

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.preference.PreferenceManager
import com.welrovio.touchmacro.pro.R
import widget.LineView
import imaging.FileCopier
import p2.ImageCropper
import macro.RepeatParser
import storage.FileNames
import model.TouchPosition
import java.io.File
import java.io.FileOutputStream
import kotlin.math.atan2

/**
 * View positioning properties in Android are given in integer PIXELS
 */
class TouchPositionSelectActivity : AppCompatActivity(), View.OnTouchListener {
    /**
     * Read from "touch.action"; 1 means a two-point action with an end marker, a line and an
     * arrow, and any other value makes computeEndCenter yield (0,0).
     */
    private var action: Int = 0
    var mStartView: View? = null
    var mEndView: View? = null
    private var arrowView: ImageView? = null
    private var lineView: LineView? = null
    /**
     * Capture rectangle and its scale handle; the handle is kept at the rectangle's bottom-right
     * corner.
     */
    var mCaptureRectView: View? = null
    var mCaptureRectButtonView: View? = null
    lateinit var mSharedPref: SharedPreferences

    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * View position at ACTION_DOWN; null means no drag is in progress, so ACTION_MOVE events
     * change nothing.
     */
    private var dragStartPoint: Point? = null
    private var lastMoveTime: Long = 0
    /**
     * Set only when both size extras are positive; area mode and cropping in position mode
     * dereference it with !!.
     */
    private var captureSize: Rect? = null
    private var hasImage = false

    /**
     * Both points keep the values read from the intent, and the back handler compares the current
     * centers against them to decide whether anything changed.
     */
    private val startPoint = Point(0, 0) // touch position or center of crop area
    private val endPoint = Point(0, 0) // second touch position
    private var imagePath = ""
    private val modePosition = 1
    /**
     * modeStart and modeEnd alias the two real modes, so mode only ever holds 1 or 2.
     */
    private val modeStart = modePosition
    private val modeArea = 2
    private val modeEnd = modeArea
    /**
     * Drag bounds stay -1 until an ACTION_DOWN on the capture area or handle computes them; only
     * those two views check them.
     */
    private var minX = -1
    private var minY = -1
    private var maxX = -1
    private var maxY = -1
    /**
     * Minimum width and height in pixels while resizing; a handle 10px right of the area's
     * top-left still gives width 38.
     */
    private val minCaptureSize = 38
    private var invertRotation = true
    private var mode = modeStart

    companion object {
        /**
         * Parses "(x1,y1)" or "(x1,y1) (x2,y2)"; the second point is null when absent.
         */
        fun parseTouchPosition(stringPos: String?): TouchPosition {
            // Trims, splits on spaces, strips parentheses and splits on a comma: "(10,20) (30,40)"
            // gives (10,20) and (30,40). Non-numeric text makes toInt throw NumberFormatException.
            var point1: Point
            var point2: Point?
            if (stringPos.isNullOrEmpty()) {
                point1 = Point(0, 0)
                point2 = null
            } else {
                val coordinates = stringPos.trim().split(" ")
                point1 = coordinates[0].replace("[()]".toRegex(), "").split(",").let {
                    Point(it[0].toInt(), it[1].toInt())
                }
                point2 = if (coordinates.size > 1) {
                    coordinates[1].replace("[()]".toRegex(), "").split(",").let {
                        Point(it[0].toInt(), it[1].toInt())
                    }
                } else {
                    null
                }
            }
            return TouchPosition(point1, point2)
        }
    }

    /**
     * Returns true for every event so the view keeps receiving the whole gesture; raw screen
     * coordinates keep the deltas independent of the view moving under the finger.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.rawX
                touchStartY = event.rawY
                dragStartPoint = Point(view.x.toInt(), view.y.toInt())
                // Pressing the start marker with no screenshot loaded nulls the drag origin, so
                // the marker cannot be moved.
                if ((view.id == R.id.ic_start) and !hasImage) {
                    dragStartPoint = null
                    Toast.makeText(
                        this,
                        R.string.touch_pos_take_screen_shot_first,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Bounds are recomputed on each press because the capture area's size and position
                // change between drags.
                if (view.id == R.id.screen_capture_area) computeEndDragBounds(mCaptureRectView!!)
                if (view.id == R.id.handle_scale) computeStartDragBounds(mCaptureRectView!!)
            }
            MotionEvent.ACTION_MOVE -> {
                dragStartPoint?.let {
                    // Deltas are measured from the press point and added to the original position,
                    // so rounding does not build up over many moves.
                    val dX = (event.rawX - touchStartX).toInt()
                    val dY = (event.rawY - touchStartY).toInt()
                    when(view.id) {
                        R.id.screen_capture_area,
                        R.id.handle_scale -> {
                            // When a move would cross the bounds, the drag origin is reset to the
                            // current finger position and the dragged view's position (the capture
                            // area's screen position, or the scale handle's own), and the view is
                            // not moved; dragging resumes from there without a jump.
                            if ((it.x + dX < minX) or (it.y + dY < minY) or
                                (it.x + dX > maxX) or (it.y + dY > maxY)
                            ) {
                                touchStartX = event.rawX
                                touchStartY = event.rawY
                                val crTopLeft = IntArray(2) // x0, y0
                                mCaptureRectView?.getLocationOnScreen(crTopLeft)
                                dragStartPoint!!.x = if (view.id == R.id.handle_scale) view.x.toInt() else crTopLeft[0]
                                dragStartPoint!!.y = if (view.id == R.id.handle_scale) view.y.toInt() else crTopLeft[1]
                                return true
                            }
                        }
                    }
                    var currentTime = SystemClock.uptimeMillis()
                    lastMoveTime = currentTime

                    // For example, a view at (200,300) with the finger moved 15 right and 10 up
                    // lands at (215,290).
                    view.x = (it.x + dX).toFloat()
                    view.y = (it.y + dY).toFloat()

                    // lineView exists only in two-point mode; both centers are recomputed after
                    // either marker moves, so the line and arrow follow.
                    lineView?.let {
                        val pos1 = Point()
                        val pos2 = Point()
                        computeStartCenter(pos1)
                        computeEndCenter(pos2)
                        it.setLine(pos1.x, pos1.y, pos2.x, pos2.y)
                        updateArrowRotation(pos1.x, pos1.y, pos2.x, pos2.y)
                    }
                    if (view.id == R.id.handle_scale) {
                        // can only change location of button view.
                        // need to also change size of screen_capture_area view
                        val crTopLeft = IntArray(2) // x0, y0
                        mCaptureRectView!!.getLocationOnScreen(crTopLeft)
                        // Size is the handle position minus the area's screen top-left, clamped to
                        // minCaptureSize and rounded down to even: handle at 457 with left 300
                        // gives 157, then 156.
                        val w = Math.max(view.x.toInt() - crTopLeft[0], minCaptureSize)
                        val h = Math.max(view.y.toInt() - crTopLeft[1], minCaptureSize)
                        val layoutParams = mCaptureRectView!!.layoutParams
                        layoutParams.width = w / 2 * 2
                        layoutParams.height = h / 2 * 2
                        mCaptureRectView!!.layoutParams = layoutParams
                    } else if (view.id == R.id.screen_capture_area) {
                        // move handle view when moving capture view
                        mCaptureRectButtonView!!.x = view.x + view.width
                        mCaptureRectButtonView!!.y = view.y + view.height
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Releasing ends the drag; later MOVE events are ignored until the next
                // ACTION_DOWN.
                dragStartPoint = null
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        // The layout draws under the system bars, which are hidden and only reappear briefly on a
        // swipe.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // Back is how a selection is confirmed: the handler sets the result and calls finish.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (mode == modePosition) {
                        // This local startPoint shadows the field; the field is reached through
                        // the this@TouchPositionSelectActivity qualifier.
                        val startPoint = Point()
                        computeStartCenter(startPoint)
                        var newImageName = ""
                        val endPoint = Point()
                        computeEndCenter(endPoint)
                        // If neither center moved, the result is RESULT_CANCELED and no
                        // preferences are written.
                        if ((startPoint.x == this@TouchPositionSelectActivity.startPoint.x
                                    && startPoint.y == this@TouchPositionSelectActivity.startPoint.y
                                    && endPoint.x == this@TouchPositionSelectActivity.endPoint.x
                                    && endPoint.y == this@TouchPositionSelectActivity.endPoint.y)
                        ) {
                            setResult(RESULT_CANCELED)
                        } else {
                            val intent = Intent()
                            // A new crop is made only when the start center moved and a screenshot
                            // was loaded; moving only the end marker keeps the old image.
                            if ((startPoint.x != this@TouchPositionSelectActivity.startPoint.x
                                        || startPoint.y != this@TouchPositionSelectActivity.startPoint.y)
                                && hasImage
                            ) {
                                newImageName = cropAndSaveImage(captureSize!!, startPoint)
                                intent.putExtra("touch.position.new_image_name", newImageName)
                            }
                            val editor = mSharedPref.edit()
                            // Produces "(x,y)" or "(x1,y1) (x2,y2)", the form parseTouchPosition
                            // reads back.
                            var pos = "(${startPoint.x},${startPoint.y})"
                            if (mEndView != null) {
                                if (mEndView!!.visibility == View.VISIBLE) {
                                    pos += " (${endPoint.x},${endPoint.y})"
                                }
                            }
                            // The image name preference changes only when a crop was made.
                            if (newImageName.isNotEmpty()) {
                                editor.putString("config_image_name", newImageName)
                            }
                            editor.putString("config_touch_position", pos)
                            editor.apply()
                            setResult(RESULT_OK, intent)
                        }
                        finish()
                    } else if (mode == modeArea) {
                        // pos receives the rectangle's center and countRect its screen rectangle.
                        val pos = Point()
                        val countRect = Rect()
                        computeCaptureRect(pos, countRect)

                        // Cancels only when the center and both dimensions are unchanged; any move
                        // or resize crops a new image.
                        if ((pos.x == startPoint.x && pos.y == startPoint.y) &&
                            (countRect.width() == captureSize!!.width()) &&
                            (countRect.height()) == captureSize!!.height()) {
                            setResult(RESULT_CANCELED)
                        } else {
                            val intent = Intent()
                            val newImageName =
                             cropAndSaveImage(countRect, pos)
                            intent.putExtra("touch.position.new_image_name", newImageName)
                            val editor = mSharedPref.edit()
                            editor.putString("config_image_name", newImageName)
                            // Only the center is stored here; the size lives in the cropped image.
                            editor.putString("config_touch_position", "(${pos.x},${pos.y})")
                            editor.apply()
                            setResult(RESULT_OK, intent)
                        }
                        finish()
                    }
                }
            }
        )
        setContentView(R.layout.touch_position_select_activity)

        // Missing coordinate extras default to 0.
        action = intent.getIntExtra("touch.action", 0)
        startPoint.x = intent.getIntExtra("touch.position.x1", 0)
        startPoint.y = intent.getIntExtra("touch.position.y1", 0)
        endPoint.x = intent.getIntExtra("touch.position.x2", 0)
        endPoint.y = intent.getIntExtra("touch.position.y2", 0)
        // A missing extra becomes the text "null", which is not empty; the file checks below then
        // leave hasImage false.
        imagePath = intent.getStringExtra("screen.capture").toString()
        mode = if (intent.getBooleanExtra("touch.position.area", false)) modeArea else modePosition
        val captureWidth = intent.getIntExtra("touch.position.width", -1)
        val captureHeight = intent.getIntExtra("touch.position.height", -1)
        if (captureWidth > 0 && captureHeight > 0) {
            captureSize = Rect(0, 0, captureWidth, captureHeight)
        }
        if (imagePath.isNotEmpty()) {
            // Tries the .png suffix, then .webp, else keeps the path: "/x/shot" with only
            // shot.webp present becomes "/x/shot.webp".
            imagePath = if (File("$imagePath.png").exists()) {
                "$imagePath.png"
            } else {
                if (File("$imagePath.webp").exists()) {
                    "$imagePath.webp"
                } else {
                    imagePath
                }
            }
        }
        val imageOrientation = intent.getIntExtra("touch.image.orientation", 0)
        if (imagePath.isNotEmpty()) {
            val imageView = findViewById<ImageView>(R.id.screen_capture_image)!!
            // hasImage turns true only when the resolved file exists and was set on the view.
            if (File(imagePath).exists()) {
                imageView.setImageURI(Uri.fromFile(File(imagePath)))
                hasImage = true
            }
        }
        // Codes 0 to 3 pick a fixed orientation; any other value leaves the requested orientation
        // unchanged.
        when (imageOrientation) {
            0 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            2 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            3 -> requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
        }
        mStartView = findViewById(R.id.ic_start)
        arrowView = findViewById(R.id.arrow)
        mEndView = findViewById(R.id.ic_end)

        mCaptureRectView = findViewById(R.id.screen_capture_area)
        mCaptureRectButtonView = findViewById(R.id.handle_scale)

        if (mode == modeArea) {
            mCaptureRectView!!.setOnTouchListener(this)
            mCaptureRectButtonView!!.setOnTouchListener(this)
            // Posted so it runs after layout; the rectangle is then centered on startPoint.
            mCaptureRectView!!.post { positionCaptureRect() }
            mStartView!!.setVisibility(View.GONE)
            mEndView!!.setVisibility(View.GONE)
            mCaptureRectView!!.setVisibility(View.VISIBLE)
            mCaptureRectButtonView!!.setVisibility(View.VISIBLE)
            val layoutParams = mCaptureRectView!!.layoutParams
            layoutParams.width = captureSize!!.width()
            layoutParams.height = captureSize!!.height()
            mCaptureRectView!!.layoutParams = layoutParams
        } else if (mode == modePosition) {
            mStartView!!.setOnTouchListener(this)
            // Posted because the marker's width is zero before layout and centering needs it;
            // positionStartView in turn posts positionEndView.
            mStartView!!.post { positionStartView() }
            if (action == 1) {
                // two-point action: show the end marker and the connecting line
                mEndView!!.setVisibility(View.VISIBLE)
                mEndView!!.setOnTouchListener(this)
                // The line view is added as a full-screen overlay above the layout.
                lineView = LineView(this)
                mCaptureRectView!!.visibility = View.GONE
                mCaptureRectButtonView!!.visibility = View.GONE
                addContentView(
                    lineView, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
            } else {
                mEndView!!.setVisibility(View.GONE)
                mCaptureRectView!!.visibility = View.GONE
                mCaptureRectButtonView!!.visibility = View.GONE
            }
        }
        Toast.makeText(applicationContext, R.string.touch_pos_help, Toast.LENGTH_LONG).show()
    }

    /**
     * Copies the source into the backup directory under a new name, decodes it, crops a
     * countRect-sized region via ImageCropper using pos, and writes the crop as PNG at quality
     * 100. The name is returned even if decoding or cropping fails.
     */
    private fun cropAndSaveImage(countRect: Rect, pos: Point): String {
        val scaledBackupFileName =
            FileNames.backupDir(imagePath)
        val outputFilePath =
            FileNames.outputDir(imagePath)
        val newImageName = RepeatParser.newImageFileName()
        if (imagePath.contains("webp")) {
            val orig = File(imagePath)
            // replace changes every "png" in the name, keeping a webp backup's extension.
            val backupImageName = newImageName.replace("png", "webp")
            FileCopier.copy(orig, File(scaledBackupFileName, backupImageName))
        } else {
            FileCopier.copy(File(imagePath), File(scaledBackupFileName, newImageName))
        }

        // need to crop bitmap and save to a new file with same name as image
        val decodedImageWrapper = decodeImage(imagePath)
        if (decodedImageWrapper != null) {
            val imageCropper = ImageCropper()
            val capturedImage2 = imageCropper.crop(
                decodedImageWrapper,
                decodedImageWrapper.width,
                decodedImageWrapper.height,
                pos.x,
                pos.y,
                countRect.width(),
                countRect.height(),
                false,
                true
            )
            if (capturedImage2 != null) {
                val outfile = "$outputFilePath/$newImageName"
                // The stream is flushed and closed, and the bitmap is recycled once written.
                val out = FileOutputStream(outfile)
                capturedImage2.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
                capturedImage2.recycle()
            }
        }
        return newImageName
    }

    /**
     * Returns null when the file is missing; BitmapFactory.decodeFile also returns null for data
     * it cannot decode.
     */
    private fun decodeImage(imagePath: String): Bitmap? {
        val file = File(imagePath)
        return if (file.exists()) {
            BitmapFactory.decodeFile(imagePath)
        } else {
            null
        }
    }

    /**
     * Center is the view's x/y plus half its size; outside two-point mode the result is (0,0).
     */
    private fun computeEndCenter(pos2: Point) {
        if (action == 1) {
            pos2.x = (mEndView!!.x + mEndView!!.width / 2).toInt()
            pos2.y = (mEndView!!.y + mEndView!!.height / 2).toInt()
        } else {
            pos2.x = 0
            pos2.y = 0
        }
    }

    /**
     * Width and height are made even so the center is an exact integer: top-left (100,200) with
     * size 151x151 gives center (175,275) and rectangle (100,200,250,350).
     */
    private fun computeCaptureRect(pos: Point, countRect: Rect) {
        val crTopLeft = IntArray(2) // x0, y0
        val width = mCaptureRectView!!.width / 2 * 2 // rounded down to an even size
        val height = mCaptureRectView!!.height / 2 * 2 // ditto

        mCaptureRectView!!.getLocationOnScreen(crTopLeft)
        pos.x = crTopLeft[0] + width / 2
        pos.y = crTopLeft[1] + height / 2
        countRect.left = crTopLeft[0]
        countRect.top = crTopLeft[1]
        countRect.right = crTopLeft[0] + width
        countRect.bottom = crTopLeft[1] + height
    }

    /**
     * The parameter shadows the field, so only the passed point is written, never the stored start
     * point.
     */
    private fun computeStartCenter(startPoint: Point) {
        startPoint.x = (mStartView!!.x + mStartView!!.width / 2).toInt()
        startPoint.y = (mStartView!!.y + mStartView!!.height / 2).toInt()
    }

    /**
     * Returns the field itself, so a caller changing it alters the point the back handler compares
     * against.
     */
    fun getStartPoint(): Point {
        return startPoint
    }

    fun getEndPoint(): Point {
        return endPoint
    }

    /**
     * With start (500,800) and size 200x100, the area goes to (400,750) and the handle to
     * (600,850).
     */
    private fun positionCaptureRect() {
        // center the capture area on the start point
        mCaptureRectView!!.x = (startPoint.x - captureSize!!.width() / 2).toFloat()
        mCaptureRectView!!.y = (startPoint.y - captureSize!!.height() / 2).toFloat()
        mCaptureRectButtonView!!.x = (startPoint.x + captureSize!!.width() / 2).toFloat()
        mCaptureRectButtonView!!.y = (startPoint.y + captureSize!!.height() / 2).toFloat()
    }

    private fun positionStartView() {
        mStartView!!.x = (startPoint.x - mStartView!!.width / 2).toFloat()
        mStartView!!.y = (startPoint.y - mStartView!!.height / 2).toFloat()
        mEndView!!.post { positionEndView() }
    }

    /**
     * Besides placing the end marker, draws the initial line and arrow from both centers.
     */
    private fun positionEndView() {
        mEndView!!.x = (endPoint.x - mEndView!!.width / 2).toFloat()
        mEndView!!.y = (endPoint.y - mEndView!!.height / 2).toFloat()
        val pos1 = Point()
        val pos2 = Point()
        computeStartCenter(pos1)
        computeEndCenter(pos2)

        lineView?.setLine(pos1.x, pos1.y, pos2.x, pos2.y)
        updateArrowRotation(pos1.x, pos1.y, pos2.x, pos2.y)
    }

    /**
     * atan2(dX, dY) measures the angle from the downward Y axis: an end point straight below gives
     * angle 0 and rotation 180, and one straight to the right gives 90 and rotation 90.
     */
    private fun updateArrowRotation(startX: Int, startY: Int, endX: Int, endY: Int) {
        val dX = (endX - startX).toDouble()
        val dY = (endY - startY).toDouble()
        val angle = 180.0 * atan2(dX, dY) / Math.PI
        val arrowRot = if (invertRotation) (180.0 - angle).toFloat() else (-angle).toFloat()
        arrowView?.rotation = arrowRot
    }

    /**
     * Keeps the capture area fully on screen, with the size from window metrics on API 30+ and the
     * real display size before that. On a 1080x2400 screen a 200x100 area gets maxX 880 and maxY
     * 2300.
     */
    private fun computeEndDragBounds(v: View) {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val size = Point()
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics
            val bounds: Rect = windowMetrics.bounds
            size.x = bounds.width()
            size.y = bounds.height()
        } else {
            wm.defaultDisplay.getRealSize(size)
        }

        // clamp max at width/height of screen
        minX = 0
        minY = 0
        maxX = size.x - v.width
        maxY = minY + size.y - v.height

    }

    /**
     * Limits the handle to the screen edges and to at least 100px right of and below the area's
     * top-left: top-left (300,500) allows x from 400 and y from 600.
     */
    private fun computeStartDragBounds(v: View) {
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        val size = Point()
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val windowMetrics = wm.currentWindowMetrics
            val bounds: Rect = windowMetrics.bounds
            size.x = bounds.width()
            size.y = bounds.height()
        } else {
            wm.defaultDisplay.getRealSize(size)
        }

        val startTopLeft = IntArray(2) // x0, y0
        v.getLocationOnScreen(startTopLeft)
        minX = startTopLeft[0] + 100 // ensure capture rect cannot be inverted
        minY = startTopLeft[1] + 100
        maxX = size.x
        maxY = size.y
    }
}
