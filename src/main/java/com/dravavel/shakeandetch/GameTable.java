/*
 * Builds the game screen as a RelativeLayout and drives its touch input. The screen is a 3×3 grid
 * of frame views around a central Glass, two knobs in the bottom corners, a gear between them and
 * a banner container at the top. Every size comes from displayRatio, which initDisplayDimensions
 * derives from the display width in dp and the static zoom, so it must run before addTable or
 * layoutTable. Touches turn knob rotations into absolute angles, clamped by the glass, that move
 * the needle, and gear turns are checked by menuCalled. The class also runs the animated shake,
 * takes screenshots for sharing, and handles zoom and hue changes.
 */
package com.dravavel.shakeandetch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ShareCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class manages game table
 */
public class GameTable extends RelativeLayout implements GameEvents {

    // Game table zoom level
    public static final float ZOOM_IN = 1.0f / 1.5f;
    public static final float ZOOM_NORMAL = 1;
    public static final float ZOOM_OUT = 1.5f;
    /**
     * Multiplies displayRatio in initDisplayDimensions, so borders, knobs, gear and banner margin
     * all scale with it. glassMargin and bounceSize divide it back out, so they stay the same at
     * every zoom. It is static, so one value is shared by every instance and is kept across
     * re-creation of the view.
     */
    public static float zoom = ZOOM_NORMAL;

    // Image file name
    private static final String SHARE_PICTURE_FILE_NAME = "shake-and-etch.jpg";

    // Table components
    private static View[] body = new View[9];                           // 0, 1, 2,
    /**
     * Grid cells are numbered row by row, as the trailing comments show. bodyDimensions holds each
     * cell's width in x and height in y, and bodyPositions holds its left and top margins. The
     * arrays are static so setBodyBackground can reach the views without an instance.
     */
    public static Point[] bodyDimensions = new Point[9];                // 3, 4, 5,
    public static Point[] bodyPositions = new Point[9];                 // 6, 7, 8
    /**
     * Created by addGlass and null before it runs. Touch handling, screenshots, loading, zoom and
     * shake all act on this one shared instance.
     */
    public static Glass glass;
    public RotationButton buttonL;
    public RotationButton buttonR;
    public RotationButton gearButton;
    public ViewGroup banner;

    // Borders
    public static int topBorder;
    /**
     * These are pixel thicknesses of the frame, set in initDisplayDimensions. The top and bottom
     * values also size the logos drawn in getScreenshot.
     */
    public static int bottomBorder;
    public static int horizontalBorders;
    /**
     * This is the gap in pixels between the frame's centre cell and the glass, on every side.
     */
    public static int glassMargin;

    // Display dimensions
    public static int displayWidth;
    public static int displayHeight;
    public static float displayDensity;
    /**
     * This scale factor turns the reference sizes used in this class into pixels for this display,
     * with zoom already applied.
     */
    private float displayRatio;

    // Vibrator
    private static Vibrator vibrator = null;
    private boolean vibrationEnabled = true;

    // Color changing
    private AsyncColorChanger colorChanger;

    // Touch handling
    private boolean touchesEnabled = true;
    private static final int INVALID_POINTER_ID = -1;
    /**
     * Each control is bound to at most one pointer id, and INVALID_POINTER_ID means it is free.
     * The last*Angle fields hold that pointer's angle at the previous event, and the
     * absolute*Angle fields hold the control's total rotation.
     */
    private int lPointerId;
    private float lastLAngle;
    private float absoluteLAngle;
    private int rPointerId;
    private float lastRAngle;
    private float absoluteRAngle;
    private int gPointerId;
    private float lastGAngle;
    private float absoluteGAngle;
    /**
     * This is the gear angle at which menuCalled last reported, or the touch-down angle.
     * menuCalled compares it with lastGAngle.
     */
    private float lastMenuGAngle;
    private static final float MENU_GEAR_SENSITIVITY_ANGLE = (float)Math.PI / 2;
    /**
     * Set by setZoom and consumed by onGlassResized, so the glass is cleared only on the resize
     * that follows a zoom change.
     */
    private boolean pendingZoomChange;

    // Animations
    private final int ANIMATION_STEPS_COUNT = 5;

    // Context
    private Context context;

    // Constructor
    public GameTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All three controls start with no pointer bound, so the first move events touch no knob
        // until a down event claims one.
        lPointerId = INVALID_POINTER_ID;
        rPointerId = INVALID_POINTER_ID;
        gPointerId = INVALID_POINTER_ID;
        this.context = context;
        colorChanger = null;

        // Enable drawing cache (needed for screenshots)
        setDrawingCacheEnabled(true);
    }

    /**
     * Initializes display dimensions and dependent variables
     */
    public void initDisplayDimensions() {

        // Store real pixel display dimensions
        displayWidth = ((ShakeAndEtchActivity)context).displayWidth;
        // The context is cast to ShakeAndEtchActivity here and in several other methods, so this
        // view only works when hosted by that activity.
        displayHeight = ((ShakeAndEtchActivity)context).displayHeight;
        displayDensity = ((ShakeAndEtchActivity)context).displayDensity;

        // Converts pixels to dp. For example, 1080 px at density 3 gives 360 dp.
        float displayWidthDP = displayWidth / displayDensity;

        // Store ratio with respect to full-screen device measurements
        if (displayWidthDP < 535) {
            // This is a linear scale for narrower screens. At 360 dp it gives 0.0023 × 360 − 0.663
            // = 0.165, and at 534 dp about 0.565.
            displayRatio = 0.0023f * displayWidthDP - 0.663f;
        } else {
            // Displays 535 dp wide or more use the fixed factor 1/1.5 ≈ 0.667.
            displayRatio = ZOOM_IN;
        }
        // With zoom at ZOOM_OUT (1.5), every size derived below is half again as large, which
        // leaves less room for the glass.
        displayRatio *= zoom;

        // Define borders
        topBorder = (int)(160.0 * displayRatio);
        bottomBorder = (int)(180.0 * displayRatio);
        horizontalBorders = (int)(180.0 * displayRatio);
    }

    /**
     * Adds table
     */
    public void addTable() {
        // Children are drawn in the order they are added: the frame first, then the glass over it,
        // then the buttons, then the banner on top.
        addTableBody();
        addGlass();
        addButtons();
        addAdBanner();
    }

    /**
     * Layouts table
     */
    public void layoutTable() {
        // Re-applies layout parameters to the existing views without creating new ones. It needs
        // addTable to have run, and initDisplayDimensions to have run again if zoom or display
        // size changed.
        layoutTableBody();
        layoutGlass();
        layoutButtons();
        layoutAdBanner();
    }


    /**
     * Adds table body
     */
    public void addTableBody() {
        // Creates the nine frame cells. Each gets a background drawable and a view id looked up by
        // name, with suffixes 1 to 9.
        for (int i = 0; i < 9; i++) {
            body[i] = new View(context);
            // Displays narrower than 500 pixels, not dp, use the small drawable set.
            if (displayWidth < 500) {
                body[i].setBackgroundResource(
                        getResources().getIdentifier("table_small_" + String.valueOf(i + 1),
                                "drawable",
                                context.getPackageName()));
            } else {
                body[i].setBackgroundResource(
                        getResources().getIdentifier("table_" + String.valueOf(i + 1),
                                "drawable",
                                context.getPackageName()));
            }
            // The id is resolved by name, so a body_N id resource must exist for each of the nine
            // cells.
            body[i].setId(getResources().getIdentifier("body_" + String.valueOf(i + 1),
                    "id",
                    context.getPackageName()));
            bodyDimensions[i] = new Point();
            bodyPositions[i] = new Point();
            addView(body[i]);
        }
        // Positions the cells at once, using the borders already set by initDisplayDimensions.
        layoutTableBody();
    }

    /**
     * Layouts table body
     */
    public void layoutTableBody() {

        // For a 1080×1920 display with borders of 26, 29 and 29, the centre cell is 1022×1865.
        int centerWidth = displayWidth - horizontalBorders * 2;
        int centerHeight = displayHeight - topBorder - bottomBorder;

        // Define dimensions
        bodyDimensions[0].x = horizontalBorders;
        bodyDimensions[0].y = topBorder;
        bodyDimensions[1].x = centerWidth;
        bodyDimensions[1].y = topBorder;
        bodyDimensions[2].x = horizontalBorders;
        bodyDimensions[2].y = topBorder;
        bodyDimensions[3].x = horizontalBorders;
        bodyDimensions[3].y = centerHeight;
        bodyDimensions[4].x = centerWidth;
        bodyDimensions[4].y = centerHeight;
        bodyDimensions[5].x = horizontalBorders;
        bodyDimensions[5].y = centerHeight;
        bodyDimensions[6].x = horizontalBorders;
        bodyDimensions[6].y = bottomBorder;
        bodyDimensions[7].x = centerWidth;
        bodyDimensions[7].y = bottomBorder;
        bodyDimensions[8].x = horizontalBorders;
        bodyDimensions[8].y = bottomBorder;

        // Define positions
        bodyPositions[0].x = 0;
        bodyPositions[0].y = 0;
        bodyPositions[1].x = horizontalBorders;
        bodyPositions[1].y = 0;
        bodyPositions[2].x = horizontalBorders + centerWidth;
        bodyPositions[2].y = 0;
        bodyPositions[3].x = 0;
        bodyPositions[3].y = topBorder;
        bodyPositions[4].x = horizontalBorders;
        bodyPositions[4].y = topBorder;
        bodyPositions[5].x = horizontalBorders + centerWidth;
        bodyPositions[5].y = topBorder;
        bodyPositions[6].x = 0;
        bodyPositions[6].y = topBorder + centerHeight;
        bodyPositions[7].x = horizontalBorders;
        bodyPositions[7].y = topBorder + centerHeight;
        bodyPositions[8].x = horizontalBorders + centerWidth;
        bodyPositions[8].y = topBorder + centerHeight;

        // Positions the body accordingly
        for (int i = 0; i < 9; i++) {
            // No RelativeLayout rules are added, so the top and left margins act as absolute
            // offsets from the table's corner.
            LayoutParams layoutParams = new LayoutParams(
                    bodyDimensions[i].x,
                    bodyDimensions[i].y);
            layoutParams.setMargins(bodyPositions[i].x, bodyPositions[i].y, 0, 0);
            body[i].setLayoutParams(layoutParams);
        }
    }

    /**
     * Adds glass view
     */
    public void addGlass() {

        // The glass starts filled with Glass.powderColor as its background.
        glass = new Glass(context);
        glass.setBackgroundColor(Glass.powderColor);
        addView(glass);

        layoutGlass();
    }

    /**
     * Layouts glass
     */
    public void layoutGlass() {

        int centerWidth = displayWidth - horizontalBorders * 2;
        int centerHeight = displayHeight - topBorder - bottomBorder;

        // Dividing by zoom cancels the zoom already in displayRatio. At a ratio of 0.165 and zoom
        // 1, this is (int) 2.97 = 2 px.
        glassMargin = (int)(18 * displayRatio / zoom);

        // Define dimensions
        Point glassDimensions = new Point(centerWidth - glassMargin * 2, centerHeight - glassMargin * 2);

        // Define positions
        Point glassPosition = new Point (horizontalBorders + glassMargin, topBorder + glassMargin);

        // Position the glass accordingly
        LayoutParams layoutParams = new LayoutParams(
                glassDimensions.x,
                glassDimensions.y);
        layoutParams.setMargins(glassPosition.x, glassPosition.y, 0, 0);
        glass.setLayoutParams(layoutParams);

        // Resize glass
        glass.reLayout();
    }

    /**
     * Add all buttons
     */
    public void addButtons() {
        // Each add method creates its button, adds it above the earlier children and lays it out
        // at once.
        addLeftRotationButton();
        addRightRotationButton();
        addGearButton();
    }

    /**
     * Layouts all buttons
     */
    public void layoutButtons() {
        // Recomputes sizes and positions from the current displayRatio and re-initialises each
        // button with its new size.
        layoutLeftRotationButton();
        layoutRightRotationButton();
        layoutGearButton();
    }

    /**
     * Add left rotation button
     */
    private void addLeftRotationButton() {
        buttonL = new RotationButton(context);
        buttonL.setImageResource(R.drawable.knob);
        buttonL.setId(R.id.rotLeft);
        addView(buttonL);

        layoutLeftRotationButton();
    }

    /**
     * Layouts left rotation button
     */
    private void layoutLeftRotationButton() {

        // At a ratio of 0.165, the knob is 33 px square with a 2 px margin.
        int buttonSize = (int)(200.0 * displayRatio);
        int margin = (int)(15.0 * displayRatio);

        // Set left rotation button parameters
        LayoutParams btnParams = new LayoutParams(buttonSize, buttonSize);
        // Bottom-left corner: for a 1920 px tall display the knob's top is at 1920 − 33 − 2 =
        // 1885.
        btnParams.setMargins(margin, displayHeight - buttonSize - margin, 0, 0);
        buttonL.setLayoutParams(btnParams);
        buttonL.init(buttonSize);
    }

    /**
     * Add right rotation button
     */
    private void addRightRotationButton() {
        buttonR = new RotationButton(context);
        buttonR.setImageResource(R.drawable.knob);
        buttonR.setId(R.id.rotRight);
        addView(buttonR);

        layoutRightRotationButton();
    }

    /**
     * Layouts right rotation button
     */
    private void layoutRightRotationButton() {

        int buttonSize = (int)(200.0 * displayRatio);
        int margin = (int)(15.0 * displayRatio);

        LayoutParams btnParams = new LayoutParams(buttonSize, buttonSize);
        // This mirrors the left knob in the bottom-right corner. For example, x = 1080 − 33 − 2 =
        // 1045.
        btnParams.setMargins(displayWidth - buttonSize - margin, displayHeight - buttonSize - margin, 0, 0);

        buttonR.setLayoutParams(btnParams);
        buttonR.init(buttonSize);
    }

    /**
     * Add gear button
     */
    private void addGearButton() {
        gearButton = new RotationButton(context);
        gearButton.setImageResource(R.drawable.gear);
        gearButton.setId(R.id.gearButton);
        addView(gearButton);

        layoutGearButton();
    }

    /**
     * Layouts gear button
     */
    private void layoutGearButton() {

        // At a ratio of 0.165, the gear is 19 px square, centred at x = (1080 − 19) / 2 = 530,
        // with its top 24 px above the bottom edge at 1896.
        int gearSize = (int)(120.0 * displayRatio);
        LayoutParams gearParams =  new LayoutParams(gearSize, gearSize);
        gearParams.setMargins((displayWidth - gearSize) / 2, displayHeight - (int)(150 * displayRatio), 0, 0);
        gearButton.setLayoutParams(gearParams);
        gearButton.init(gearSize, 0f);
    }

    /**
     * Initializes banner view
     */
    public void addAdBanner() {

        // An empty RelativeLayout container. getScreenshot hides it while capturing.
        banner = new RelativeLayout(context);

        banner.setId(R.id.adBanner);
        addView(banner);

        // Layout banner
        layoutAdBanner();
    }

    /**
     * Layouts banner in the middle of the upper bar
     */
    public void layoutAdBanner() {

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The banner is centred horizontally with a small top margin, for example 1 px at a ratio
        // of 0.165, so it lies within the top border.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, (int)(10 * displayRatio), 0, 0);

        banner.setLayoutParams(layoutParams);
    }

    /**
     * Stops vibrator (in case rotation has occurred)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A layout pass, such as after a rotation, stops any vibration still running from knob
        // movement.
        super.onLayout(changed, left, top, right, bottom);
        vibrator.cancel();
    }

    /**
     * Stops vibrator (in case rotation has occurred)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change stops vibration in the same way.
        super.onSizeChanged(w, h, oldw, oldh);
        vibrator.cancel();
    }

    /**
     * Manages touch events
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While touches are disabled, events are still consumed, because the method always returns
        // true, but nothing changes.
        if (touchesEnabled) {

            // Stop vibrator
            vibrator.cancel();

            // Set start initial rotation angles
            absoluteLAngle = glass.horizontalAngle();
            // Re-reading both knob totals from the glass on every event keeps them matched to the
            // needle, even if other code moved it since the last event.
            absoluteRAngle = glass.verticalAngle();

            // Cartesian coordinates of touch
            Point lTouch = new Point();
            Point rTouch = new Point();
            Point gTouch = new Point();

            // Get event action
            final int action = event.getAction();

            // Get pointer index
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            // For a down or up action this is the pointer that changed. ACTION_MOVE ignores it and
            // checks every pointer.
            final int pointerId = event.getPointerId(pointerIndex);

            // Manage events
            switch (action & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                // A new finger claims every control whose touchable area contains it. Controls
                // that already hold a pointer are rebound to the new one.
                case MotionEvent.ACTION_POINTER_DOWN: {

                    int x = (int)event.getX(pointerIndex);
                    int y = (int)event.getY(pointerIndex);

                    // Check to if left rotation button is touched
                    if (buttonL.isTouchable(x, y)) {
                        lTouch.x = x;
                        lTouch.y = y;
                        // Storing the start angle makes the first move measure rotation from the
                        // touch-down point rather than from an older angle.
                        lastLAngle = buttonL.getTouchAngle(lTouch);
                        lPointerId = event.getPointerId(pointerIndex);
                    }

                    // Check to if right rotation button is touched
                    if (buttonR.isTouchable(x, y)) {
                        rTouch.x = x;
                        rTouch.y = y;
                        lastRAngle = buttonR.getTouchAngle(rTouch);
                        rPointerId = event.getPointerId(pointerIndex);
                    }

                    // Check to if gear button is touched
                    if (gearButton.isTouchable(x, y)) {
                        gTouch.x = x;
                        gTouch.y = y;
                        // Both gear references start at the touch angle, so menuCalled sees a zero
                        // turn until the gear actually moves.
                        lastMenuGAngle = lastGAngle = gearButton.getTouchAngle(gTouch);
                        gPointerId = event.getPointerId(pointerIndex);
                    }

                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {

                    // Lifting a bound finger frees that control's binding. Later move events no
                    // longer match it, so the control stops turning.
                    if (pointerId == lPointerId) {
                        lPointerId = INVALID_POINTER_ID;
                    } else if (pointerId == rPointerId) {
                        rPointerId = INVALID_POINTER_ID;
                    } else if (pointerId == gPointerId) {
                        gPointerId = INVALID_POINTER_ID;
                        // After a gear release, the menu reference is set a fixed 1.6493361 rad
                        // away. That offset exceeds MENU_GEAR_SENSITIVITY_ANGLE (about 1.5708),
                        // and 2π minus it (about 4.634) is larger, so the next menuCalled returns
                        // true.
                        lastMenuGAngle = lastGAngle - 1.6493361f;
                    }

                    break;
                }

                // ACTION_UP reports the last finger leaving. It is handled the same way as a
                // non-final pointer going up.
                case MotionEvent.ACTION_UP: {

                    if (pointerId == lPointerId) {
                        lPointerId = INVALID_POINTER_ID;
                    } else if (pointerId == rPointerId) {
                        rPointerId = INVALID_POINTER_ID;
                    } else if (pointerId == gPointerId) {
                        gPointerId = INVALID_POINTER_ID;
                        lastMenuGAngle = lastGAngle - 1.6493361f;
                    }

                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // A move event carries the current position of every pointer down, so each one
                    // is checked against the three bindings.
                    int pCount = event.getPointerCount();

                    for (int i = 0; i < pCount; i++) {

                        int x = (int) event.getX(i);
                        int y = (int) event.getY(i);

                        // Is it an active touch?
                        if (event.getPointerId(i) == lPointerId) {
                            lTouch.x = x;
                            lTouch.y = y;
                            // The angle is computed and saved as the last angle even outside the
                            // sensitive area. When the finger returns, rotation is measured from
                            // where it re-entered, so the knob does not jump.
                            float currentAngle = buttonL.getTouchAngle(lTouch);

                            if (buttonL.isSensitive(x, y)) {

                                // Get rotation angle
                                float rotationL = currentAngle - lastLAngle;

                                // Correct angles
                                if (Math.abs(rotationL) > Math.PI) {
                                    // Steps larger than π are taken the short way round. For
                                    // example, going from 3.0 to −3.0 gives −6.0, and adding 2π
                                    // turns it into +0.283.
                                    if (rotationL > 0) {
                                        rotationL = (float) (rotationL - 2 * Math.PI);
                                    } else {
                                        rotationL = (float) (rotationL + 2 * Math.PI);
                                    }
                                }

                                // Store (absolute) rotation angle prior to truncation
                                float actualChange = absoluteLAngle;
                                // The total is clamped by glass.truncateAngleX. actualChange then
                                // holds old minus new, so at a range limit it becomes 0 and no
                                // vibration follows.
                                absoluteLAngle += rotationL;

                                // Truncate angle at rotation range borders
                                absoluteLAngle = glass.truncateAngleX(absoluteLAngle);

                                // Actual change after truncation
                                actualChange -= absoluteLAngle;

                                // Rotate button
                                buttonL.rotate(absoluteLAngle);

                                // Small vibration (if enabled and wheel has changed within its range)
                                if ((vibrationEnabled) && (Math.abs(actualChange) > 0.01)) {
                                    // A 10 ms pulse is given for each move that actually changed
                                    // the angle by more than 0.01 rad.
                                    vibrator.vibrate(10);
                                }
                            }

                            // Set last angle
                            lastLAngle = currentAngle;
                        }

                        // Is it an active touch?
                        if (event.getPointerId(i) == rPointerId) {

                            // The right knob works like the left one but drives the vertical
                            // angle, which is clamped by truncateAngleY.
                            rTouch.x = x;
                            rTouch.y = y;
                            float currentAngle = buttonR.getTouchAngle(rTouch);

                            if (buttonR.isSensitive(x, y)) {

                                // Get rotation angle
                                float rotationR = currentAngle - lastRAngle;

                                // Correct angles
                                if (Math.abs(rotationR) > Math.PI) {
                                    if (rotationR > 0) {
                                        rotationR = (float) (rotationR - 2 * Math.PI);
                                    } else {
                                        rotationR = (float) (rotationR + 2 * Math.PI);
                                    }
                                }

                                // Store (absolute) rotation angle prior to truncation
                                float actualChange = absoluteRAngle;
                                // The total is saved before adding the step, so the clamped
                                // difference can be measured the same way as for the left knob.
                                absoluteRAngle += rotationR;

                                // Truncate angle at rotation range borders
                                absoluteRAngle = glass.truncateAngleY(absoluteRAngle);

                                // Actual change after truncation
                                actualChange -= absoluteRAngle;

                                // Rotate button
                                buttonR.rotate(absoluteRAngle);

                                // Small vibration (if enabled and wheel has changed within its range)
                                if ((vibrationEnabled) && (Math.abs(actualChange) > 0.01)) {
                                    vibrator.vibrate(10);
                                }
                            }

                            // Set last angle
                            lastRAngle = currentAngle;
                        }

                        // Is it an active touch?
                        if (event.getPointerId(i) == gPointerId) {

                            gTouch.x = x;
                            gTouch.y = y;
                            float currentAngle = gearButton.getTouchAngle(gTouch);

                            if (gearButton.isSensitive(x, y)) {

                                // Get rotation angle
                                float rotationG = currentAngle - lastGAngle;

                                // Correct angles
                                if (Math.abs(rotationG) > Math.PI) {
                                    if (rotationG > 0) {
                                        rotationG = (float) (rotationG - 2 * Math.PI);
                                    } else {
                                        rotationG = (float) (rotationG + 2 * Math.PI);
                                    }
                                }

                                // The gear total is never clamped and never vibrates. It only
                                // rotates the gear image, while lastGAngle is what menuCalled
                                // compares.
                                absoluteGAngle += rotationG;

                                // Rotate button
                                gearButton.rotate(absoluteGAngle);
                            }

                            // Set last angle
                            lastGAngle = currentAngle;
                        }
                    }

                    // After any action, the needle is redrawn from the two knob totals below the
                    // switch.
                    break;
                }
            }

            // Draw needle
            glass.drawNeedle(absoluteLAngle, absoluteRAngle);
        }

        // Signal that the event has been consumed
        return true;
    }

    /**
     * Returns whether menu has been called
     * @return true if it has
     */
    public boolean menuCalled() {
        // Cancels any vibration before the check, whatever the result.
        vibrator.cancel();
        // The gear opens the menu once it has turned, or been released, more than a quarter turn
        // past the last reported point. That point is then moved to the current angle, so each
        // crossing is reported only once. The touch angles wrap round at straight up, so the turn
        // is taken the short way round.
        float turn = Math.abs(lastMenuGAngle - lastGAngle);
        if (Math.min(turn, 2 * Math.PI - turn) > MENU_GEAR_SENSITIVITY_ANGLE) {
            lastMenuGAngle = lastGAngle;
            return true;
        }
        return false;
    }

    /**
     * Enables touches
     */
    public void enableTouches() {
        // Pointer bindings are not restored here, so a finger still down must touch again to drive
        // a control.
        touchesEnabled = true;
    }

    /**
     * Disables touches and resets errant pointers
     */
    public void disableTouches() {
        // Clearing the bindings ensures that a finger held down while touches are off cannot keep
        // turning a control once touches come back.
        touchesEnabled = false;
        lPointerId = INVALID_POINTER_ID;
        rPointerId = INVALID_POINTER_ID;
        gPointerId = INVALID_POINTER_ID;
    }

    /**
     * Returns whether vibration is enabled
     * @return true if it is enabled
     */
    public boolean isVibrationEnabled() { return vibrationEnabled; }

    /**
     * Enables vibration functionality
     */
    public void enableVibration() { vibrationEnabled = true; }

    /**
     * Disables vibration functionality
     */
    public void disableVibration() {
        // Stops any pulse already running as well as future ones.
        vibrationEnabled = false;
        vibrator.cancel();
    }

    /**
     * Takes a screenshot of the table as a bitmap
     */
    public Bitmap getScreenshot(boolean addLogo) {

        // Temporarily cancel banner
        banner.setVisibility(INVISIBLE);

        // Remove needle and draw everything in bitmap
        glass.drawNeedle(false);
        // The banner was hidden and the needle turned off first, so neither appears in the
        // capture. The drawing cache was enabled in the constructor.
        buildDrawingCache(true);
        Bitmap screenshot = getDrawingCache(true);

        if (addLogo) {

            // Add logo on canvas
            Canvas canvas = new Canvas(screenshot);

            // Prepare title and badge drawables
            Resources res = getResources();
            Bitmap bitmapTitle = BitmapFactory.decodeResource(res, R.drawable.title);
            Bitmap bitmapPlay = BitmapFactory.decodeResource(res, R.drawable.badge);
            Drawable drawableTitle = new BitmapDrawable(res, bitmapTitle);
            Drawable drawablePlay = new BitmapDrawable(res, bitmapPlay);
            PointF center = new PointF((float) screenshot.getWidth() / 2, (float) screenshot.getHeight() / 2);

            // Title logo parameters
            float titleHeight = topBorder * 0.6f;
            // Width keeps the bitmap's aspect ratio. For example, with topBorder 26 the height is
            // 15.6, and a 400×100 title is 62.4 wide.
            float titleWidth = (float) bitmapTitle.getWidth() / bitmapTitle.getHeight() * titleHeight;

            // Badge logo parameters
            float playHeight = bottomBorder * 0.6f;
            float playWidth = (float) bitmapPlay.getWidth() / bitmapPlay.getHeight() * playHeight;

            // Update bounds
            drawableTitle.setBounds(
                    (int) (center.x - titleWidth / 2),
                    (int) (topBorder / 2 - titleHeight / 2),
                    (int) (center.x + titleWidth / 2),
                    (int) (topBorder / 2 + titleHeight / 2));
            // The badge is centred in the bottom border, just as the title is centred in the top
            // border. topBorder / 2 and bottomBorder / 2 use integer division, so 26 / 2 gives 13.
            drawablePlay.setBounds(
                    (int) (center.x - playWidth / 2),
                    (int) (screenshot.getHeight() - bottomBorder / 2 - playHeight / 2),
                    (int) (center.x + playWidth / 2),
                    (int) (screenshot.getHeight() - bottomBorder / 2 + playHeight / 2));

            // Draw logos
            drawableTitle.draw(canvas);
            drawablePlay.draw(canvas);
        }

        // Reactivate banner
        banner.setVisibility(VISIBLE);

        // The banner is made visible again before returning. The needle is not switched back on
        // here.
        return screenshot;
    }

    /**
     * Sets loaded glass
     * @param bitmap glass powder bitmap
     * @param x      needle x position
     * @param y      needle y position
     */
    public void setLoadedGlass(Bitmap bitmap, float x, float y) {

        // The needle position is set before the knob totals are read, so horizontalAngle and
        // verticalAngle reflect the loaded position.
        vibrator.cancel();

        glass.setNeedlePosition(x, y);

        // Set start initial rotation angles
        absoluteLAngle = glass.horizontalAngle();
        absoluteRAngle = glass.verticalAngle();

        // Draw new bitmap in glass
        glass.setBitmap(bitmap);
    }

    /**
     * Sets zoom and re-layouts
     */
    public void setZoom(float zoom) {
        // The static zoom must change before the activity re-lays out, because
        // initDisplayDimensions reads it. The flag makes the following glass resize clear the
        // glass.
        GameTable.zoom = zoom;
        ((ShakeAndEtchActivity)context).reLayout();
        pendingZoomChange = true;
    }

    /**
     * Reset glass when zoom has finally set in
     */
    @Override
    public void onGlassResized() {
        // This GameEvents callback runs on every glass resize, but clears the glass only once per
        // zoom change.
        if (pendingZoomChange) {
            vibrator.cancel();
            glass.clear(true);
            pendingZoomChange = false;
        }
    }

    /**
     * Sets vibrator for game table
     * @param vibrator provided vibrator
     */
    public void setVibrator(Vibrator vibrator) {
        // Stored statically, so every instance shares this vibrator.
        GameTable.vibrator = vibrator;
    }

    /**
     * Event-over-time glass shake
     */
    public void shake(float strength) {
        // Delegates to animatedShake.
        animatedShake();
    }

    /**
     * This counts the bounce steps completed in the current shake. It is reset when the animation
     * set starts and passed to incrementalShake as the step index.
     */
    private int animationShakeCounter;

    /**
     * Step listener: each end callback makes one incremental shake step on the glass, then moves
     * the step index on.
     */
    public Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Single step of animation
            glass.incrementalShake(animationShakeCounter, ANIMATION_STEPS_COUNT, false);
            // The first callback passes index 0, and later ones pass 1, 2 and so on up to
            // ANIMATION_STEPS_COUNT − 1.
            animationShakeCounter++;
        }
    };

     /**
      * Whole-set listener: touches are off for the full shake, and the glass is cleared once every
      * bounce has finished.
      */
     public Animation.AnimationListener animationSetListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Disable touches
            touchesEnabled = false;

            // Reset counter
            animationShakeCounter = 0;
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }

         @Override
         public void onAnimationEnd(Animation animation) {

             // Clean glass (wihtout sound)
             glass.clear(false);

             // Enable touches
             touchesEnabled = true;
         }
    };

    /**
     * Shakes the glass in an animated way
     */
    public void animatedShake() {

        // Stop vibrator
        vibrator.cancel();

        // Animation set
        AnimationSet animationSet = new AnimationSet(true);
        // This is the duration in milliseconds of the first bounce. The other bounces are scaled
        // from it by their distance.
        final int base_duration = 250;

        // Dividing by zoom makes the bounce size independent of zoom. At a ratio of 0.165 it is
        // (int) 8.25 = 8 px.
        int bounceSize = (int) (50 * displayRatio / zoom);

        // Display aspect ratio, used to scale vertical bounces
        float aspectRatio = (float) displayHeight / displayWidth;

        // Step distances and their derived durations, one entry per bounce.
        float[] distance = new float[ANIMATION_STEPS_COUNT];
        int[] duration = new int[ANIMATION_STEPS_COUNT];

        // Horizontal targets alternate in direction and mostly shrink. Each TranslateAnimation
        // moves from the resting position to its target, not from the previous step's end.
        float[] deltaX = new float[]{
                bounceSize,
                -bounceSize * 0.5f,
                -bounceSize * 0.7f,
                bounceSize * 0.35f,
                -bounceSize * 0.15f
        };

        // Vertical targets are scaled by the display's height-to-width ratio, so bounces follow
        // the display's shape.
        float[] deltaY = new float[]{
                -bounceSize * aspectRatio,
                bounceSize * aspectRatio * 1.3f,
                -bounceSize * aspectRatio * 0.5f,
                bounceSize * aspectRatio * 0.5f,
                -bounceSize * aspectRatio * 0.3f
        };

        // Calculate distances covered by animation steps and durations proportional to these distances
        for (int i =0; i < ANIMATION_STEPS_COUNT; i++) {
            distance[i] = (float) Math.sqrt(deltaX[i] * deltaX[i] + deltaY[i] * deltaY[i]);
            // Durations keep the speed equal to the first step's. For b = bounceSize and a 16:9
            // portrait display (a ≈ 1.778), step 0 covers 2.040b in 250 ms. Step 1 covers √(0.25 +
            // 5.341)·b ≈ 2.365b, which gives (int) 289.8 = 289 ms.
            duration[i] = (int) ((i == 0) ? base_duration : distance[i] / distance[0] * base_duration);
        }

        // Apply deltas and durations to animation steps
        TranslateAnimation[] bounce = new TranslateAnimation[ANIMATION_STEPS_COUNT];
        // Steps run one after another, because each starts when all earlier durations have passed:
        // 0, 250, 539 ms and so on.
        int offset = 0;
        for (int i = 0; i < ANIMATION_STEPS_COUNT; i++) {
            // The set was built with a shared interpolator, so the AnticipateOvershootInterpolator
            // below replaces each step's own interpolator.
            bounce[i] = new TranslateAnimation(0, deltaX[i], 0, deltaY[i]);
            bounce[i].setAnimationListener(animationListener);
            bounce[i].setDuration(duration[i]);
            bounce[i].setStartOffset(offset);
            animationSet.addAnimation(bounce[i]);
            offset += duration[i];
        }

        // Set interpolator
        animationSet.setInterpolator(new AnticipateOvershootInterpolator(10, 5));

        // Set pursuing animation
        animationSet.setAnimationListener(animationSetListener);

        // Start animation
        startAnimation(animationSet);
    }

    /**
     * Share etched glass as picture on social networks
     */
    public void share() {

        // url stays non-null only if a MediaStore insert returns a location, and null on failure
        // is handled below.
        FileOutputStream stream = null;
        Bitmap screenshot = null;
        String url= "";

        // Save image to cache file and create sharing intent
        screenshot = getScreenshot(true);

        try {
            // The JPEG goes into the app's external cache under a fixed name, so each share
            // overwrites the last one and cleanShared can find it.
            File file = new File(context.getExternalCacheDir(), SHARE_PICTURE_FILE_NAME);
            stream = new FileOutputStream(file);
            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            // The saved file is registered with the MediaStore, and the returned content location
            // is what the share intent streams.
            url = MediaStore.Images.Media.insertImage(
                    getContext().getContentResolver(),
                    file.getAbsolutePath(),
                    null, null);
        } catch (Throwable th) {
            // Fall back to inserting the bitmap directly
            url = MediaStore.Images.Media.insertImage(
                    getContext().getContentResolver(),
                    screenshot,
                    null, null);
        } finally {
            // The stream is closed again here, so it is released even when compress or the first
            // close failed. IOException from this close is ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    // Ignore errors
                }
            }
        }

        // A null location means neither insert worked, so a short error toast replaces the share
        // dialog.
        if (url == null) {
            String text = getContext().getString(R.string.e_sharing);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();

        } else {

            // Builds an HTML footer with two links whose labels come from string resources.
            // Html.fromHtml turns it into styled text for the share message.
            String text = "<br/><br/><hr/><a href='" +
                    "https://play.google.com/store/apps/details?id=com.dravavel.shakeandetch" + "'>" +
                    context.getString(R.string.share_on_play) +
                    "</a><br/><a href='" +
                    "http://social.example/drawing-toy-page" + "'>" +
                    context.getString(R.string.app_name_long) + " " +
                    context.getString(R.string.share_on_FB) +
                    "</a>";

            // A failure while building or starting the chooser is caught and shown as the same
            // error toast.
            try {

                // Shared picture type
                String type = "image/jpeg";

                // Open the chooser dialog
                final Intent intent = ShareCompat.IntentBuilder.from(((ShakeAndEtchActivity) context))
                        .setStream(Uri.parse(url))
                        .setType(type)
                        .setChooserTitle(context.getString(R.string.share))
                        .setSubject(context.getString(R.string.share_subject) + " " + context.getString(R.string.app_name_long))
                        .setText(Html.fromHtml(text))
                        .getIntent();

                // Start activity
                ((ShakeAndEtchActivity) context).startActivityForResult(intent, 20);

            } catch (Throwable th) {
                // Same message as the failed-insert case above.
                String errorText = getContext().getString(R.string.e_sharing);
                Toast.makeText(getContext(), errorText, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Cleans shared pictures
     */
    public void cleanShared() {
        // Deletes the cached JPEG written by share. Entries already inserted into the MediaStore
        // are not removed here.
        File file = new File(context.getExternalCacheDir(), SHARE_PICTURE_FILE_NAME);
        file.delete();
    }

    /**
     * Bring table to background and loads an AdMob ad for given hue
     * @param hueValue color hue
     */
    public void changeTableHue(int hueValue) {
        // The table stays hidden while the hue change runs in the background, and
        // onTableHueChanged shows it again.
        setVisibility(INVISIBLE);
        ((ShakeAndEtchActivity)context).loadAdMobHue(hueValue);
        // A reference is held only until onTableHueChanged sets it back to null.
        colorChanger = new AsyncColorChanger(this, hueValue);
        colorChanger.execute();
    }

    /**
     * Brings table back on front
     */
    public void onTableHueChanged() {
        // Called when the colour change finishes, to reverse the hiding done in changeTableHue.
        setVisibility(VISIBLE);
        colorChanger = null;
    }

    /**
     * Sets background of a table body part
     */
    public static void setBodyBackground(int bodyIndex, Drawable changeDrawable) {
        // The index follows the 0 to 8 grid order. It works only after addTableBody has filled the
        // static body array.
        body[bodyIndex].setBackgroundDrawable(changeDrawable);
    }
}
