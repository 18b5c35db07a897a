/*
 * Runs an assembly puzzle on a plate image. Each part is a PartImageView on the desktop layout,
 * placed from actual_points and actual_angles, and onDraw compares every part's centre with its
 * target frame. Once a part is within position_tolerance and angle_tolerance, and the ordering
 * rules allow it, onDraw snaps it and sets element_ok. Touches go through the listener installed
 * in the constructor, which selects, drags, rotates or nudges the selected part according to tool
 * and then invalidates, so the next onDraw judges every change. Two sides keep parallel back and
 * front arrays, and flip swaps which set the working fields refer to. setDesktop and a laid-out
 * plate must be ready before the first onLayout, which scales the bitmaps, creates the views and,
 * on a fresh state, runs playAll, then stopAll and explode after laufzeitStart ms; saveState and
 * restoreState keep progress in SharedPreferences as pipe-separated strings.
 */
package de.obtarex.watchmaker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Custom ImageView that owns the puzzle state but draws only target markers, numbers, the status
 * line and the hint dot on its own canvas. The parts, arrows and hint images are separate views
 * whose position, rotation and look it sets.
 */
public class BaseView extends ImageView {
    public static String TAG = "Watchmaker:BaseView";
    Context context;
    Activity activity;
    View view;
    Paint paint;
    ImageView plate,bahnView,bahnview;
    RelativeLayout deskTop;
    FrameLayout camview;
    Button button;
    Toast toast;
    TextView debugText;
    Bitmap bm;
    int tool;
    /**
     * Touch-down coordinates; touchx and touchy are the reference against which every ACTION_MOVE
     * delta is measured.
     */
    float x1start, y1start, x2start, y2start,x3start,y3start,touchx,touchy;
    /**
     * position_tolerance starts at 2 px, but onLayout replaces it with plate_height/300. scale and
     * plate_scale turn the unscaled part coordinates in actual_points into screen pixels. plate_x,
     * plate_y, plate_width and plate_height give the scaled plate's rectangle on screen.
     */
    float x1,x2,x3,y1,y2,y3,px1,py1,px2,py2,px3,py3,scale = 1,plate_scale = 1,plate_x,plate_y,plate_width,plate_height,position_tolerance = 2 /* px */ ;
    Bitmap bm_bahn_scaled;
    Bitmap move_down_active,move_down_inactive,move_left_active,move_left_inactive,move_right_active,move_right_inactive,move_up_active,move_up_inactive,hint_move,hint_rotate,hint_screw;
    // alle Elemente
    int bahn_x, bahn_y,bahn_size, animStep, ankerStep, selected = -1,select_tolerance = 20;
    /**
     * onLayout sets select_tolerance to plate_height divided by this factor, e.g. 540 / 20 = 27
     * px, the half-width of the touch square around each part's centre.
     */
    float select_tolerance_factor = 20;
    int w = 0, w2 = 0, w3 = 80;
    /**
     * show_select_areas makes PartImageView draw the blue selection squares. showStatus gates both
     * the status line and showMessage(int). isPlaying blocks touches and a second playAll.
     */
    boolean animate = false,isPlaying=false,showNumbers=false,showStatus = false,show_select_areas = false;
    /**
     * Multiplier for drag distance in the MOVE tool; 1.0 makes the part follow the finger one to
     * one.
     */
    double movespeed = 1.0;
    long time_until_next_hint = 180 * 1000; // 3 minutes in milliseconds
    /**
     * Set when the view is constructed, so the HINT_WAITING state in checkHint first becomes
     * possible three minutes after creation; giveHint resets it whenever a hint image is shown.
     */
    long time_of_last_hint = System.currentTimeMillis();
    /**
     * anker_zyklus is the number of play ticks a swinging part spends on each side.
     * angle_tolerance is the allowed angle difference in degrees for snapping, and
     * release_angle_tolerance the turn a placed part must exceed before ROTATE moves it. onLayout
     * replaces both compass values.
     */
    int actualStatus = -1, anker_zyklus = 90,when_to_show_compass = 10,when_to_show_compass_for_screws = 50,angle_tolerance = 4,release_angle_tolerance = 10;
    /**
     * Base for the random delay in findAll: a lost part comes back after between 0 and ten times
     * this value, i.e. 0 to 200 seconds.
     */
    long find_lost_after_millis = 20000 /* 20 Sekunden */;
    /**
     * Length in ms of the intro in which all parts turn before stopAll and explode run.
     */
    int laufzeitStart = 4000 ;


    // Layout
    boolean layoutSet = false,killing = false,showingHint = false;

    // alle Teile
    Elements parts = new Elements();
    /**
     * Index of the part the current hint points at, or -1; while showingHint is set, drawImageView
     * dims every other part.
     */
    int hint_element = -1;
    /**
     * One of SCREW_HINT, ROTATE_HINT or POSITION_HINT, or -1 when no part was chosen.
     */
    int hint_type = -1;
    int SCREW_HINT = 1;
    int ROTATE_HINT = 2;
    int POSITION_HINT = 3;
    /**
     * Availability levels returned by checkHint. Callers treat anything greater than
     * HINT_NOT_AVAILABLE as a usable hint state, so the values must stay in this order.
     */
    int HINT_NOT_AVAILABLE = 0;
    int HINT_WAITING = 1;
    int HINT_PRO_VERSION = 2;
    int HINT_AVAILABLE = 3;

    /**
     * SDK level used to choose between commit and apply when writing preferences.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;


    /**
     * Back-side data comes from Elements. All these arrays share one index per part, and loops run
     * over elements_back.length, so their lengths must match it.
     */
    int[] elements_back = parts.getElements_back();
    String[] names_back = parts.getNames_back();
    /**
     * Filled in onLayout with one PartImageView per back part; drawing, animation and hints index
     * it with the part number.
     */
    PartImageView[] views_back = new PartImageView[elements_back.length];
    float[][] target_points_back = parts.getTarget_points_back(); // Zielrahmen
    float[][] actual_points_back = parts.getActual_points_back(); // aktuelle Position (linke obere Ecke)
    /**
     * Refers to the same array as actual_points_back, not a copy, so it changes with every move.
     */
    float[][] init_points_back = actual_points_back;

    float[] actual_angles_back = parts.getActual_angles_back(); // gibt an, um wie viele Grad das Teil momentan gedreht ist
    /**
     * Time in ms at which a part was last found outside the plate, or 0 when it is not lost;
     * findAll uses it to decide when to bring the part back.
     */
    long[] element_lost_back = parts.getElement_lost_back();
    float[] target_angles_back = parts.getTarget_angles_back(); // wenn man eine Schraube eindreht, wird das Teil auf den Wert von target_angle gesetzt
    float[][] start_points_back = parts.getStart_points_back();
    float[] start_angles_back = parts.getStart_angles_back(); // wo ist der das Teil am Anfang;
    int[] rotation_speed_back = parts.getRotation_speed_back();
    int[] rotation_angle_back = parts.getRotation_angle_back();
    int[] drawing_order_back = parts.getDrawing_order_back();
    int[][] element_is_locked_by_back = parts.getElement_is_locked_by_back();
    int[][] element_must_be_before_back = parts.getElement_must_be_before_back();
    int[][] element_cannot_be_before_back = parts.getElement_cannot_be_before_back();
    boolean[] is_visible_back = parts.getIs_visible_back();
    boolean[] can_screw_back = parts.getCan_screw_back();
    boolean[] has_info_back = parts.getHasInfo_back();
    boolean[] screw_locked_back = parts.getScrew_locked_back();


    /**
     * -1 matches no part index. play lets nur_unruh_element turn while unruh_element is placed,
     * explode leaves it where it is, and someElementsToPlay ignores it.
     */
    int unruh_element = -1,nur_unruh_element = -1,drawing_order_nur_unruh_element = 4;

    /**
     * Four front parts, all drawn with the same drawable; the constructor decodes their bitmaps
     * without scaling.
     */
    int[] elements_front = {
            R.drawable.gesperr1,
            R.drawable.gesperr1,
            R.drawable.gesperr1,
            R.drawable.gesperr1
    };

    // Zielrahmen
    float[][] target_points_front = {
            {0.268f,0.658f},
            {0.175f,0.543f},
            {0.146f,0.684f},
            {0.114f,0.727f}
    };

    /**
     * Top-left corner of each front part in unscaled units, i.e. screen pixels divided by
     * plate_scale. All zeros make initializeActualPoints place the parts on their targets.
     */
    float[][] actual_points_front = {
            {0f,0f},
            {0f,0f},
            {0f,0f},
            {0f,0f}

    };

    /**
     * Same array object as actual_points_front.
     */
    float[][] init_points_front = actual_points_front;

    // gibt an, um wie viele Grad das Teil momentan gedreht ist
    float[] actual_angles_front = {
            0f,
            0f,
            0f,
            0f
    };

    /**
     * Loss timestamps for the front parts, 0 meaning not lost.
     */
    long[] element_lost_front = {
            0,
            0,
            0,
            0
    };

    // wenn man eine Schraube eindreht, wird das Teil auf den Wert von target_angle gesetzt
    float[] target_angles_front = {
            -1f,
            -1f,
            -1f,
            -1f
    };

    /**
     * Position of each front part when the current touch began; drags add the finger's offset to
     * these values.
     */
    float[][] start_points_front = {
            {0f,0f},
            {0f,0f},
            {0f,0f},
            {0f,0f}
    };

    // Winkel des Teils zu Beginn einer Bewegung
    float[] start_angles_front = {
            0f,
            0f,
            0f,
            0f
    };

    // < 0 linksrum, > 0 rechtsrum
    int[] rotation_speed_front = {
            1,
            1,
            0,
            0
    };

    /**
     * Swing amplitude in degrees. 0 means the part turns continuously in play and playAll; any
     * other value makes it oscillate around target_angles.
     */
    int[] rotation_angle_front = {
            0,
            0,
            0,
            0
    };

    /**
     * Order in which onDraw handles the parts (later ones on top) and in which the touch listener
     * scans them, from the end; negative entries are skipped.
     */
    int[] drawing_order_front = {
            0,
            1,
            2,
            3
    };

    // gibt an, ob ein Element erst zusammengebaut werden kann, wenn ein anderes Element zusammengebaut ist
    int[][] element_is_locked_by_front = {
            {1},
            {0},
            {0,1},
            {0,1,2}
    };

    /**
     * For part i, the parts listed here must not be placed yet. onDraw refuses to snap i while any
     * of them has element_ok, and isLocked keeps a placed i from moving once one of them is
     * placed.
     */
    int[][] element_must_be_before_front = {
            {1},
            {2},
            {3},
            {}
    };

    /**
     * For part i, each listed part has to be placed, or sit exactly on its target with the right
     * angle, before onDraw lets i snap; an empty list means no such rule.
     */
    int[][] element_cannot_be_before_front = {
            {},
            {},
            {},
            {}
    };

    // false, wenn es keine Schraube zum Festdrehen gibt
    boolean[] can_screw_front = {
            false,
            false,
            false,
            true
    };

    // gibt an, ob die Schraube schon eingeschraubt wurde
    boolean[] screw_locked_front = {
            false,
            false,
            false,
            false
    };

    // für die gerade ausgewählte Seite
    int[] elements = elements_back;
    float[][] target_points = target_points_back;
    /**
     * These fields hold references to the side arrays, so writing actual_points[i][0] changes the
     * back or front array itself; flip only reassigns the references.
     */
    float[][] actual_points = actual_points_back;
    float[] actual_angles = actual_angles_back;
    long[] element_lost = element_lost_back;
    float[] target_angles = target_angles_back;
    float[][] start_points = start_points_back;
    float[] start_angles = start_angles_back;
    int[] rotation_speed = rotation_speed_back;
    int[] rotation_angle = rotation_angle_back;
    int[] drawing_order = drawing_order_back;
    int[][] element_is_locked_by = element_is_locked_by_back;
    int[][] element_must_be_before = element_must_be_before_back;
    int[][] element_cannot_be_before = element_cannot_be_before_back;
    boolean[] can_screw = can_screw_back;
    boolean[] screw_locked = screw_locked_back;
    /**
     * onLayout creates the back bitmaps already scaled by plate_scale. Until then the entries are
     * null, and isLost returns false for them.
     */
    Bitmap[] bitmaps_back;
    /**
     * Marks a part as snapped to its target. onDraw sets it and clears it again whenever a checked
     * draw finds the part off target.
     */
    boolean[] element_ok_back;
    Bitmap[] bitmaps_front;
    boolean[] element_ok_front;
    /**
     * bitmaps and element_ok point at the arrays of the current side; the constructor starts them
     * on the back side.
     */
    Bitmap[] bitmaps;
    boolean[] element_ok;
    float release_element_ok = position_tolerance; // Läge eines Elements in Richtung x und y, bei dem es losgelassen werden kann
    long rotate_fast = 5; // Anzahl Pixel, um ein Element um 1 Grad zu drehen
    long rotate_slow = 15; // Anzahl Pixel, um ein Element um 1 Grad zu drehen
    /**
     * Decoded during field initialisation; killHim slides it across the desktop.
     */
    Bitmap bm_bahn = BitmapFactory.decodeResource(getResources(), R.drawable.bahn);

    // Tools
    boolean rotate = false, check_bitmap = true;
    /**
     * Tool ids stored in tool by setTool and compared throughout the touch handling and drawing.
     */
    int MOVE = 1, ROTATE = 2, SCREWDRIVER = 3,TWEEZER = 4,SELECT = 5,PLAY = 6,DETAILS = 7,HINT= 8,tweezer_tolerance = 50;

    /**
     * onDraw refills this single Rect for each part.
     */
    Rect rect = new Rect();
    /**
     * Zero-saturation filter built in onLayout and applied to selected and unplaced parts.
     */
    ColorMatrixColorFilter grayScaleFilter;

    public int getTool() {
        return tool;
    }

    /**
     * Switches the active tool, updates every toolbar button image and applies tool-specific side
     * effects. Any tool except HINT, PLAY and SELECT needs a selected part; without one the tool
     * becomes SELECT and the method returns before the buttons are redrawn. Choosing SELECT stamps
     * the loss time of the part being released, then clears the selection.
     */
    public void setTool(int t){

        tool = t;

        // Any change to a tool other than HINT removes the hint overlay, including when giveHint
        // itself calls setTool.
        if (tool != HINT){
            hideHint();
        }

        if (tool != HINT && tool != PLAY && tool != SELECT && selected < 0){
            tool = SELECT;
            invalidate();
            return;
        }

        //noinspection ConstantConditions
        if (tool == SCREWDRIVER && selected < 0){
            tool = SELECT;
            invalidate();
            return ;
        }

        clearMessage();

        ImageButton imageButtonDetails = activity.findViewById(R.id.imageButtonDetails);

        ((ImageButton) activity.findViewById(R.id.imageButtonMove)).setImageResource(tool == MOVE ? R.drawable.move_selected : R.drawable.move_unselected);
        ((ImageButton) activity.findViewById(R.id.imageButtonSelect)).setImageResource(tool == SELECT ? R.drawable.select_selected : R.drawable.select_unselected);
        ((ImageButton) activity.findViewById(R.id.imageButtonRotate)).setImageResource(tool == ROTATE ? R.drawable.rotate_selected : R.drawable.rotate_unselected);
        ((ImageButton) activity.findViewById(R.id.imageButtonScrewdriver)).setImageResource(tool == SCREWDRIVER ? R.drawable.screwdriver_selected   : R.drawable.screwdriver_unselected);
        ((ImageButton) activity.findViewById(R.id.imageButtonTweezer)).setImageResource(tool == TWEEZER ? R.drawable.tweezer_selected : R.drawable.tweezer_unselected);
        ((ImageButton) activity.findViewById(R.id.imageButtonPlay)).setImageResource(tool == PLAY ? R.drawable.stop : R.drawable.play_unselected);

        // The info button is shown selected for DETAILS, otherwise enabled or disabled by
        // checkInfo. checkInfo already sets one of these images, and this call then writes the
        // same choice again.
        imageButtonDetails.setImageResource(tool == DETAILS ? R.drawable.info_selected : checkInfo(selected,imageButtonDetails) ? R.drawable.info_unselected : R.drawable.info_disabled );

        ImageButton imageButtonHint = activity.findViewById(R.id.imageButtonHint);
        imageButtonHint.setImageResource(tool == HINT ? R.drawable.hint_selected : checkHint() > HINT_NOT_AVAILABLE  ? R.drawable.hint_unselected : R.drawable.hint_disabled);
        // The tag records whether the hint button is usable: 1 when HINT is active or checkHint
        // reports any state above HINT_NOT_AVAILABLE, else 0.
        imageButtonHint.setTag(tool == HINT || checkHint() > HINT_NOT_AVAILABLE  ? 1 : 0);

        if (tool == SELECT){
            imageButtonDetails.setImageResource(R.drawable.info_disabled);
            // The released part's loss time is stamped before selected is cleared, so findAll can
            // later bring it back.
            checkLost(selected);
            selected = -1;
            invalidate();
        } else
            if (tool == TWEEZER){
                invalidate();
        } else
            if (tool == ROTATE){
                invalidate();
        } else
            if (tool == DETAILS){
                invalidate();
        } else
            if (tool == MOVE){
                // MOVE turns the status line back on, which also lets showMessage(int) show toasts
                // again after explode or reset muted them.
                showStatus = true;
                checkInfo(selected, imageButtonDetails);
                invalidate();
            }
    }

    /**
     * Sets the info button to enabled or disabled and returns whether part element has info. Only
     * has_info_back is consulted, whichever side is shown, and a negative index means no info.
     */
    private boolean checkInfo(int element,ImageButton b){
        if (element >= 0 && has_info_back[element]){
            b.setImageResource(R.drawable.info_unselected);
            return true;
        } else {
            b.setImageResource(R.drawable.info_disabled);
            return false;
        }
    }

    /**
     * Derives the hint state from the finished-part count; the first matching rule wins. Example
     * with 30 parts: 29 gives HINT_AVAILABLE; 30 or more gives HINT_NOT_AVAILABLE; 20 gives
     * HINT_PRO_VERSION; 12 or 0 give HINT_AVAILABLE. 7 gives HINT_WAITING only once
     * time_until_next_hint has passed since time_of_last_hint, otherwise HINT_NOT_AVAILABLE.
     */
    public int checkHint(){
        int return_value = HINT_NOT_AVAILABLE;
        if (getStatusInt() == elements.length-1){ // HÖCHSTSTUFE
            return_value = HINT_AVAILABLE;
        } else
        if (getStatusInt() >= elements.length){ // TUT NICHT - HÖCHSTSTUFE
            return_value = HINT_NOT_AVAILABLE;
        } else
        if (getStatusInt()>9 && getStatusInt() % 10 == 0){ // NUR IN DER PRO VERSION
            return_value = HINT_PRO_VERSION;
        } else if (getStatusInt()%6 == 0){ // VERFÜGBAR
            return_value = HINT_AVAILABLE;
        } else { // WAITING
            if (System.currentTimeMillis()-time_of_last_hint > time_until_next_hint){
                return_value = HINT_WAITING;
            }
        }
        return return_value;
    }

    // returns TRUE if the selected element has info
    public boolean elementHasInfo() {
        return selected >=0 && has_info_back[selected];
    }

    // returns TRUE if hints should be shown
    public boolean isShowingHint() {
        return showingHint;
    }

    // returns TRUE if there is a hint for the next step
    public boolean giveHint(boolean just_wanted_to_check,int tool_after_hint) {
        // In check mode the method only answers whether any part would get a hint; otherwise it
        // toggles showingHint, and switching it off hides the overlay. In both modes, hint_element
        // and hint_type are cleared below before the search.
        if (!just_wanted_to_check){
            showingHint = !showingHint;
        }

        if (!showingHint && !just_wanted_to_check){
            hideHint();
            return false;
        }

        hint_element = -1;
        hint_type = -1;

        // For the pro-only level the hint dialog is shown instead and tool_after_hint is restored.
        // Outside check mode, this is the only path that returns true.
        if (!just_wanted_to_check && checkHint() == HINT_PRO_VERSION){
            FragmentManager fm = activity.getFragmentManager();
            Functions.showInitText(context,fm,R.string.hint_titel,R.string.hint_text, R.string.close,0);
            if (tool_after_hint > 0) setTool(tool_after_hint);
            return true;
        } else if (checkHint() == HINT_NOT_AVAILABLE){
            return false;
        }

        // Two passes: the first offers rotate and position hints only for parts that can be
        // screwed, the second for any part; screw hints qualify in both. Once a part is chosen,
        // every later candidate reaches the continue below, so the first match in index order
        // wins.
        for (int loop = 0 ; loop <  2 ; loop++) {
            for (int i = 0; i < elements_back.length; i++) {
                boolean check_element = false;
                // Calling isLost here also pushes a lost part further outward.
                if (isLost(i)) continue;
                // Finished parts need no hint: placed and screwed in, or placed without a screw.
                if (element_ok[i] && can_screw[i] && screw_locked[i]) continue;
                if (element_ok[i] && can_screw[i] == false) continue;

                // A placed part with an open screw gets a screw hint in either pass.
                if (element_ok[i] && can_screw[i] && (screw_locked[i] == false)) {
                    // Finde ein Element, bei dem die Schraube nicht eingedreht ist
                    if (just_wanted_to_check) return true;
                    hint_type = SCREW_HINT;
                    check_element = true;
                }
                else if (checkPosition(i, false) && (Math.abs(target_angles[i] - actual_angles[i]) > angle_tolerance) && (loop > 0 || can_screw[i])){
                    // Ein Element befindet sich an der richtigen Position, muss aber noch gedreht werden
                    hint_type = ROTATE_HINT;
                    if (just_wanted_to_check) return true;
                    check_element = true;
                }   else
                {
                    // Otherwise a position hint is possible only when no part that lists i in its
                    // must-be-before set is unplaced, and every part in i's cannot-be-before set
                    // is placed. These checks always use the back-side arrays.
                    hint_type = POSITION_HINT;
                    boolean can_place_it = true;
                    for (int j = 0; j < elements_back.length; j++) {
                        if (element_must_be_before_back[j] != null) {
                            for (int k = 0; k < element_must_be_before_back[j].length; k++) {
                                if (element_must_be_before_back[j][k] == i && !element_ok_back[j]) {
                                    can_place_it = false;
                                }
                            }
                        }
                    }

                    if (element_cannot_be_before_back[i] != null) {
                        for (int k = 0; k < element_cannot_be_before_back[i].length; k++) {
                            if (!element_ok_back[element_cannot_be_before_back[i][k]]) {
                                can_place_it = false;
                            }
                        }
                    }

                    if (can_place_it && (loop > 0 || can_screw[i])) {
                        // Ein Element ist noch nicht an der richtigen Position, und es könnten bereits alle Elemente stimmen, die vorher kommen müssen
                        check_element = true;
                    }
                }

                if (check_element && just_wanted_to_check){
                    return true;
                }

                // nur das erste passende Element bekommt den Hinweis
                if (!check_element || hint_element >= 0){
                    continue;
                }

                // Es gibt noch kein Element für den Hinweis // gib den Hinweis
                if (check_element && hint_element < 0){
                    hint_element = i;

                    // The hint image goes to the right of and above the target. For a target whose
                    // screen y lies within a sixth of the plate height from the top, the image is
                    // turned 180 degrees and the offsets change sign. Example with a 100 px image:
                    // normally +35.7 px in x and -40 px in y; flipped, -40 px and +41.7 px.
                    float angle = 0 /* Grad */;
                    float xspread = 2.8f;
                    float yspread = 2.5f;
                    if ((plate_y + target_points[i][1]*plate_height) < plate_height/6){
                        angle = 180;
                        xspread = -2.5f;
                        yspread = -2.4f;
                    }

                    // rotate_hint, move_hint
                    ImageView imageView = null;
                    if (hint_type == SCREW_HINT) {
                        imageView = v_hint_screw;
                    } else if (hint_type == POSITION_HINT) {
                        imageView = v_hint_move;
                    } else if (hint_type == ROTATE_HINT) {
                        imageView = v_hint_rotate;
                    }

                    if (imageView != null){
                        // Showing an image restarts the waiting period checkHint measures.
                        time_of_last_hint = System.currentTimeMillis();
                        imageView.setVisibility(VISIBLE);
                        drawImageView(imageView,plate_x + plate_width*target_points[i][0]+ imageView.getWidth()/xspread, plate_y + plate_height*target_points[i][1]- imageView.getHeight()/yspread, angle);
                    }
                }
                // Leave the inner loop after the first chosen part; the second pass then skips
                // every part through the continue above.
                break;
            }
        }

        invalidate();
        // Outside check mode the result is false even when a hint was shown; onDraw and
        // drawImageView draw it through hint_element.
        return false;
    }

    /**
     * Turns the hint overlay off, resets the hint button image and tag from checkHint, and hides
     * the three hint images. The v_hint views are created in onLayout, so this needs a completed
     * layout.
     */
    public void hideHint(){
        showingHint = false;
        ImageButton imageButtonHint = activity.findViewById(R.id.imageButtonHint);
        imageButtonHint.setImageResource(R.drawable.hint_unselected);
        imageButtonHint.setImageResource(checkHint() > HINT_NOT_AVAILABLE ? R.drawable.hint_unselected : R.drawable.hint_disabled);
        imageButtonHint.setTag(checkHint() > HINT_NOT_AVAILABLE ? 1 : 0);
        v_hint_screw.setVisibility(INVISIBLE);
        v_hint_rotate.setVisibility(INVISIBLE);
        v_hint_move.setVisibility(INVISIBLE);
        invalidate();
    }
    // -----------------------------------------------------------------------------------------------------------------------------

    private void checkLost(int i){
        // For a non-negative index, stamps the current time as loss time when the part is outside
        // the plate. Each call that finds it lost renews the stamp and so restarts findAll's
        // delay.
        if (i>=0 && isLost(i)) element_lost[i] = System.currentTimeMillis();
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private boolean checkPosition(int i,boolean also_check_angle){
        Rect rect = new Rect();
        rect.set((int) actual_points[i][0], (int) actual_points[i][1], (int) actual_points[i][0]+bitmaps[i].getWidth(),(int) actual_points[i][1]+bitmaps[i].getHeight());
        float midx = rect.exactCenterX()*scale;
        float midy = rect.exactCenterY()*scale;

        float soll_x = plate_x+plate_width*target_points[i][0];
        float soll_y = plate_y+plate_height*target_points[i][1];

        boolean return_value1 = Math.abs(midx - soll_x) < position_tolerance && Math.abs(midy-soll_y) < position_tolerance;
        boolean return_value2 = !also_check_angle || (Math.abs(target_angles[i] - actual_angles[i]) <= angle_tolerance);

        return (return_value1 && return_value2);
    }
    // -----------------------------------------------------------------------------------------------------------------------------

    // Diagonale des Elements
    private float getDiagonale(int i){
        // Half the diagonal of the part's bitmap, e.g. 50 for a 60 x 80 bitmap.
        return (float) Math.sqrt(Math.pow(bitmaps[i].getWidth()/2.0,2) + Math.pow(bitmaps[i].getHeight()/2.0,2));
    }

    // Kurze Seite des Elements
    private float getKurzeSeite(int i){
        // Half the shorter side, e.g. 30 for a 60 x 80 bitmap.
        return Math.min(bitmaps[i].getWidth(),bitmaps[i].getHeight())/2f;
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private boolean isLost(int i){
        // Returns false until positions, bitmaps and the plate exist. A part is lost when its
        // centre is below 0 on x or y, or past the plate view's width or height divided by scale.
        // Only the first matching edge is tested, and the part moves two half-diagonals further
        // out, e.g. 100 units for a 60 x 80 bitmap, so every call that finds it lost pushes it
        // again.
        if (actual_points == null) return false;
        if (actual_points[i] == null) return false;
        if (bitmaps == null)  return false;
        if (bitmaps[i] == null)  return false;
        if (plate == null)  return false;
        boolean return_value = true;

        try {
            // über den linken Rand geschoben
            if (actual_points[i][0] + bitmaps[i].getWidth() / 2 < 0) {
                actual_points[i][0] = actual_points[i][0] - 2*(getDiagonale(i));
            } else

                // über den oberen Rand geschoben
                if (actual_points[i][1] + bitmaps[i].getHeight() / 2 < 0) {
                    actual_points[i][1] = actual_points[i][1] - 2*(getDiagonale(i));
                } else

                    // über den unteren Rand geschoben
                    if (actual_points[i][1] + bitmaps[i].getHeight() / 2 > plate.getHeight()/scale) {
                        actual_points[i][1] = actual_points[i][1] + 2*(getDiagonale(i));
                    } else

                        // über den rechten Rand geschoben
                        if (actual_points[i][0] + bitmaps[i].getWidth() / 2 > plate.getWidth()/scale) {
                            actual_points[i][0] = actual_points[i][0] + 2*(getDiagonale(i));
                        } else {
                            return_value = false;
                        }

        } catch (Exception ex){
            // Any exception here counts as not lost.
            return_value = false;
        }

        return return_value;
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void explode() {
        // Scatters all parts. 362 ticks are posted 5 ms apart (0 to 1805 ms), each moving every
        // part outward in proportion to its target's offset from the plate centre and turning it
        // by twice its x offset. Snapping is off throughout; a last tick at 1810 ms turns it back
        // on and calls killHim.
        animate = true;
        Handler handler = new Handler(Looper.getMainLooper());

        animStep = 0;ankerStep = 0;
        // Random speed factor in (0, 4], fixed for the whole scatter: (0.5 - r) * 2 + 1 lies in
        // (0, 2] for r in [0, 1), and it is then doubled.
        final double ortsfaktor = 2 * ((0.5 - Math.random()) * 2 + 1);
        // Captured once, so every tick covers the parts of the side shown when explode started.
        final int lastElement = elements.length;

        showStatus = false;
        while (animate && animStep <= 361) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    double x,y;
                    for (int i = 0; i < lastElement; i++) {
                        // Target offsets are mapped to [-1, 1]: x = (tx - 0.5) / 0.5 and y = (0.5
                        // - ty) / 0.5. Example: a target at (0.75, 0.25) gives x = 0.5 and y =
                        // 0.5, so with factor 2 the part moves 1 unit right and 1 unit down and
                        // turns 1 degree per tick.
                        x = target_points[i][0];x = (x - 0.5) / 0.5;
                        y = target_points[i][1];y =  (0.5-y)/ 0.5;

                        if (i != nur_unruh_element) {
                            // A part keeps moving on an axis only while its corner stays between 0
                            // and the view size (twice plate_x plus plate_width, over scale) minus
                            // its own size; once past either bound it stops on that axis.
                            if (actual_points[i][0] > 0 && actual_points[i][0] < (plate_x*2+plate_width)/scale-bitmaps[i].getWidth()) {
                                actual_points[i][0] = (float) (actual_points[i][0] + ortsfaktor * x);
                                actual_angles[i] = (float) (actual_angles[i] + x * 2);
                                if (actual_angles[i] < 0) actual_angles[i] += 360;
                            }
                        }

                        if (i != nur_unruh_element) {
                            if (actual_points[i][1] > 0 && actual_points[i][1] < (plate_y*2+plate_height)/scale-bitmaps[i].getHeight()) {
                                actual_points[i][1] = (float) (actual_points[i][1] + ortsfaktor * y);
                            }
                        }
                    }
                    check_bitmap = false;invalidate();
                }
            }, animStep * 5);
            animStep++;
        }

        handler.postDelayed(new Runnable() {
            public void run() {
                for (int i = 0; i < lastElement; i++) {
                }
                check_bitmap = true;
                // killHim follows directly at the end of the scatter.
                killHim();
                invalidate();
            }
        }, animStep * 5);
        animate = false;
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void killHim() {
        // Adds a new ImageView of bm_bahn to the desktop and animates it across. It is scaled so
        // its height is 1.8 times plate_height (e.g. factor 3.24 for a 540 px plate and a 300 px
        // bitmap) and placed at a fifth of the bitmap height from the top. showStatus is turned
        // back on when the animation starts, not when it ends.
        killing = true;
        animate = true;
        bahn_x = (int) ((plate_x*2+plate_width)/plate_scale);
        bahn_y =0;
        bahn_size = 10;

        float factor = plate_height*1.8f/bm_bahn.getHeight();

        bahn_y = (int) (bm_bahn .getHeight()*0.2);
        bahnview = new ImageView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bahnview.setImageBitmap(bm_bahn);
        bahnview.setY(bahn_y);
        bahnview.setVisibility(VISIBLE);
        bahnview.setScaleY(factor);
        bahnview.setScaleX(factor);
        bahnview.setAdjustViewBounds(true);

        deskTop.addView(bahnview, params);
        // Slides across from one scaled width right to one scaled width left in 750 ms, then leaves
        // the desktop again. The init dialog opens afterwards only if MainActivity.isActive.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bahnview,"translationX",bm_bahn.getWidth()*factor,-bm_bahn.getWidth()*factor);
        objectAnimator.setDuration(750);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the view the animator targeted, so each call cleans up its own view even
                // though bahnview is overwritten on the next call.
                deskTop.removeView((View) ((ObjectAnimator) animation).getTarget());

                if (MainActivity.isActive) {
                    FragmentManager fm = activity.getFragmentManager();
                    Functions.showInitText(context, fm, R.string.init_titel, R.string.init_text, R.string.los, 0);
                }
            }
        });
        objectAnimator.start();
        showStatus = true;
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private float[] getCenterPointOfElement(int e) {
        // Screen position of part e's centre: the corner plus half the bitmap size, times scale.
        return new float[]{(actual_points[e][0]+bitmaps[e].getWidth()/2)*scale,(actual_points[e][1]+bitmaps[e].getHeight()/2)*scale};
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void playAll(int animation_start, boolean ruckwart) {
        // Starts view animations for parts with a non-zero rotation_speed; unless ruckwart is
        // true, only placed parts run. isPlaying blocks a second start until stopAll. These
        // animations change only the drawn views and leave actual_angles alone, except for the
        // part drawn from ankerrad.
        if (isPlaying) return;
        isPlaying = true;

        for (int i = 0; i < views_back.length; i++){

            if (rotation_speed[i] == 0 || (ruckwart == false && element_ok[i] == false)){
                continue;
            }

            ImageView v = views_back[i];
            boolean isUnruh =  (i == Elements.findElement(R.drawable.unruh));
            boolean isSpirale = (i == Elements.findElement(R.drawable.unruhspirale));

            int animationFrom,animationTo,repeatMode;
            repeatMode = Animation.REVERSE;

            // A swinging part oscillates between -angle/2 and +angle/2, reversing each cycle; e.g.
            // rotation_angle 20 gives -10 to +10 degrees.
            if (rotation_angle[i] != 0){
                animationFrom = rotation_angle[i]/-2;
                animationTo = rotation_angle[i]/2;
            } else {
                animationFrom = 0;
                animationTo = 360;
                // Continuous parts run 0 to 360 degrees per cycle. The ankerrad part moves 6
                // degrees per cycle instead, and its listener adds 6 to actual_angles on every
                // repeat, so it advances in steps.
                repeatMode = Animation.INFINITE;
                if (i == Elements.findElement(R.drawable.ankerrad)){ animationTo = 6;}
            }

            // The part drawn from unruhspirale pulses in size instead of turning: 100 ms from 1.0
            // to 1.04 times, about its centre.
            if (isSpirale) {
                float maxsize = 1.04f;
                Animation initAnimation = new ScaleAnimation(1,maxsize, 1,maxsize, getCenterPointOfElement(i)[0], getCenterPointOfElement(i)[1]);
                int t = 100; //ms
                initAnimation.setDuration(t);
                initAnimation.setRepeatCount(Animation.INFINITE);
                initAnimation.setRepeatMode(repeatMode);
                v.startAnimation(initAnimation);
            } else {
                Animation initAnimation = new RotateAnimation(animationFrom, (animationTo*Math.signum(rotation_speed[i])), getCenterPointOfElement(i)[0], getCenterPointOfElement(i)[1]);
                // One cycle takes 10000 / |rotation_speed| ms, e.g. 10 s for speed 1 and 2.5 s for
                // speed 4; signum of rotation_speed sets the direction.
                initAnimation.setDuration(10000/Math.abs(rotation_speed[i]));
                initAnimation.setRepeatCount(Animation.INFINITE);
                initAnimation.setRepeatMode(repeatMode);
                initAnimation.setFillAfter(true);
                // Only the unruh part keeps the default interpolator; every other part turns at
                // constant speed.
                if (!isUnruh) {
                    initAnimation.setInterpolator(new LinearInterpolator());
                }

                if (i == Elements.findElement(R.drawable.ankerrad)){
                    initAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationRepeat(Animation animation) {
                            int i = Elements.findElement(R.drawable.ankerrad);
                            actual_angles[i] = actual_angles[i] + 6;
                            views_back[i].setRotation(actual_angles[i]);
                            views_back[i].invalidate();
                        }
                        public void onAnimationStart(Animation animation) { }
                        public void onAnimationEnd(Animation animation) { }
                    });
                }
                v.startAnimation(initAnimation);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void stopAll(int animation_start) {
        // Does nothing unless playAll is running; clears the view animations of every part with a
        // non-zero speed and resets the play button image.
        if (!isPlaying) return;
        isPlaying = false;
        for (int i = 0; i < views_back.length; i++){
            if (rotation_speed[i] != 0){
                views_back[i].clearAnimation();
            }
        }
        ((ImageButton) activity.findViewById(R.id.imageButtonPlay)).setImageResource(R.drawable.play_unselected);
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void play(boolean screwer, int tool_after, int maxiterations, boolean explode_after) {
        // explode_after first deselects, so the tool checks below see no selection.
        if (explode_after) {setTool(SELECT);}

        // Animates by changing actual_angles directly: maxiterations + 1 ticks are posted 5 ms
        // apart, each invalidating. In screwer mode only the selected part turns, 1 degree per
        // tick, or -1 if its screw is already locked. Otherwise each placed part turns by
        // rotation_speed * 0.1 degrees per tick. Example: maxiterations 360 with the screwdriver
        // turns 361 degrees in about 1.8 s, then the final tick toggles screw_locked.
        if (screwer && selected < 0){
            return ;
        }

        // The screwdriver needs a placed part that can be screwed; otherwise tool_after is
        // restored and the no_screwdriver message is shown.
        if (screwer && can_screw[selected] == false || (screwer && element_ok[selected] == false)){
            animate = false;
            if (tool_after > 0) setTool(tool_after);
            showMessage(R.string.no_screwdriver);
            playSound(4);
            return;
        }

        animate = true;
        isPlaying = true;

        Handler handler = new Handler(Looper.getMainLooper());

        animStep = 0;ankerStep = 0;int lastElement;
        int start_e = 0;

        // Screwer mode narrows the loop range to the selected part alone.
        if (screwer && selected >= 0 && can_screw[selected]) {
            start_e = selected;
            lastElement = start_e +1;
        } else {
            lastElement = elements.length;
        }

        while (animate && animStep <= maxiterations) {
            // The loop values are copied into finals for the anonymous Runnable.
            final int start_e_copy = start_e;
            final int lastElement_copy = lastElement;

            handler.postDelayed(new Runnable() {
                public void run() {
                    for (int i = start_e_copy; i < lastElement_copy; i++) {
                        // With explode_after every part turns, placed or not. nur_unruh_element also
                        // turns when unruh_element is placed.
                        if (explode_after || element_ok[i] || (i == nur_unruh_element && element_ok[unruh_element])) {
                            if (rotation_speed[i] != 0 || (screwer && can_screw[i])) {
                                // The step is rotation_speed * 0.1 for turning parts outside
                                // screwer mode, otherwise 10 * 0.1 = 1 degree, negated when the
                                // screw is already locked. The result is wrapped into 0..360 by
                                // one step of 360.
                                actual_angles[i] = actual_angles[i] + ((rotation_speed[i] != 0 && screwer == false) ? rotation_speed[i] : (screw_locked[i]) ? -10 : 10) * 0.1f;
                                if (actual_angles[i] > 360) {
                                    actual_angles[i] -= 360;
                                } else if (actual_angles[i] < 0) {
                                    actual_angles[i] += 360;
                                }
                            }

                            // Swinging parts jump between two fixed angles: target minus
                            // rotation_angle for anker_zyklus (90) ticks, then target plus it for
                            // the next 91, after which the counter restarts. The counter is shared
                            // by every swinging part in a tick, so with two such parts each side
                            // lasts about half as many ticks.
                            if (rotation_angle[i] != 0) {
                                if (ankerStep < anker_zyklus) {
                                    actual_angles[i] = target_angles[i] - rotation_angle[i];
                                    ankerStep++;
                                } else {
                                    actual_angles[i] = target_angles[i] + rotation_angle[i];
                                    ankerStep++;
                                    if (ankerStep > anker_zyklus * 2) ankerStep = 0;
                                }
                            }
                        }
                    }
                    check_bitmap = false;invalidate();
                }
            }, animStep * 5);
            animStep++;
        }

        final int start_e_copy = start_e;
        final int lastElement_copy = lastElement;

        handler.postDelayed(new Runnable() {
            public void run() {
                // Outside screwer mode the play button returns to its idle image.
                if (screwer == false) {((ImageButton) activity.findViewById(R.id.imageButtonPlay)).setImageResource(R.drawable.play_unselected);}

                for (int i = start_e_copy; i < lastElement_copy; i++) {
                    if (element_ok[i]) {
                        if (screwer && can_screw[i]) {
                            // Each complete screwdriver run flips the lock state, so running it on
                            // a locked screw unlocks it.
                            screw_locked[i] = !screw_locked[i];
                        }

                        if (rotation_angle[i] != 0) {
                            // Swinging parts are put back exactly on their target angle.
                            actual_angles[i] = target_angles[i];
                        }
                    }
                }

                check_bitmap = true;
                isPlaying = false;
                if (tool_after > 0) setTool(tool_after);
                // With explode_after, the scatter starts only after the play run ends.
                if (explode_after) explode();
                invalidate();
            }
        }, animStep * 5);
        animate = false;
    }

    /**
     * View for one part (element index) or for an arrow or hint image (element -1). It draws an
     * outline when selected or when it is the hint part, and the selection square when
     * show_select_areas is set.
     */
    public class PartImageView extends ImageView {
        public PartImageView(Context context) {
            super(context);
        }

        private boolean drawLine = false;
        private boolean isHintElement = false;
        private int element = -1;

        public void setDrawLine(boolean drawline){
            drawLine = drawline ;
        }
        private boolean getDrawLine(){
            return drawLine;
        }
        public void setElement(int element){
            this.element = element;
        }
        public int getElement(){
            return this.element;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The hint outline is green and 3 px wide and overrides the red 2 px selection
            // outline.
            if (drawLine || isHintElement) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(2);

                if (isHintElement) {
                    paint.setColor(Color.GREEN);
                    paint.setStrokeWidth(3);
                } else {
                    paint.setColor(Color.RED);
                }

                canvas.drawLine(0, 0, this.getWidth(), 0, paint);
                canvas.drawLine(0, 0, 0, this.getHeight(), paint);
                canvas.drawLine(0, this.getHeight(), this.getWidth(), this.getHeight(), paint);
                canvas.drawLine(this.getWidth(), 0, this.getWidth(), this.getHeight(), paint);
            }

            // The blue square spans select_tolerance pixels either side of the view's centre, the
            // same area the SELECT touch test uses around a part's centre.
            if (show_select_areas){
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStrokeWidth(2);
                paint.setColor(Color.BLUE);

                canvas.drawLine(0 + this.getWidth() / 2 - select_tolerance, 0 + this.getHeight() / 2 - select_tolerance, 0 + this.getWidth() / 2 + select_tolerance, 0 + this.getHeight() / 2 - select_tolerance, paint);
                canvas.drawLine(0 + this.getWidth() / 2 - select_tolerance, 0 + this.getHeight() / 2 - select_tolerance, 0 + this.getWidth() / 2 - select_tolerance, 0 + this.getHeight() / 2 + select_tolerance, paint);
                canvas.drawLine(0 + this.getWidth() / 2 - select_tolerance, 0 + this.getHeight() / 2 + select_tolerance, 0 + this.getWidth() / 2 + select_tolerance, 0 + this.getHeight() / 2 + select_tolerance, paint);
                canvas.drawLine(0 + this.getWidth() / 2 + select_tolerance, 0 + this.getHeight() / 2 - select_tolerance, 0 + this.getWidth() / 2 + select_tolerance, 0 + this.getHeight() / 2 + select_tolerance, paint);
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void setCamView(FrameLayout camview){
        // Keeps only the root view of the given layout; the layout itself is not stored.
        view = camview.getRootView();
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void findAll(int x, int y,boolean findall) {
        // Brings lost parts back into view. An unplaced part returns when findall is set or when
        // its loss stamp is older than a random delay between 0 and ten times
        // find_lost_after_millis. Returns at once while plate_x or plate_width is 0.
        if (plate_x == 0 || plate_width == 0) return;

        long currenttime = System.currentTimeMillis();
        double finddelay = 0;
        long max_searchtime = find_lost_after_millis;

        for (int i = 0 ; i < elements.length ; i++){
            if (element_ok[i]){ continue; }

            // A new delay is drawn for each part on each call, so the same part can return on one
            // call and stay lost on the next.
            finddelay = max_searchtime * Math.random() * 10;

            if (findall || (element_lost[i] != 0 && (currenttime-element_lost[i]) > finddelay)){
                element_ok[i] = false;
                element_lost[i] = 0;

                // A part more than half its size past the left or top edge is put 10 units inside.
                // One past the right or bottom bound is put one bitmap size inside it. The bound,
                // twice the plate offset plus the plate size over plate_scale, is the whole view
                // size, because the plate is centred.
                if (actual_points[i][0] < bitmaps[i].getWidth()*-1/2) {actual_points[i][0] = 10;}
                if (actual_points[i][0] > ((plate_x*2+plate_width)/plate_scale)){ actual_points[i][0] = (plate_x*2+plate_width)/plate_scale  - bitmaps[i].getWidth() ; }

                if (actual_points[i][1] < bitmaps[i].getHeight()*-1/2) {actual_points[i][1] = 10;}
                if (actual_points[i][1] > ((plate_y*2 + plate_height)/plate_scale)) { actual_points[i][1] = (plate_y*2+plate_height)/plate_scale - bitmaps[i].getHeight() ; }
            }
        }

        // Counts parts still carrying a loss stamp and reports them with the teile_fehlen or
        // teil_fehlt message.
        int lostparts = 0;

        for (int i = 0; i < elements.length; i++){
            if (element_lost[i]>0){
                lostparts++;
            }
        }

        if (lostparts > 1){
            showMessage(String.format(getResources().getString(R.string.teile_fehlen),lostparts));
        } else if (lostparts == 1) {
            showMessage(R.string.teil_fehlt);
        }

        invalidate();
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void setPlate(ImageView plate, Bitmap bm) {
        // Replaces the plate view and its source bitmap; onLayout reads both only on its first
        // run.
        this.plate = plate;this.bm = bm;
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void flip(){
        // Switches every working array between the back and front side by reassigning references;
        // nothing is copied, so the state of both sides is kept. views_back and the *_back arrays
        // used directly are not switched.
        if (elements == elements_back) {
            elements = elements_front;
            target_points = target_points_front;
            element_lost = element_lost_front;
            actual_points = actual_points_front;
            actual_angles = actual_angles_front;
            target_angles = target_angles_front;
            start_points = start_points_front;
            start_angles = start_angles_front;
            rotation_speed = rotation_speed_front;
            rotation_angle = rotation_angle_front;
            drawing_order = drawing_order_front;
            element_is_locked_by = element_is_locked_by_front;
            element_must_be_before = element_must_be_before_front;
            element_cannot_be_before = element_cannot_be_before_front;
            can_screw = can_screw_front;
            screw_locked = screw_locked_front;
            bitmaps = bitmaps_front;
            element_ok = element_ok_front;
        } else {
            elements = elements_back;
            target_points = target_points_back;
            element_lost = element_lost_back;
            actual_points = actual_points_back;
            actual_angles = actual_angles_back;
            target_angles = target_angles_back;
            start_points = start_points_back;
            start_angles = start_angles_back;
            rotation_speed = rotation_speed_back;
            rotation_angle = rotation_angle_back;
            drawing_order = drawing_order_back;
            element_is_locked_by = element_is_locked_by_back;
            element_must_be_before = element_must_be_before_back;
            element_cannot_be_before = element_cannot_be_before_back;
            can_screw = can_screw_back;
            screw_locked = screw_locked_back;
            bitmaps = bitmaps_back;
            element_ok = element_ok_back;
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void showMessage(int resid){
        // Shows the shared Toast only while showStatus is on, so messages are muted during explode
        // and after reset until killHim runs.
        if (showStatus) {
            toast.setText(resid);
            toast.show();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void showMessage(String s){
        // Unlike the resource variant, this always shows, regardless of showStatus.
        toast.setText(s);
        toast.show();
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void clearMessage(){
        // Empties the activity's debug text view; setTool calls this on every tool change that
        // passes its selection checks.
        debugText = activity.findViewById(R.id.textDebug);
        debugText.setText("");
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public void restoreState(SharedPreferences prefs,SharedPreferences.Editor editor){
        // Reads both sides only when state_saved is OK. Values are stored pipe-separated with a
        // trailing pipe, points as x#y. split drops the trailing empty item, and each loop stops
        // at the shorter of array and saved list, so missing values keep their current contents.
        // Any parse error lands in the catch, which deletes every saved key and marks the state
        // NOTOK.
        try {

            if (prefs.getString("state_saved","NOTOK").equals("OK")) {
                String[] angles = prefs.getString("angles_back", "").split("\\|");
                for (int i = 0; i < actual_angles_back.length && i < angles.length; i++) {
                    actual_angles_back[i] = Float.valueOf(angles[i]);
                }

                String[] locked = prefs.getString("locked_back", "").split("\\|");
                for (int i = 0; i < screw_locked_back.length && i < locked.length; i++) {
                    screw_locked_back[i] = locked[i].equalsIgnoreCase("true");
                }

                String[] ok = prefs.getString("ok_back", "").split("\\|");
                for (int i = 0; i < element_ok_back.length && i < ok.length; i++) {
                    element_ok_back[i] = ok[i].equalsIgnoreCase("true");
                }

                String[] lost = prefs.getString("lost_back", "").split("\\|");
                for (int i = 0; i < element_lost_back.length && i < lost.length; i++) {
                    element_lost_back[i] = Long.valueOf(lost[i]);
                }

                // Each point entry is split at its '#': 12.5#40.0 gives x 12.5 and y 40.0. An
                // entry without '#' throws and ends in the catch.
                String[] points = prefs.getString("points_back", "").split("\\|");
                for (int i = 0; i < actual_points_back.length && i < points.length; i++) {
                    actual_points_back[i][0] = Float.valueOf(points[i].substring(0, points[i].indexOf("#")));
                    actual_points_back[i][1] = Float.valueOf(points[i].substring(points[i].indexOf("#") + 1));
                }

                // FRONT
                angles = prefs.getString("angles_front", "").split("\\|");
                for (int i = 0; i < actual_angles_front.length && i < angles.length; i++) {
                    actual_angles_front[i] = Float.valueOf(angles[i]);
                }

                locked = prefs.getString("locked_front", "").split("\\|");
                for (int i = 0; i < screw_locked_front.length && i < locked.length; i++) {
                    screw_locked_front[i] = locked[i].equalsIgnoreCase("true");
                }

                ok = prefs.getString("ok_front", "").split("\\|");
                for (int i = 0; i < element_ok_front.length && i < ok.length; i++) {
                    element_ok_front[i] = ok[i].equalsIgnoreCase("true");
                }

                lost = prefs.getString("lost_front", "").split("\\|");
                for (int i = 0; i < element_lost_front.length && i < lost.length; i++) {
                    element_lost_front[i] = Long.valueOf(lost[i]);
                }

                points = prefs.getString("points_front", "").split("\\|");
                for (int i = 0; i < actual_points_front.length && i < points.length; i++) {
                    actual_points_front[i][0] = Float.valueOf(points[i].substring(0, points[i].indexOf("#")));
                    actual_points_front[i][1] = Float.valueOf(points[i].substring(points[i].indexOf("#") + 1));
                }
            }
            clearMessage();
            // After restoring, lost parts whose delay has passed are moved back into view.
            findAll(0,0,false);
        } catch (Exception ex){
            editor.remove("angles_back");
            editor.remove("points_back");
            editor.remove("locked_back");
            editor.remove("ok_back");
            editor.remove("lost_back");
            editor.remove("angles_front");
            editor.remove("points_front");
            editor.remove("locked_front");
            editor.remove("ok_front");
            editor.remove("lost_front");
            editor.putString("state_saved","NOTOK");
            // commit is used on FROYO and older, where SharedPreferences.Editor has no apply;
            // newer levels write asynchronously with apply.
            if (currentapiVersion <= Build.VERSION_CODES.FROYO) {
                editor.commit();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            }
        }
    }

    public void reset(SharedPreferences prefs,SharedPreferences.Editor editor){
            // Clears saved progress and resets both sides to unplaced, zero angle and origin, then
            // saves. It then repeats the intro: initializeActualPoints puts every part on its
            // target and playAll with ruckwart true turns all of them. After laufzeitStart ms,
            // stopAll and explode scatter them again. saveState runs before the parts are
            // repositioned, so the stored points are still zero.
            editor.remove("finish_shown");
            editor.remove("angles_back");
            editor.remove("points_back");
            editor.remove("locked_back");
            editor.remove("ok_back");
            editor.remove("lost_back");
            editor.remove("angles_front");
            editor.remove("points_front");
            editor.remove("locked_front");
            editor.remove("ok_front");
            editor.remove("lost_front");
            editor.putString("state_saved","NOTOK");
            editor.putString("finish_shown","NO");

           for (int i = 0; i < element_ok_back.length; i++){
                element_ok_back[i] = false;
                element_lost_back[i] = 0;
                screw_locked_back[i] = false;
                actual_angles_back[i] = 0;
                actual_points_back[i][0] = 0;
                actual_points_back[i][1] = 0;
            }

            for (int i = 0; i < element_ok_front.length; i++){
                element_ok_front[i] = false;
                element_lost_front[i] = 0;
                screw_locked_front[i] = false;
                actual_angles_front[i] = 0;
                actual_points_front[i][0] = 0;
                actual_points_front[i][1] = 0;
            }

        saveState(editor);
            initializeActualPoints();
            invalidate();
            // Hides the status line and toasts until killHim turns showStatus back on.
            showStatus = false;
            playAll(0,true);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    stopAll(0);
                    explode();
                }
            }, laufzeitStart);
    }
    // -----------------------------------------------------------------------------------------------------------------------------
    public void saveState(SharedPreferences.Editor editor){
        // Stamps loss times before writing. This uses the arrays of the side currently shown,
        // bounded by that side's length.
        for (int o = 0 ; o < actual_angles.length; o++) {
            checkLost(o);
        }

        try {

            // Each list is built as value plus '|', points as x '#' y '|', e.g. 0.0#0.0|12.5#40.0|
            // for two parts; restoreState splits the same format.
            StringBuffer angles = new StringBuffer();
            StringBuffer points = new StringBuffer();
            StringBuffer locked = new StringBuffer();
            StringBuffer lost = new StringBuffer();
            StringBuffer ok = new StringBuffer();

            for (int o = 0 ; o < actual_angles_back.length; o++) {
                angles.append(actual_angles_back[o]);angles.append("|");

                points.append(actual_points_back[o][0]);points.append("#");
                points.append(actual_points_back[o][1]);points.append("|");

                locked.append(screw_locked_back[o]);locked.append("|");

                ok.append(element_ok_back[o]);ok.append("|");
                lost.append(element_lost_back[o]);lost.append("|");
            }

            editor.putString("angles_back", angles.toString());
            editor.putString("points_back", points.toString());
            editor.putString("locked_back", locked.toString());
            editor.putString("ok_back", ok.toString());
            editor.putString("lost_back", lost.toString());

            angles = new StringBuffer();
            points = new StringBuffer();
            locked = new StringBuffer();
            ok = new StringBuffer();
            lost = new StringBuffer();

            for (int o = 0 ; o < actual_angles_front.length; o++) {
                angles.append(actual_angles_front[o]);
                angles.append("|");
                points.append(actual_points_front[o][0]);
                points.append("#");
                points.append(actual_points_front[o][1]);
                points.append("|");
                locked.append(screw_locked_front[o]);
                locked.append("|");
                ok.append(element_ok_front[o]);
                ok.append("|");
                lost.append(element_lost_front[o]);
                lost.append("|");
            }

            editor.putString("angles_front", angles.toString());
            editor.putString("points_front", points.toString());
            editor.putString("locked_front", locked.toString());
            editor.putString("ok_front", ok.toString());
            editor.putString("lost_front", lost.toString());

            // state_saved is written last; restoreState ignores all keys unless it reads OK.
            editor.putString("state_saved","OK");
            if (currentapiVersion <= Build.VERSION_CODES.FROYO) {
                editor.commit();
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                editor.apply();
            }

        } catch (Exception ex){
            Log.d(TAG, "Error saving state " + ex.toString());
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    protected int initializeActualPoints() {
        // Runs only when every part of the current side sits at (0, 0), i.e. nothing was saved or
        // reset cleared it; a single non-zero point returns 0 and leaves all parts where they are.
        for(int i = 0 ; i < actual_points.length; i++){
            if (!(actual_points[i][0] == 0 && actual_points[i][1] == 0)){
                return 0;
            }
        }

        for (int i = 0; i < target_points.length; i++) {
            float x = plate_x+plate_width*target_points[i][0];
            float y = plate_y+plate_height*target_points[i][1];
            // Converts the target's screen point to a corner in unscaled units. Example: plate_x
            // 270, plate_width 540 and target 0.5 give x 540; at plate_scale 0.54 that is 1000,
            // minus half of a 54 px bitmap gives 973. Parts with a target angle of 0 or more also
            // take that angle.
            actual_points[i][0] = (x / (plate_scale) ) - bitmaps[i].getWidth()/2 ;
            actual_points[i][1] = (y / (plate_scale) ) - bitmaps[i].getHeight()/2 ;
            if (target_angles[i] >= 0) actual_angles[i] = target_angles[i];
        }
        // The result 1 tells onLayout to start the intro.
        return 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Works part by part in drawing_order: draws optional target markers, decides whether the
        // part snaps, positions its view, then updates the compass for the selected part. Snapping
        // lives here, so every invalidate after a move or a turn re-evaluates all parts.
        scale = plate_scale;

        canvas.save();
        paint.setTextSize(10f);
        int show_info_text = R.string.teil_nicht_hier;

        drawing_loop:
        for (int drawing_index = 0; drawing_index < drawing_order.length; drawing_index++) {
            int i = drawing_order[drawing_index];

            if (i < 0) {
                continue drawing_loop;
            }

            // Target point in screen pixels.
            float x = plate_x+plate_width*target_points[i][0];
            float y = plate_y+plate_height*target_points[i][1];

            // ZIELRAHMEN & NUMMER
            if (showNumbers) {
                paint.setColor(Color.LTGRAY);
                canvas.drawCircle(x, y, 2, paint);
                canvas.drawText("" + i + "", (x + 5), y, paint);
            }

            paint.setColor(Color.BLACK);
            // midx and midy are the part's centre in unscaled units; multiplied by scale they are
            // compared with the screen target.
            rect.set((int) actual_points[i][0], (int) actual_points[i][1], (int) actual_points[i][0] + bitmaps[i].getWidth(), (int) actual_points[i][1] + bitmaps[i].getHeight());
            float midx = rect.exactCenterX();
            float midy = rect.exactCenterY();

            // A part still exactly at the origin is moved to the centre of its own bitmap box,
            // half its width and height.
            if (actual_points[i][0] == 0 && actual_points[i][1] == 0) {
                actual_points[i][0] = midx;
                actual_points[i][1] = midy;
            }

            boolean show_help_x_up = false;
            boolean show_help_x_down = false;
            boolean show_help_y_up = false;
            boolean show_help_y_down = false;
            boolean can_place_it = true;

            // Snapping and arrow flags are evaluated only while check_bitmap is set; play and
            // explode ticks clear it.
            if (check_bitmap) {

                // X-Richtung
                if (Math.abs(scale * midx - (plate_x + plate_width * target_points[i][0])) >= position_tolerance) {
                    show_help_x_up = (scale * midx < plate_x + plate_width * target_points[i][0]);
                    show_help_x_down = (scale * midx > plate_x + plate_width * target_points[i][0]);
                }

                // Y-Richtung
                if (Math.abs(scale * midy - (plate_y + plate_height * target_points[i][1])) >= position_tolerance) {
                    show_help_y_up = (scale * midy > plate_y + plate_height * target_points[i][1]);
                    show_help_y_down = (scale * midy < plate_y + plate_height * target_points[i][1]);
                }

                // Winkel
                if ((Math.abs(target_angles[i] - actual_angles[i]) >= angle_tolerance) && target_angles[i] >= 0) {
                    if (target_angles[i] < actual_angles[i]) {
                    } else if ((target_angles[i] > actual_angles[i])) {
                    }
                }

                // A part is on target when both axes are within position_tolerance and the angle
                // is within angle_tolerance, or when its target angle is negative, which accepts
                // any angle.
                if (
                        (Math.abs(scale * midx - (plate_x + plate_width * target_points[i][0])) < position_tolerance) &&
                                (Math.abs(scale * midy - (plate_y + plate_height * target_points[i][1])) < position_tolerance) &&
                                (Math.abs(target_angles[i] - actual_angles[i]) < angle_tolerance || target_angles[i] < 0)) {

                    // While unplaced, part i is refused if any part in its must-be-before list is
                    // already placed.
                    for (int j = 0; j < element_must_be_before[i].length && can_place_it && element_ok[i] == false; j++) {
                        if (element_must_be_before[i][j] >= 0 && element_must_be_before[i][j] < element_ok.length && element_ok[element_must_be_before[i][j]])
                            can_place_it = false;
                    }

                    if (element_cannot_be_before != null && element_cannot_be_before[i] != null) {
                        for (int j = 0; j < element_cannot_be_before[i].length && can_place_it && element_ok[i] == false; j++) {
                            // Every part in the cannot-be-before list has to be placed, or sit
                            // exactly on its own target with its angle; otherwise i is refused
                            // with the teil_noch_nicht_hier text.
                            if (element_cannot_be_before[i][j] >= 0 && element_cannot_be_before[i][j] < element_ok.length && element_ok[element_cannot_be_before[i][j]] == false && !checkPosition(element_cannot_be_before[i][j], true)) {
                                can_place_it = false;
                                show_info_text = R.string.teil_noch_nicht_hier;
                            }
                        }
                    }

                    // A newly placed part without a screw also ends the selection, so the next
                    // touch picks a new part; parts that can be screwed stay selected for the
                    // screwdriver.
                    if (element_ok[i] == false && can_place_it) {
                        if (!can_screw[i]) {
                            selected = -1;
                            setTool(SELECT);
                        }
                        showMessage(R.string.position_ok);
                        playSound(2);
                    } else {
                        if ( element_ok[i] == false && can_place_it == false ){
                            showMessage(show_info_text);
                            playSound(4);
                        }
                    }

                    if (can_place_it) {
                        // Snap: the corner is set so the centre lies exactly on the target, and
                        // the target angle is taken over if it is 0 or more.
                        actual_points[i][0] = (x / (scale)) - bitmaps[i].getWidth() / 2;
                        actual_points[i][1] = (y / (scale)) - bitmaps[i].getHeight() / 2;
                        if (target_angles[i] >= 0) actual_angles[i] = target_angles[i];

                        element_ok[i] = true;

                        // getStatusInt counts screwable parts only once screwed in, so finishing
                        // also needs every screw locked; Functions.showFinished is not called
                        // while playing.
                        if (getStatusInt() == element_ok.length  && !isPlaying) {
                            Functions.showFinished(activity,this, true);
                        }

                        show_help_x_up = show_help_x_down = show_help_y_up = show_help_y_down = false;
                    } else {
                        // A refused part is pushed 10 units up and left, away from the target, so
                        // the refusal is not repeated on the next draw.
                        actual_points[i][0] -= 10;
                        actual_points[i][1] -= 10;

                        // Rotationspunkt des Elements setzen
                        rect.set((int) actual_points[i][0], (int) actual_points[i][1], (int) actual_points[i][0] + bitmaps[i].getWidth(), (int) actual_points[i][1] + bitmaps[i].getHeight());
                        midx = rect.exactCenterX();
                        midy = rect.exactCenterY();
                    }
                } else {
                    // Any part off target loses its placed flag, so dragging a placed part away
                    // unplaces it.
                    element_ok[i] = false;
                }
            } // Ende von if (check_bitmap) {

            // in die Mitte des Elementes drehen
            drawImageView(i, (actual_points[i][0] + bitmaps[i].getWidth() / 2) * scale, (actual_points[i][1] + bitmaps[i].getHeight() / 2) * scale, actual_angles[i]);

            if (showNumbers) {
                String str = " " + i;
                canvas.drawText(str, (actual_points[i][0]) * scale, (actual_points[i][1]) * scale - 5, paint);
            }

            // Kompass nur für das ausgewählte Element
            if (i == selected) {
                // The compass appears only for the selected, unplaced part once its centre is
                // within showCompass pixels of the target on both axes. The argument order passes
                // x_down as the left-arrow flag and x_up as the right-arrow flag, so each lit
                // arrow points toward the target. The compass moves lower when the target is in
                // the top quarter of the plate height.
                if (element_ok[i] == false && Math.abs(midx * scale - (plate_x + plate_width * target_points[i][0])) < showCompass(i) && Math.abs(midy * scale - (plate_y + plate_height * target_points[i][1])) < showCompass(i)) {
                    show_compass(show_help_x_down, show_help_x_up, show_help_y_up, show_help_y_down, canvas, paint, (actual_points[i][0] + bitmaps[i].getWidth() / 2) * scale, (actual_points[i][1] + bitmaps[i].getHeight() / 2) * scale, (y < plate_height / 4));
                } else {
                    clear_compass();
                }
            }

            // Arrows are hidden for every tool except MOVE and TWEEZER.
            if (!(tool == MOVE || tool == TWEEZER)) {
                clear_compass();
            }

        } // ENDE von for drawing_order

        // STATUS
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontSize));
        // Text height from ascent to descent, used as the baseline so the status line sits at the
        // top edge.
        float textsize = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        if (showStatus && isPlaying == false) {
            canvas.drawText(getStatus(), 5, textsize, paint);
        }

        // The active hint is also marked with a 5 px dot on its target, blue for a screw hint and
        // green otherwise.
        if (showingHint && hint_element >=0){
            if (hint_type == POSITION_HINT){
                paint.setColor(Color.GREEN);
            } else if (hint_type == SCREW_HINT){
                paint.setColor(Color.BLUE);
            } else {
                paint.setColor(Color.GREEN);
            }
            canvas.drawCircle(plate_x + plate_width*target_points[hint_element][0],plate_y + plate_height*target_points[hint_element][1], 5, paint);
        }

        canvas.restore();
    }

    private void playSound(int resid){
    }
    /**
     * Formats the finished count as n / total, counting screwable parts only when screwed in. When
     * the count differs from the previous call it refreshes the hint button; its giveHint(true, 0)
     * check also clears hint_element.
     */
    private String getStatus(){
        int okz = 0;
        for (int i=0;i<element_ok.length;i++) {
            if (element_ok[i] && ((can_screw[i] && screw_locked[i])|| can_screw[i] == false)) {
                okz++;
            }
        }
        if (okz != actualStatus){

            ImageButton imageButtonHint = activity.findViewById(R.id.imageButtonHint);
            if (checkHint() == HINT_NOT_AVAILABLE){
                imageButtonHint.setImageResource(R.drawable.hint_disabled);
                imageButtonHint.setTag(0);
            } else if (giveHint(true,0)) {
                imageButtonHint.setImageResource(R.drawable.hint_unselected);
                imageButtonHint.setTag(1);
            } else {
                imageButtonHint.setImageResource(R.drawable.hint_unselected);
                imageButtonHint.setTag(1);
            }

        }
        actualStatus = okz;
        return ("" + actualStatus + " / " + element_ok.length);
    }
    /**
     * Same count as getStatus without side effects; checkHint and the finish test use it.
     */
    private int getStatusInt(){
        int okz = 0;
        for (int i=0;i<element_ok.length;i++) {
            if (element_ok[i] && ((can_screw[i] && screw_locked[i])|| can_screw[i] == false)) {
                okz++;
            }
        }
        return okz;
    }

    /**
     * Distance in screen pixels within which the compass shows: plate_height/60 normally and
     * plate_height/12 for screwable parts, e.g. 9 and 45 px for a 540 px plate.
     */
    private int showCompass(int idx){
        int return_value = when_to_show_compass;
        if (can_screw[idx]){
            return_value = when_to_show_compass_for_screws;
        }
        return return_value;
    }

    /**
     * Hides all eight arrow views.
     */
    private void clear_compass(){
        v_move_down_inactive.setVisibility(INVISIBLE);
        v_move_down_active.setVisibility(INVISIBLE);
        v_move_up_inactive.setVisibility(INVISIBLE);
        v_move_up_active.setVisibility(INVISIBLE);
        v_move_left_inactive.setVisibility(INVISIBLE);
        v_move_left_active.setVisibility(INVISIBLE);
        v_move_right_inactive.setVisibility(INVISIBLE);
        v_move_right_active.setVisibility(INVISIBLE);
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private void show_compass(boolean hl_ox_up, boolean hl_ox_down, boolean hl_oy_up, boolean hl_oy_down, Canvas canvas, Paint p, float x, float y, boolean target_is_top){
        // Lays out the compass around the part's screen centre (x, y), using arrow height h and
        // width w. The compass centre sits 2h left and 2h up, but not above -4h, and moves 5h
        // lower for a target near the top. Example with h = w = 40 and centre (500, 300): compass
        // centre (420, 220), down arrow at (400, 240), up at (400, 160), left at (360, 200) and
        // right at (440, 200).
        int pos_x = -2*move_down_active.getHeight();
        float posx = x + pos_x;
        float posy = Math.max(y + pos_x, 2*pos_x);
        float width = move_down_active.getWidth();
        float height = move_down_active.getHeight();

        if (target_is_top) {
            posy += move_down_active.getHeight()*5;
        }
        // Exactly one view of each active/inactive pair is made visible.
        if (hl_oy_up){
            v_move_up_active.setVisibility(VISIBLE);
            v_move_up_inactive.setVisibility(INVISIBLE);
        } else {
            v_move_up_active.setVisibility(INVISIBLE);
            v_move_up_inactive.setVisibility(VISIBLE);
        }

        if (hl_oy_down){
            v_move_down_active.setVisibility(VISIBLE);
            v_move_down_inactive.setVisibility(INVISIBLE);
        } else {
            v_move_down_active.setVisibility(INVISIBLE);
            v_move_down_inactive.setVisibility(VISIBLE);
        }

        if (hl_ox_up){
            v_move_left_active.setVisibility(VISIBLE);
            v_move_left_inactive.setVisibility(INVISIBLE);
        } else {
            v_move_left_active.setVisibility(INVISIBLE);
            v_move_left_inactive.setVisibility(VISIBLE);
        }

        if (hl_ox_down){
            v_move_right_active.setVisibility(VISIBLE);
            v_move_right_inactive.setVisibility(INVISIBLE);
        } else {
            v_move_right_active.setVisibility(INVISIBLE);
            v_move_right_inactive.setVisibility(VISIBLE);
        }

        drawImageView((hl_oy_down) ? v_move_down_active : v_move_down_inactive, posx - width/2, posy + height/2, 0f);
        drawImageView((hl_oy_up) ? v_move_up_active : v_move_up_inactive, posx - width/2, (float) (posy - height*1.5),0f);
        drawImageView((hl_ox_up) ? v_move_left_active : v_move_left_inactive, (float) (posx - width*1.5), posy - height/2,0f);
        drawImageView((hl_ox_down) ? v_move_right_active : v_move_right_inactive, posx + width /2 , posy - height/2,0f);
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private void drawImageView(ImageView v ,float x, float y, float angle){
        // Centres the view on (x, y) and sets its rotation, which turns about the view's pivot, by
        // default its centre.
        v.setX(x - v.getWidth()/2);
        v.setY(y - v.getHeight()/2);
        v.setRotation(angle);
    }
    // -----------------------------------------------------------------------------------------------------------------------------
    private void drawImageView(PartImageView v ,float x, float y ,float angle, boolean element_ok, boolean isselected){

        // Besides centring and rotating, this sets the part's outline and look. Selected and
        // unplaced parts get the greyscale filter; placed ones show full colour. While a hint is
        // showing, every part except hint_element drops to 30 percent opacity and the hint part
        // gets the green outline.
        v.setX(x - v.getWidth()/2);
        v.setY(y - v.getHeight()/2);
        v.setRotation(angle);

        v.setDrawLine(isselected);
        v.isHintElement = false;

        float opacity = 1.0f;

        if (showingHint && v.getElement() != hint_element) {
            opacity = 0.3f;
        }

        if (showingHint && v.getElement() == hint_element){
            v.isHintElement = true;
        }

        if (isselected) {
            v.setColorFilter(grayScaleFilter);
            v.setAlpha(opacity);
        } else
        if (element_ok == false){
            v.setAlpha(opacity);
            v.setColorFilter(grayScaleFilter);
        } else {
            v.setAlpha(opacity);
            v.setColorFilter(null);
        }
        v.invalidate();
    }
    // -----------------------------------------------------------------------------------------------------------------------------
    private void setOtherElements(ImageView iv){

        // Placed parts and iv stay fully opaque; every other part is set to half opacity.
        for (int i = 0; i < element_ok.length; i++) {
            if (views_back[i] == iv || element_ok[i]){
                views_back[i].setAlpha(1.0f);
            } else { views_back[i].setAlpha(0.5f); }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private boolean isLocked(int i){
        // A part counts as locked when any part in its must-be-before list or its is-locked-by
        // list is placed; negative entries are ignored. The touch listener then refuses to move,
        // rotate or nudge the placed part.
        boolean return_value = false;
        // Check ob es ein muss-vor gibt
        for (int j = 0; j < element_must_be_before[i].length; j++) {
            if (element_must_be_before[i][j] >= 0) {
                if (element_ok[element_must_be_before[i][j]]) {
                    return_value = true;
                }
            }
        }

        // Check ob es ein ist-locked
        for (int j = 0; j < element_is_locked_by[i].length; j++) {
            if (element_is_locked_by[i][j] >= 0) {
                if (element_ok[element_is_locked_by[i][j]]) {
                    return_value = true;
                }
            }
        }

        return return_value;
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    private void drawImageView(int idx, float x, float y, float angle){
        // Always uses views_back with the current side's index.
        drawImageView(views_back[idx],x,y, angle, element_ok[idx],(selected == idx));
    }

    // -----------------------------------------------------------------------------------------------------------------------------
    public boolean someElementsToPlay(){
        // True when some placed part other than nur_unruh_element has a non-zero rotation_speed.
        for (int i=0;i<element_ok.length; i++){
            if (i != nur_unruh_element && element_ok[i] == true && rotation_speed[i]!=0){
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled by the listener set in the constructor; Android calls it before
        // onTouchEvent and skips this method when the listener returns true.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs its setup once, guarded by layoutSet, and needs plate, bm and deskTop set. The
        // plate bitmap is fitted to the plate view, then capped at half the view width. Example: a
        // 1080 x 1600 view and a 1000 x 1000 bitmap fit by height to scale 1.6 and width 1600.
        // That exceeds 540, so scale becomes 0.54, the plate 540 x 540, plate_x 270 and plate_y 0.
        if (!layoutSet) {
            float neu_width=0,neu_height=0;
            if ((plate.getWidth() / bm.getWidth()) < (plate.getHeight() / bm.getHeight())) {
                neu_width = plate.getWidth();
                neu_height = plate.getWidth() * bm.getHeight() / bm.getWidth();

                scale = (float) plate.getWidth() / bm.getWidth();
                plate_x = 0;
                plate_y = ((plate.getHeight() - neu_height)/2);
            } else {
                neu_height = plate.getHeight();
                neu_width = plate.getHeight() * bm.getWidth() / bm.getHeight();

                scale = (float) plate.getHeight() / bm.getHeight();
                plate_x = ((plate.getWidth() - neu_width)/2);
                plate_y = 0;
            }

            // höchstens die halbe Breite der Platte verwenden
            if (neu_width > plate.getWidth()*0.5f ) {
                scale = (plate.getWidth()*0.5f) / bm.getWidth();
                neu_width = bm.getWidth()*scale;
                neu_height = bm.getHeight()*scale;
                plate_x = ((plate.getWidth() - neu_width)/2);
                plate_y = 0;
            }

            plate_scale = scale;
            plate_width = neu_width;
            plate_height = neu_height;

            scale = plate_scale;

            // Tolerances follow plate_height; for 540 px: select_tolerance 27, position_tolerance
            // 1.8, compass thresholds 9 and 45.
            select_tolerance = (int) (plate_height/select_tolerance_factor);
            position_tolerance = plate_height/300f;
            when_to_show_compass = (int) (plate_height/60f);
            when_to_show_compass_for_screws = (int) (plate_height/12f);


            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            grayScaleFilter = new ColorMatrixColorFilter(matrix);

            // Back part bitmaps are scaled by the same factor as the plate, so unscaled
            // coordinates times scale line up with it.
            for (int i = 0; i < elements_back.length; i++) {
                Bitmap b = BitmapFactory.decodeResource(getResources(), elements_back[i]);
                int width = b.getWidth();
                int height = b.getHeight();
                b = Bitmap.createScaledBitmap(b, (int) (width * scale), (int) (height * scale), true);
                bitmaps_back[i] = b;
                element_ok_back[i] = false;
            }

            for (int i = 0; i < elements_back.length; i++) {
                // Each part view is added to deskTop in index order.
                views_back[i] = createImageView(bitmaps_back[i],1f,i);
            }

            v_move_down_active = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_down_active),1f);
            v_move_down_inactive = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_down_inactive),1f);

            v_move_left_active = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_left_active),1f);
            v_move_left_inactive = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_left_inactive),1f);

            v_move_right_active = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_right_active),1f);
            v_move_right_inactive = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_right_inactive),1f);

            v_move_up_active = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_up_active),1f);
            v_move_up_inactive = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.move_up_inactive),1f);

            v_hint_move = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.hint_move),1f);
            v_hint_rotate = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.hint_rotate),1f);
            v_hint_screw = createImageView(BitmapFactory.decodeResource(getResources(),R.drawable.hint_screw),1f);

            v_hint_move.setVisibility(INVISIBLE);
            v_hint_rotate.setVisibility(INVISIBLE);
            v_hint_screw.setVisibility(INVISIBLE);

            // Lost parts from a restored state are brought back once the geometry is known.
            findAll(0,0,false);

            // SCALE IMAGE
            Bitmap b = Bitmap.createScaledBitmap(bm, (int) neu_width, (int) neu_height, true);
            ((FrameLayout.LayoutParams) plate.getLayoutParams()).height = (int) neu_height;
            // The plate view shows the bitmap scaled to the computed size, and its layout height
            // is set to match.
            plate.setImageDrawable(new BitmapDrawable(getResources(), b));
            plate.setBackgroundColor(Color.LTGRAY);
            // The intro runs only when every part was still at the origin: all parts turn, then
            // after laufzeitStart ms they stop and explode.
            if (initializeActualPoints() > 0){
                playAll(0,true);
                Handler handler = new Handler();
                // BEENDET NACH 4 SEKUNDEN
                handler.postDelayed(new Runnable() {
                    public void run() {
                        stopAll(0);
                        explode();
                    }
                }, laufzeitStart);
            }

            layoutSet = true;
        }
    }


    private PartImageView createImageView(Bitmap bitmap, float factor){
        return createImageView(bitmap, factor, -1);
    }

    /**
     * Creates a PartImageView with the bitmap at its own size times factor and adds it to deskTop,
     * which must already be set. Part views get their element index; others keep -1.
     */
    private PartImageView createImageView(Bitmap bitmap, float factor, int element){
        PartImageView image_view = new PartImageView(context);
        if (element >= 0) image_view.setElement(element);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        image_view.setImageBitmap(bitmap);
        image_view.setVisibility(VISIBLE);
        image_view.setAdjustViewBounds(true);
        image_view.setScaleY(factor);
        image_view.setScaleX(factor);
        deskTop.addView(image_view, params);

        return image_view;
    }

    public void setBahnView(ImageView bahnView){
        this.bahnView = bahnView;
    }
    public String getSelectedName(){
        // Name of the selected part from the back-side names; with no selection it returns an
        // empty string.
        if (selected < 0) return "";
        return names_back[selected];
    }

    public void setDesktop(RelativeLayout deskTop) {
        this.deskTop = deskTop;
    }

    /**
     * Arrow and hint views, created in onLayout; they are null before the first layout.
     */
    ImageView v_move_down_active;
    ImageView v_move_down_inactive;
    ImageView v_move_left_active;
    ImageView v_move_left_inactive;
    ImageView v_move_right_active;
    ImageView v_move_right_inactive;
    ImageView v_move_up_active;
    ImageView v_move_up_inactive;
    ImageView v_hint_move;
    ImageView v_hint_rotate;
    ImageView v_hint_screw;

    /**
     * Stores plate, bitmap, context and activity, and decodes the arrow and hint bitmaps;
     * show_compass takes its sizes from move_down_active. It allocates the per-side bitmap and
     * placed arrays, decoding front bitmaps at full size, and installs the touch listener. The
     * back bitmaps and all views wait for onLayout.
     */
    public BaseView(Context context, Activity activity, ImageView plate, Bitmap bm) {
        super(context);
        this.plate = plate;this.bm = bm;
        this.context = context;this.activity = activity;this.view = this.getRootView();
        button = new Button(context);button.setText("Click");
        // One Toast is reused for all messages; showMessage only changes its text.
        toast = Toast.makeText(context,"OK",Toast.LENGTH_LONG);

        Resources resources = getResources();
        move_down_active = BitmapFactory.decodeResource(resources,R.drawable.move_down_active);
        move_down_inactive = BitmapFactory.decodeResource(resources,R.drawable.move_down_inactive);
        move_left_active = BitmapFactory.decodeResource(resources,R.drawable.move_left_active);
        move_left_inactive = BitmapFactory.decodeResource(resources,R.drawable.move_left_inactive);
        move_right_active = BitmapFactory.decodeResource(resources,R.drawable.move_right_active);
        move_right_inactive = BitmapFactory.decodeResource(resources,R.drawable.move_right_inactive);
        move_up_active = BitmapFactory.decodeResource(resources,R.drawable.move_up_active);
        move_up_inactive = BitmapFactory.decodeResource(resources,R.drawable.move_up_inactive);
        hint_move = BitmapFactory.decodeResource(resources,R.drawable.hint_move);
        hint_rotate = BitmapFactory.decodeResource(resources,R.drawable.hint_rotate);
        hint_screw = BitmapFactory.decodeResource(resources,R.drawable.hint_screw);

        bitmaps_back = new Bitmap[elements_back.length];
        element_ok_back = new boolean[elements_back.length];
        bitmaps_front = new Bitmap[elements_front.length];
        element_ok_front = new boolean[elements_front.length];
        for (int i = 0; i < elements_front.length; i++) {
            bitmaps_front[i] = BitmapFactory.decodeResource(getResources(), elements_front[i]);
            element_ok_front[i] = false;
        }
        // Starts on the back side, matching the other working fields.
        bitmaps = bitmaps_back;element_ok = element_ok_back;
        this.setWillNotDraw(false); this.setLongClickable(true);
        // Variablen zurücksetzen

        x1 = 0;y1 = 0;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While an animation runs, touches are ignored and passed on.
                if (isPlaying) return false;

                // Any touch removes the hint overlay.
                hideHint();

                if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
                    check_bitmap = true;

                    // The touch-down point is the reference for all later move deltas.
                    touchx = event.getX();
                    touchy = event.getY();
                    x1start = x1;y1start = y1;
                    x2start = x2;y2start = y2;
                    x3start = x3;y3start = y3;

                    // Parts are scanned from last drawn to first. The first part hit becomes
                    // selected and setTool(MOVE) switches the tool, so later parts no longer pass
                    // the SELECT test.
                    for (int pos = drawing_order.length - 1 ; pos >= 0; pos--) {
                        int i = drawing_order[pos];

                        // A part is hit in SELECT mode when the touch is within select_tolerance
                        // of its centre on both axes. A part pushed just past an edge is also hit
                        // when the touch is within select_tolerance of that edge and lined up with
                        // the part on the other axis. For the left and top edges this covers parts
                        // between one and a half size outside; for bottom and right, parts within
                        // 10/scale units inside the far edge.
                        if (i<0) continue;

                        // SELECTION AREAS
                        if ((tool == SELECT && Math.abs(event.getX()/scale - (actual_points[i][0] + bitmaps[i].getWidth()/2)) < select_tolerance/scale && Math.abs(event.getY()/scale - (actual_points[i][1] + bitmaps[i].getHeight()/2)) < select_tolerance/scale)
                                || (tool == SELECT && (event.getX()/scale < select_tolerance/scale && actual_points[i][0] < bitmaps[i].getWidth()*-1/2 && actual_points[i][0] > bitmaps[i].getWidth()*-1)) && Math.abs(event.getY()/scale - (actual_points[i][1] + bitmaps[i].getHeight()/2)) < select_tolerance/scale
                                || (tool == SELECT && (event.getY()/scale < select_tolerance/scale && actual_points[i][1] < bitmaps[i].getHeight()*-1/2 && actual_points[i][1] > bitmaps[i].getHeight()*-1)) && Math.abs(event.getX()/scale - (actual_points[i][0] + bitmaps[i].getWidth()/2))  < select_tolerance/scale
                                || (tool == SELECT && event.getY()/scale > ((plate_y*2+plate_height)/scale)- select_tolerance/scale && actual_points[i][1] < ((plate_y*2+plate_height)/scale) && actual_points[i][1] > ((plate_y*2+plate_height)/scale)-(10/scale) && Math.abs(event.getX()/scale - (actual_points[i][0] + bitmaps[i].getWidth()/2)) < select_tolerance/scale)
                                || (tool == SELECT && event.getX()/scale > ((plate_x*2+plate_width)/scale)- select_tolerance/scale && actual_points[i][0] < ((plate_x*2+plate_width)/scale) && actual_points[i][0] > ((plate_x*2+plate_width)/scale)-(10/scale) && Math.abs(event.getY()/scale - (actual_points[i][1] + bitmaps[i].getHeight()/2)) < select_tolerance/scale)

                        ) {
                            if (selected != i)
                            {selected = i;setTool(MOVE);}
                            selected = i;
                        }

                        // Start position and angle are saved for every scanned part, not only the
                        // selected one, so a drag always measures from touch-down.
                        start_points[i][0] = actual_points[i][0];
                        start_points[i][1] = actual_points[i][1];
                        start_angles[i] = actual_angles[i];
                    }
                } else
                if (event.getAction() ==  MotionEvent.ACTION_MOVE) {
                    boolean move_allowed = true;

                    // ROTATE refuses placed parts whose screw is locked (schraube_fest) or that
                    // isLocked reports (teil_fest).
                    if (tool == ROTATE && selected >=0) {
                        if ((element_ok[selected] && can_screw[selected]) && screw_locked[selected]) {
                            showMessage(R.string.schraube_fest);
                            playSound(4);
                            move_allowed = false;
                        } else if (element_ok[selected] && isLocked(selected)) {
                            showMessage(R.string.teil_fest);
                            playSound(4);
                            move_allowed = false;
                        }

                        // Detent: a placed part keeps its angle until the horizontal drag divided
                        // by scale reaches release_angle_tolerance.
                        if (move_allowed && element_ok[selected] && (target_angles[selected]>=0 && Math.abs(actual_angles[selected] - ((start_angles[selected] - ((-touchx + event.getX()) / scale)))) < release_angle_tolerance) ) {
                            move_allowed = false;
                        }

                        if (move_allowed) {
                            // A horizontal drag turns fast, one degree per rotate_fast * scale
                            // pixels, and a vertical drag slowly, one per rotate_slow * scale;
                            // dragging right or up lowers the angle. Example at scale 0.54: 27 px
                            // right is -10 degrees, and 81 px up another -10.
                            actual_angles[selected] = start_angles[selected] - ((-touchx + event.getX()) / (rotate_fast * scale)) - ( (touchy - event.getY()) / (rotate_slow * scale) ) ;
                            if (actual_angles[selected] > 360) {
                                actual_angles[selected] -= 360;
                            } else if (actual_angles[selected] < 0) {
                                actual_angles[selected] += 360;
                            }
                        }
                    } else if (tool == MOVE && selected >=0) {
                        if ((element_ok[selected] && can_screw[selected]) && screw_locked[selected]) {
                            showMessage(R.string.schraube_fest);
                            playSound(4);
                            move_allowed = false;
                        } else if (element_ok[selected] && isLocked(selected)) {
                            showMessage(R.string.teil_fest);
                            playSound(4);
                            move_allowed = false;
                        }
                        // Detent for placed parts: the move is refused while the new position on
                        // either axis stays within release_element_ok/scale units of the current
                        // one. release_element_ok copied position_tolerance's initial 2 at
                        // construction and does not follow the value set in onLayout.
                        if (move_allowed && element_ok[selected] && (Math.abs(actual_points[selected][0] - (float) (start_points[selected][0] + (movespeed * (-touchx + event.getX())/scale))) < release_element_ok/scale || Math.abs(actual_points[selected][1] - (float) (start_points[selected][1] + (movespeed * (-touchy + event.getY())/scale))) < release_element_ok/scale)){
                            move_allowed = false;
                        }

                        if (move_allowed) {
                            // The part follows the finger: start corner plus the touch offset
                            // times movespeed divided by scale, e.g. 54 px at scale 0.54 is 100
                            // units.
                            actual_points[selected][0] = (float) (start_points[selected][0] + (movespeed * (-touchx + event.getX())/scale));
                            actual_points[selected][1] = (float) (start_points[selected][1] + (movespeed * (-touchy + event.getY())/scale));
                        }
                    }

                    invalidate();
                } else
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // TWEEZER acts on release with the same refusals as MOVE. A tap in the left,
                    // right, top or bottom band of the plate (outer 30 percent, middle 40 percent
                    // of the other axis) nudges the selected part one screen pixel, 1/scale units,
                    // that way.
                    if (tool == TWEEZER && selected >=0) {
                        boolean tweezer_allowed = true;
                        if ((element_ok[selected] && can_screw[selected]) && screw_locked[selected]) {
                            showMessage(R.string.schraube_fest);
                            playSound(4);
                            tweezer_allowed = false;
                        } else if (element_ok[selected] && isLocked(selected)) {
                            showMessage(R.string.teil_fest);
                            playSound(4);
                            tweezer_allowed = false;
                        }

                        if (tweezer_allowed) {
                            if ((event.getX() < plate_x + plate_width * 0.3) && (event.getY() > plate_y + plate_height * 0.3) && (event.getY() < plate_y + plate_height * 0.7)){
                                actual_points[selected][0] -= 1/scale;
                                invalidate();
                                return true;
                            }

                            if ((event.getX() > plate_x + plate_width * 0.7) && (event.getY() > plate_y + plate_height * 0.3) && (event.getY() < plate_y + plate_height * 0.7)){
                                actual_points[selected][0] += 1/scale;
                                invalidate();
                                return true;
                            }

                            if ((event.getY() < plate_y + plate_height * 0.3) && (event.getX() > plate_x + plate_width * 0.3) && (event.getX() < plate_x + plate_width * 0.7)){
                                actual_points[selected][1] -= 1/scale;
                                invalidate();
                                return true;
                            }

                            if ((event.getY() > plate_y + plate_height * 0.7) && (event.getX() > plate_x + plate_width * 0.3) && (event.getX() < plate_x + plate_width * 0.7)){
                                actual_points[selected][1] += 1/scale;
                            }
                        }
                    }

                    invalidate();
                }else{return false;}

                return true;
            }
        });
    }
}
