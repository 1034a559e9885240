/*
 * Draws up to five touch strips over other apps (a bottom bar, left and right side bars and two
 * bottom corners) and turns touches on them into numbered actions. Each strip's View, layout
 * params, handlers and flags sit in static fields, and the touch helpers find the strip by
 * comparing the touched View with those fields. The shared touch listener sends DOWN, MOVE, UP and
 * CANCEL through long-press timing and tap or swipe classification to an action code loaded from
 * shared preferences. performAction runs the hiding and transparency codes itself and forwards the
 * rest to GestureAccessibilityService, whose static context must be set before this service
 * starts.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;

import org.apache.commons.lang3.StringUtils;

public class GestureService extends Service {

    /**
     * Assigned in initScreenMetrics and set to null in onDestroy. All addView, removeView and
     * updateViewLayout calls in this class go through it, so setUp must have run before any
     * create, resize or focus change.
     */
    static WindowManager windowManager;
    /**
     * Set to this service in setUp and cleared in onDestroy; it is public and static, so other
     * classes can reach the live service, and null means none has been set up.
     */
    public static Context instance = null;
    String tag = "GestureService";
    /**
     * Opened in initPreferences; the create, load, resize and visibility methods all read it, so
     * none of them may run before setUp.
     */
    SharedPreferences preferences = null;
    /**
     * One View per strip, null while that strip is not created; the handlers compare the touched
     * View against these five by reference to pick which strip's flags, handlers and actions to
     * use, and the remove methods set them back to null.
     */
    static View bottomBarView = null;
    static View leftBarView = null;
    static View rightBarView = null;
    static View bottomLeftView = null;
    static View bottomRightView = null;
    /**
     * Three handlers per strip: the press handler holds the pending long-press runnable, the fade
     * handler the one-second fade to zero alpha, and the show handler the delayed re-show after a
     * temporary hide. Keeping them apart lets removeMessages(0) cancel one kind of pending work
     * for one strip without touching anything else.
     */
    static Handler bottomPressHandler = new Handler();
    static Handler bottomFadeHandler = new Handler();
    static Handler bottomShowHandler = new Handler();
    static Handler leftPressHandler = new Handler();
    static Handler leftFadeHandler = new Handler();
    static Handler leftShowHandler = new Handler();
    static Handler rightPressHandler = new Handler();
    static Handler rightFadeHandler = new Handler();
    static Handler rightShowHandler = new Handler();
    static Handler bottomLeftPressHandler = new Handler();
    static Handler bottomLeftFadeHandler = new Handler();
    static Handler bottomLeftShowHandler = new Handler();
    static Handler bottomRightPressHandler = new Handler();
    static Handler bottomRightFadeHandler = new Handler();
    static Handler bottomRightShowHandler = new Handler();
    /**
     * Layout params for each strip's overlay window, built in the create methods and changed in
     * place by the setters before updateViewLayout; null until that strip has been created once.
     */
    static WindowManager.LayoutParams bottomParams;
    static WindowManager.LayoutParams leftParams;
    static WindowManager.LayoutParams rightParams;
    static WindowManager.LayoutParams bottomLeftParams;
    static WindowManager.LayoutParams bottomRightParams;
    /**
     * Raw screen coordinates of the latest ACTION_DOWN on any strip; there is one pair for all
     * strips, and classifyGesture measures travel from here.
     */
    float downX;
    float downY;
    /**
     * Set once a hold action has fired for the current touch, either by the long-press runnable or
     * by handleTouchMove. While set, later moves fire nothing and the next UP only clears it
     * instead of classifying a tap or swipe.
     */
    static boolean bottomHoldTriggered = false;
    static boolean leftHoldTriggered = false;
    static boolean rightHoldTriggered = false;
    static boolean bottomLeftHoldTriggered = false;
    static boolean bottomRightHoldTriggered = false;
    /**
     * True while the user has toggled the strip fully transparent; setBarsAlpha, refreshViewFades
     * and the reveal on touch down all skip such a strip, so it stays at zero alpha until toggled
     * back or setViewsHidden resets it.
     */
    static boolean bottomInvisible = false;
    static boolean leftInvisible = false;
    static boolean rightInvisible = false;
    static boolean bottomLeftInvisible = false;
    static boolean bottomRightInvisible = false;
    /**
     * Action codes per strip and gesture, read from preferences by the load methods; 0 is a no-op
     * in performAction. Only the gestures a strip supports have fields: the bottom bar has no
     * swipe down, each side bar has no swipe toward its own edge, and each corner has no swipe
     * down or toward its own edge.
     */
    static int bottomTapAction;
    static int bottomSwipeUpAction;
    static int bottomSwipeLeftAction;
    static int bottomSwipeRightAction;
    static int bottomLongPressAction;
    static int bottomHoldSwipeUpAction;
    static int bottomHoldSwipeLeftAction;
    static int bottomHoldSwipeRightAction;
    static int leftTapAction;
    static int leftSwipeUpAction;
    static int leftSwipeDownAction;
    static int leftSwipeRightAction;
    static int leftLongPressAction;
    static int leftHoldSwipeUpAction;
    static int leftHoldSwipeDownAction;
    static int leftHoldSwipeRightAction;
    static int rightTapAction;
    static int rightSwipeUpAction;
    static int rightSwipeDownAction;
    static int rightSwipeLeftAction;
    static int rightLongPressAction;
    static int rightHoldSwipeUpAction;
    static int rightHoldSwipeDownAction;
    static int rightHoldSwipeLeftAction;
    static int bottomLeftTapAction;
    static int bottomLeftSwipeUpAction;
    static int bottomLeftSwipeRightAction;
    static int bottomLeftLongPressAction;
    static int bottomLeftHoldSwipeUpAction;
    static int bottomLeftHoldSwipeRightAction;
    static int bottomRightTapAction;
    static int bottomRightSwipeUpAction;
    static int bottomRightSwipeLeftAction;
    static int bottomRightLongPressAction;
    static int bottomRightHoldSwipeUpAction;
    static int bottomRightHoldSwipeLeftAction;
    /**
     * System time in milliseconds of each strip's last ACTION_DOWN, compared with longPressDelay
     * in hasHoldElapsed.
     */
    static long bottomDownTime;
    static long leftDownTime;
    static long rightDownTime;
    static long bottomLeftDownTime;
    static long bottomRightDownTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (GestureAccessibilityService.context != null) {
            setUp();
        } else {
            // Nothing has been read or added yet at this point, so stopping here leaves no windows
            // behind.
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            removeBottomBar();
            removeLeftBar();
            removeRightBar();
            removeBottomLeftBar();
            removeBottomRightBar();
            // Nulled only after the removals, because each remove call still needs the window
            // manager.
            windowManager = null;
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_REDELIVER_INTENT;
    }

    /**
     * Order matters: preferences and the window manager must be ready before any create call,
     * since those read preferences at once and add their views through windowManager 400 ms later.
     */
    void setUp() {
        instance = this;
        initPreferences();
        initScreenMetrics();
        // Read once; the strips built below keep the actions loaded for this value until a load or
        // create method runs again. When it is false, hold actions become 0 and the side bars are
        // removed.
        boolean isEnabled = GestureAccessibilityService.enabled;
        createBottomBar(isEnabled);
        updateSideBars(isEnabled);
        createCornerBars(isEnabled);
    }

    // Toggles "all bars transparent" and applies it to the accessibility service's bars too
    void toggleAllHidden(int actionMode) {
        ((GestureAccessibilityService) GestureAccessibilityService.context).vibrate();
        // The shared flag on the accessibility service is flipped first, so both setViewsHidden
        // here and applyHideState there see the new value.
        GestureAccessibilityService.allHidden = !GestureAccessibilityService.allHidden;
        setViewsHidden(GestureAccessibilityService.allHidden);
        ((GestureAccessibilityService) GestureAccessibilityService.context).applyHideState(GestureAccessibilityService.allHidden, actionMode);
    }

    /**
     * Recomputes the sizes that are stored as percentages from the given screen size: bottom width
     * and x, side heights and y. The bottom bar's height, the side bars' widths and x, and the
     * corners are left as they are. Each strip sits in its own try, so a failure on one does not
     * stop the others.
     */
    void resizeBars(int screenHeight, int screenWidth) {
        try {
            if (bottomBarView != null) {
                // Same formulas as createBottomBar, so resizing gives the same result as building
                // the bar fresh at this size. With width 1080, width 60 and x 40 give 648 px wide
                // and an x of (40-50)*1080/100 = -108.
                bottomParams.width = preferences.getInt(AppConstants.BOTTOM_WIDTH_KEY, 50) * screenWidth / 100;
                bottomParams.x = (preferences.getInt(AppConstants.BOTTOM_POSITION_X_KEY, 50) - 50) * screenWidth / 100;
                windowManager.updateViewLayout(bottomBarView, bottomParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (leftBarView != null) {
                // Side bar height is a percentage of screen height and y an offset from the
                // vertical centre: with a screen 2000 px tall, height 50 and y 30 give a bar 1000
                // px tall shifted by (30-50)*2000/100 = -400.
                leftParams.height = preferences.getInt(AppConstants.LEFT_HEIGHT_KEY, 50) * screenHeight / 100;
                leftParams.y = (preferences.getInt(AppConstants.LEFT_POSITION_Y_KEY, 50) - 50) * screenHeight / 100;
                windowManager.updateViewLayout(leftBarView, leftParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (rightBarView != null) {
                rightParams.height = preferences.getInt(AppConstants.RIGHT_HEIGHT_KEY, 50) * screenHeight / 100;
                rightParams.y = (preferences.getInt(AppConstants.RIGHT_POSITION_Y_KEY, 50) - 50) * screenHeight / 100;
                windowManager.updateViewLayout(rightBarView, rightParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs the action
    void performAction(int actionMode, View barView, String prefix) {
        // Codes 0, 11/67, 12/63, 13/65, 35/66 and 46/64 are handled here; each pair runs the same
        // step and passes its code on, so the step can vary its feedback. Any other code,
        // including ones this class does not list, is forwarded with the strip and its preference
        // key to GestureAccessibilityService.performAction.
        switch (actionMode) {
            // 0 means no action is assigned, and most loaded defaults are 0, so gestures that have
            // never been configured do nothing.
            case 0:
                break;
            // 11 and 67 flip only this strip between transparent and visible.
            case 11:
            case 67:
                toggleViewAction(barView, actionMode);
                break;
            case 12:
            case 63:
                // Delays are in milliseconds: 12/63 hide for 1000, 46/64 for 3000 and 13/65 for
                // 10000. hideViewTemporarily chooses its message by testing the delay, so these
                // three numbers must match the ones it checks.
                hideViewTemporarily(barView, 1000, actionMode);
                break;
            case 13:
            case 65:
                hideViewTemporarily(barView, 10000, actionMode);
                break;
            // 35 and 66 act on every strip at once rather than on barView alone.
            case 35:
            case 66:
                toggleAllHidden(actionMode);
                break;
            case 46:
            case 64:
                hideViewTemporarily(barView, 3000, actionMode);
                break;
            // The prefix passed on is the strip prefix plus the gesture name, the same string used
            // as the preference key the code was loaded from.
            default:
                ((GestureAccessibilityService) GestureAccessibilityService.context).performAction(actionMode, barView, prefix);
                break;
        }
    }

    /**
     * Starts a touch on one strip: it stores the DOWN position for classifyGesture, stamps that
     * strip's down time for hasHoldElapsed, and queues a long-press runnable on its press handler
     * after swipeDelay. A release or a hold swipe removes that runnable first; otherwise it marks
     * the hold as fired, so the UP that follows does nothing. A View that matches no strip only
     * updates the coordinates.
     */
    void handleTouchDown(final MotionEvent ev, final View barView) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        if (barView == bottomBarView) {
            // Stamped per strip, so the hold timing of this strip is independent of touches on the
            // others.
            bottomDownTime = System.currentTimeMillis();
            // Makes the bar visible while it is touched
            if (!bottomInvisible && GestureAccessibilityService.fullScreen && GestureAccessibilityService.fullScreenHide) {
                showViewFully(barView);
            }
            // Runs only if still queued after swipeDelay: it restarts the fade timer, sets the
            // flag that tells handleTouchUp and handleTouchMove this touch is used up, then fires
            // the long-press action.
            bottomPressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAutoFade(barView);
                    bottomHoldTriggered = true;
                    performAction(bottomLongPressAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_LONG_PRESS);
                }
            }, GestureAccessibilityService.swipeDelay);
        } else if (barView == leftBarView) {
            leftDownTime = System.currentTimeMillis();
            if (!leftInvisible && GestureAccessibilityService.fullScreen && GestureAccessibilityService.fullScreenHide) {
                showViewFully(barView);
            }
            leftPressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAutoFade(barView);
                    leftHoldTriggered = true;
                    performAction(leftLongPressAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_LONG_PRESS);
                }
            }, GestureAccessibilityService.swipeDelay);
        } else if (barView == rightBarView) {
            rightDownTime = System.currentTimeMillis();
            if (!rightInvisible && GestureAccessibilityService.fullScreen && GestureAccessibilityService.fullScreenHide) {
                showViewFully(barView);
            }
            rightPressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAutoFade(barView);
                    rightHoldTriggered = true;
                    performAction(rightLongPressAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_LONG_PRESS);
                }
            }, GestureAccessibilityService.swipeDelay);
        } else if (barView == bottomLeftView) {
            // The corners follow the same steps with their own handler and flag, so a long press
            // queued on one strip is never cancelled by a touch on another.
            bottomLeftDownTime = System.currentTimeMillis();
            if (!bottomLeftInvisible && GestureAccessibilityService.fullScreen && GestureAccessibilityService.fullScreenHide) {
                showViewFully(barView);
            }
            bottomLeftPressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAutoFade(barView);
                    bottomLeftHoldTriggered = true;
                    performAction(bottomLeftLongPressAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_LONG_PRESS);
                }
            }, GestureAccessibilityService.swipeDelay);
        } else if (barView == bottomRightView) {
            bottomRightDownTime = System.currentTimeMillis();
            if (!bottomRightInvisible && GestureAccessibilityService.fullScreen && GestureAccessibilityService.fullScreenHide) {
                showViewFully(barView);
            }
            bottomRightPressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scheduleAutoFade(barView);
                    bottomRightHoldTriggered = true;
                    performAction(bottomRightLongPressAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_LONG_PRESS);
                }
            }, GestureAccessibilityService.swipeDelay);
        }
    }

    /**
     * Maps the classified direction and the gesture kind to one strip's action field.
     * DEFAULT_GESTURE_KEY comes from a normal release and picks the plain tap or swipe action;
     * ADDITIONAL_GESTURE_NAME_KEY comes from handleTouchMove after the hold delay and picks the
     * hold variant. Directions a strip has no field for do nothing, and the fade timer is queued
     * first in every case.
     */
    void handleGesture(final MotionEvent ev, final View barView, String gesture) {
        // Queued before the action runs; an action that calls showViewFully, such as toggling a
        // strip back, removes it again.
        scheduleAutoFade(barView);
        switch (classifyGesture(ev)) {
            // singleTap means the finger stayed inside tapThreshold on both axes.
            case "singleTap":
                if (barView == bottomBarView) {
                    // StringUtils.equals is null-safe, so a null gesture matches neither branch
                    // and nothing runs.
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomTapAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SINGLE_TAP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        // A hold with travel inside tapThreshold lands in singleTap, so the hold
                        // variant of a tap is the strip's long-press action.
                        performAction(bottomLongPressAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_LONG_PRESS);
                    }
                } else if (barView == leftBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(leftTapAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SINGLE_TAP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(leftLongPressAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_LONG_PRESS);
                    }
                } else if (barView == rightBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(rightTapAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SINGLE_TAP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(rightLongPressAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_LONG_PRESS);
                    }
                } else if (barView == bottomLeftView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomLeftTapAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SINGLE_TAP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomLeftLongPressAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_LONG_PRESS);
                    }
                } else if (barView == bottomRightView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomRightTapAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SINGLE_TAP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomRightLongPressAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_LONG_PRESS);
                    }
                }
                break;
            // Every strip has an up swipe, and each has a hold variant of it too.
            case "swipeUp":
                if (barView == bottomBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomSwipeUpAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomHoldSwipeUpAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP_WAIT);
                    }
                } else if (barView == leftBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(leftSwipeUpAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_UP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(leftHoldSwipeUpAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_UP_WAIT);
                    }
                } else if (barView == rightBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(rightSwipeUpAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_UP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(rightHoldSwipeUpAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_UP_WAIT);
                    }
                } else if (barView == bottomLeftView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomLeftSwipeUpAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_UP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomLeftHoldSwipeUpAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_UP_WAIT);
                    }
                } else if (barView == bottomRightView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomRightSwipeUpAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_UP);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomRightHoldSwipeUpAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_UP_WAIT);
                    }
                }
                break;
            case "swipeDown":
                // Only the side bars have swipe-down actions; a downward swipe on the bottom bar
                // or a corner is ignored.
                if (barView == leftBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(leftSwipeDownAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_DOWN);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(leftHoldSwipeDownAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_DOWN_WAIT);
                    }
                } else if (barView == rightBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(rightSwipeDownAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_DOWN);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(rightHoldSwipeDownAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_DOWN_WAIT);
                    }
                }
                break;
            // Left swipes exist for the bottom bar, the right bar and the bottom-right corner; the
            // left bar and the bottom-left corner have no left action.
            case "swipeLeft":
                if (barView == bottomBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomSwipeLeftAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_LEFT);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomHoldSwipeLeftAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_LEFT_WAIT);
                    }
                } else if (barView == rightBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(rightSwipeLeftAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_LEFT);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(rightHoldSwipeLeftAction, barView, AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_LEFT_WAIT);
                    }
                } else if (barView == bottomRightView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomRightSwipeLeftAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_LEFT);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomRightHoldSwipeLeftAction, barView, AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_LEFT_WAIT);
                    }
                }
                break;
            // Right swipes exist for the bottom bar, the left bar and the bottom-left corner,
            // mirroring the left-swipe case.
            case "swipeRight":
                if (barView == bottomBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomSwipeRightAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_RIGHT);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomHoldSwipeRightAction, barView, AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_RIGHT_WAIT);
                    }
                } else if (barView == leftBarView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(leftSwipeRightAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_RIGHT);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(leftHoldSwipeRightAction, barView, AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_RIGHT_WAIT);
                    }
                } else if (barView == bottomLeftView) {
                    if (StringUtils.equals(gesture, AppConstants.DEFAULT_GESTURE_KEY)) {
                        performAction(bottomLeftSwipeRightAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_RIGHT);
                    } else if (StringUtils.equals(gesture, AppConstants.ADDITIONAL_GESTURE_NAME_KEY)) {
                        performAction(bottomLeftHoldSwipeRightAction, barView, AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_RIGHT_WAIT);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ends a touch: if a hold action already fired for this strip it only clears the flag,
     * otherwise it drops the queued long press and classifies the whole travel from DOWN to UP as
     * a normal gesture. Clearing the flag here is what lets the next touch fire a hold again.
     */
    void handleTouchUp(final MotionEvent ev, final View barView) {
        if (barView == bottomBarView) {
            // A hold already fired during this touch, so the UP is consumed without classifying
            // anything.
            if (bottomHoldTriggered) {
                bottomHoldTriggered = false;
            } else {
                // Removed before handleGesture so the long press cannot also fire after a quick
                // tap or swipe.
                cancelBottomBarPress();
                handleGesture(ev, barView, AppConstants.DEFAULT_GESTURE_KEY);
            }
        } else if (barView == leftBarView) {
            if (leftHoldTriggered) {
                leftHoldTriggered = false;
            } else {
                cancelLeftBarPress();
                handleGesture(ev, barView, AppConstants.DEFAULT_GESTURE_KEY);
            }
        } else if (barView == rightBarView) {
            if (rightHoldTriggered) {
                rightHoldTriggered = false;
            } else {
                cancelRightBarPress();
                handleGesture(ev, barView, AppConstants.DEFAULT_GESTURE_KEY);
            }
        } else if (barView == bottomLeftView) {
            if (bottomLeftHoldTriggered) {
                bottomLeftHoldTriggered = false;
            } else {
                cancelBottomLeftPress();
                handleGesture(ev, barView, AppConstants.DEFAULT_GESTURE_KEY);
            }
        } else if (barView == bottomRightView) {
            if (bottomRightHoldTriggered) {
                bottomRightHoldTriggered = false;
            } else {
                cancelBottomRightPress();
                handleGesture(ev, barView, AppConstants.DEFAULT_GESTURE_KEY);
            }
        }
    }

    /**
     * Queues the one-second fade only when the accessibility service reports full-screen mode with
     * full-screen hiding on; otherwise strips keep their alpha.
     */
    void scheduleAutoFade(View barView) {
        try {
            // Both are static fields of the accessibility service read at call time, so a strip
            // used outside full-screen hiding never fades from here.
            if (GestureAccessibilityService.fullScreen && GestureAccessibilityService.fullScreenHide) {
                scheduleFadeOut(barView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the strip's invisible flag and applies it: going invisible sets alpha 0 at once, while
     * coming back restores full alpha and restarts the fade timer. The flag is written before the
     * helper runs, so setBarsAlpha and refreshViewFades honour the new state straight away. A View
     * that matches no strip still vibrates but changes nothing.
     */
    void toggleViewAction(final View barView, int actionMode) {
        ((GestureAccessibilityService)GestureAccessibilityService.context).vibrate();
        try {
            if (barView == bottomBarView) {
                // The flag and the alpha stay in step: true goes with startToggleAction's zero
                // alpha and false with finishToggleAction's full alpha.
                if (bottomInvisible) {
                    bottomInvisible = false;
                    finishToggleAction(barView, actionMode);
                } else {
                    bottomInvisible = true;
                    startToggleAction(barView, actionMode);
                }
            } else if (barView == leftBarView) {
                if (leftInvisible) {
                    leftInvisible = false;
                    finishToggleAction(barView, actionMode);
                } else {
                    leftInvisible = true;
                    startToggleAction(barView, actionMode);
                }
            } else if (barView == rightBarView) {
                if (rightInvisible) {
                    rightInvisible = false;
                    finishToggleAction(barView, actionMode);
                } else {
                    rightInvisible = true;
                    startToggleAction(barView, actionMode);
                }
            } else if (barView == bottomLeftView) {
                if (bottomLeftInvisible) {
                    bottomLeftInvisible = false;
                    finishToggleAction(barView, actionMode);
                } else {
                    bottomLeftInvisible = true;
                    startToggleAction(barView, actionMode);
                }
            } else if (barView == bottomRightView) {
                if (bottomRightInvisible) {
                    bottomRightInvisible = false;
                    finishToggleAction(barView, actionMode);
                } else {
                    bottomRightInvisible = true;
                    startToggleAction(barView, actionMode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Hides the bar and shows it again after the delay
    void hideViewTemporarily(final View barView, int delay, int actionMode) {
        ((GestureAccessibilityService)GestureAccessibilityService.context).vibrate();
        try {
            // GONE takes the strip out of layout so it receives no touches; the strip's show
            // handler sets it VISIBLE again after delay ms.
            barView.setVisibility(View.GONE);
            // Each strip uses its own show handler, so setBarsVisibility can cancel one strip's
            // pending re-show without affecting the rest.
            if (bottomBarView == barView) {
                bottomShowHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barView != null) {
                            barView.setVisibility(View.VISIBLE);
                        }
                    }
                }, delay);
            } else if (leftBarView == barView) {
                leftShowHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barView != null) {
                            barView.setVisibility(View.VISIBLE);
                        }
                    }
                }, delay);
            } else if (rightBarView == barView) {
                rightShowHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barView != null) {
                            barView.setVisibility(View.VISIBLE);
                        }
                    }
                }, delay);
            } else if (bottomLeftView == barView) {
                bottomLeftShowHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barView != null) {
                            barView.setVisibility(View.VISIBLE);
                        }
                    }
                }, delay);
            } else if (bottomRightView == barView) {
                bottomRightShowHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (barView != null) {
                            barView.setVisibility(View.VISIBLE);
                        }
                    }
                }, delay);
            }

            // The message follows the delay rather than the code: 3000 and 10000 pick their own
            // strings, and any other delay falls back to the one-second string.
            int message = R.string.action12;
            if (delay == 3000) {
                message = R.string.action46;
            } else if (delay == 10000) {
                message = R.string.action13;
            }

            // Codes 12, 46 and 13 report through showMessage, and 63, 64 and 65 through a short
            // toast; any other code shows no message.
            switch (actionMode) {
                case 12:
                case 46:
                case 13:
                    ((GestureAccessibilityService)GestureAccessibilityService.context).showMessage(getResources().getString(message));
                    break;
                case 63:
                case 64:
                case 65:
                    ((GestureAccessibilityService)GestureAccessibilityService.context).showShortToast(getResources().getString(message));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view is taken off and added again with the same params, so it comes back with the new
     * flags. It must already be attached, because removeView throws for a view the window manager
     * does not hold.
     */
    void setWindowFocusable(View barView, WindowManager.LayoutParams layoutParams, boolean needsFocus) {
        windowManager.removeView(barView);
        // OR-ing onto the current flags keeps the NOT_FOCUSABLE and LAYOUT_IN_SCREEN flags set by
        // createLayoutParams.
        if (needsFocus) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        } else {
            // Here the flags are replaced outright, which drops FLAG_ALT_FOCUSABLE_IM and any
            // other flag set earlier.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The same params object is reused, so any size and position set earlier carry over.
        windowManager.addView(barView, layoutParams);
    }

    void cancelLeftBarPress() {
        try {
            // removeMessages(0) clears the queued long-press runnable, because a runnable posted
            // with postDelayed travels as a message whose what is 0.
            leftPressHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void cancelRightBarPress() {
        try {
            rightPressHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void cancelBottomLeftPress() {
        try {
            bottomLeftPressHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void cancelBottomRightPress() {
        try {
            bottomRightPressHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    boolean hasHoldElapsed(long start) {
        // True once longPressDelay ms have passed since start: DOWN at 1000, now 1600 and a delay
        // of 500 give 600 >= 500. A start of 0, meaning no DOWN yet, always counts as elapsed.
        return System.currentTimeMillis() - start >= GestureAccessibilityService.longPressDelay;
    }

    /**
     * Fires the hold variant mid-gesture: on the first MOVE after longPressDelay, if nothing fired
     * yet, it marks the touch as used, drops the queued long press and classifies the travel so
     * far. Later moves and the final UP then do nothing. If swipeDelay runs out first, the
     * long-press runnable wins instead, because it sets the same flag.
     */
    void handleTouchMove(MotionEvent ev, View barView) {
        if (barView == bottomBarView) {
            // The flag check limits the hold variant to one firing per touch.
            if (!bottomHoldTriggered && hasHoldElapsed(bottomDownTime)) {
                bottomHoldTriggered = true;
                cancelBottomBarPress();
                // The travel so far picks the direction; a hold whose travel stays inside
                // tapThreshold fires the long-press action.
                handleGesture(ev, barView, AppConstants.ADDITIONAL_GESTURE_NAME_KEY);
            }
        } else if (barView == leftBarView) {
            if (!leftHoldTriggered && hasHoldElapsed(leftDownTime)) {
                leftHoldTriggered = true;
                cancelLeftBarPress();
                handleGesture(ev, barView, AppConstants.ADDITIONAL_GESTURE_NAME_KEY);
            }
        } else if (barView == rightBarView) {
            if (!rightHoldTriggered && hasHoldElapsed(rightDownTime)) {
                rightHoldTriggered = true;
                cancelRightBarPress();
                handleGesture(ev, barView, AppConstants.ADDITIONAL_GESTURE_NAME_KEY);
            }
        } else if (barView == bottomLeftView) {
            if (!bottomLeftHoldTriggered && hasHoldElapsed(bottomLeftDownTime)) {
                bottomLeftHoldTriggered = true;
                cancelBottomLeftPress();
                handleGesture(ev, barView, AppConstants.ADDITIONAL_GESTURE_NAME_KEY);
            }
        } else if (barView == bottomRightView) {
            if (!bottomRightHoldTriggered && hasHoldElapsed(bottomRightDownTime)) {
                bottomRightHoldTriggered = true;
                cancelBottomRightPress();
                handleGesture(ev, barView, AppConstants.ADDITIONAL_GESTURE_NAME_KEY);
            }
        }
    }

    /**
     * On ACTION_CANCEL no gesture is classified; the flag is cleared and the queued long press
     * removed, so nothing more fires for the interrupted touch.
     */
    void handleTouchCancel(View barView) {
        if (barView == bottomBarView) {
            bottomHoldTriggered = false;
            cancelBottomBarPress();
        } else if (barView == leftBarView) {
            leftHoldTriggered = false;
            cancelLeftBarPress();
        } else if (barView == rightBarView) {
            rightHoldTriggered = false;
            cancelRightBarPress();
        } else if (barView == bottomLeftView) {
            bottomLeftHoldTriggered = false;
            cancelBottomLeftPress();
        } else if (barView == bottomRightView) {
            bottomRightHoldTriggered = false;
            cancelBottomRightPress();
        }
    }

    /**
     * Brings a toggled strip back: full alpha with any pending fade removed, then a fresh fade if
     * full-screen hiding is on. Code 11 shows action11_off through showMessageIfEnabled and code
     * 67 through showResourceMessage; any other code shows nothing.
     */
    void finishToggleAction(final View barView, int actionMode) {
        showViewFully(barView);
        scheduleAutoFade(barView);
        if (actionMode == 11) {
            ((GestureAccessibilityService) GestureAccessibilityService.context).showMessageIfEnabled(R.string.action11_off);
        } else if (actionMode == 67) {
            ((GestureAccessibilityService) GestureAccessibilityService.context).showResourceMessage(R.string.action11_off);
        }
    }

    /**
     * Makes the strip fully transparent at once. It keeps its size and still receives touches,
     * which is how it can be toggled back; the message choice mirrors finishToggleAction.
     */
    void startToggleAction(final View barView, int actionMode) {
        barView.setAlpha(0.0f);
        if (actionMode == 11) {
            ((GestureAccessibilityService) GestureAccessibilityService.context).showMessageIfEnabled(R.string.action11_on);
        } else if (actionMode == 67) {
            ((GestureAccessibilityService) GestureAccessibilityService.context).showResourceMessage(R.string.action11_on);
        }
    }

    // Creates the bar at the bottom of the screen
    public void createBottomBar(boolean isEnabled) {
        // Nothing is created or removed unless the accessibility service reports overlay
        // permission.
        if (((GestureAccessibilityService)GestureAccessibilityService.context).canDrawOverlays()) {
            // The bottom bar defaults to on, unlike the side and corner strips, which default to
            // off.
            boolean shouldStart = preferences.getBoolean(AppConstants.BOTTOM_START_KEY, true);
            // If the bar already exists, this call changes nothing, so later settings changes have
            // to go through the setters or a remove and re-create.
            if (shouldStart && bottomBarView == null) {
                // Mode 4 matches no single-gesture case in loadActionPreferences, and 9 selects
                // all hold actions in loadBarActions, so every bottom action loads. When not
                // enabled, the hold actions become 0 while the tap and swipes still load.
                loadActionPreferences(AppConstants.PREFIX_BOTTOM, 4);
                loadBarActions(isEnabled, AppConstants.PREFIX_BOTTOM, 9);
                // A plain View is enough: the background supplies its look and the shared listener
                // handles all input.
                bottomBarView = new View(this);
                bottomBarView.setFocusable(false);
                // The shared touchListener routes events by comparing this View with the static
                // fields, which is why the field is assigned before the listener is set.
                bottomBarView.setOnTouchListener(touchListener);
                applyBarBackground(AppConstants.PREFIX_BOTTOM, preferences.getInt(AppConstants.BOTTOM_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), preferences.getInt(AppConstants.BOTTOM_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), preferences.getInt(AppConstants.BOTTOM_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                ((GestureAccessibilityService)GestureAccessibilityService.context).hideViewIfBarsHidden(bottomBarView);
                int screenWidth = getScreenWidth();
                bottomParams = createLayoutParams();
                // BOTTOM | CENTER_HORIZONTAL gravity makes y lift the bar from the bottom edge and
                // x shift it from the centre line.
                bottomParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                bottomParams.height = preferences.getInt(AppConstants.BOTTOM_HEIGHT_KEY, 80);
                // Width is a percentage of screen width, while height and y are raw pixels: on a
                // screen 1080 px wide the defaults give 540 px wide, 80 px tall and x (50-50) = 0,
                // centred.
                bottomParams.width = preferences.getInt(AppConstants.BOTTOM_WIDTH_KEY, 50) * screenWidth / 100;
                bottomParams.y = preferences.getInt(AppConstants.BOTTOM_POSITION_Y_KEY, 0);
                bottomParams.x = screenWidth * (preferences.getInt(AppConstants.BOTTOM_POSITION_X_KEY, 50) - 50) / 100;
                // The window is added 400 ms later, not now; the null check skips the add if the
                // bar was removed in between, and scheduleAutoFade then starts the fade when
                // full-screen hiding is on.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomBarView != null) {
                            windowManager.addView(bottomBarView, bottomParams);
                            scheduleAutoFade(bottomBarView);
                        }
                    }
                }, 400L);
                // When keyboard hiding is off, the bar is re-added without FLAG_ALT_FOCUSABLE_IM.
                // The 500 ms delay keeps this after the 400 ms addView, since setWindowFocusable
                // needs an attached view.
                if (!preferences.getBoolean(AppConstants.BOTTOM_KEYBOARD_HIDE_KEY, true)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomBarView != null) {
                                setBarFocusable(AppConstants.PREFIX_BOTTOM, false);
                            }
                        }
                    }, 500L);
                }
            } else if (!shouldStart) {
                // Turning the bar off in preferences removes an existing window on the next call.
                removeBottomBar();
            }
        }
    }

    /**
     * Loads the hold actions (long press and hold swipes) for the bottom bar or a corner. Modes 5
     * to 8 reload one gesture and 9 reloads all of them; any other mode, or isEnabled false, sets
     * them to 0. A prefix that matches none of the three strips leaves every field unchanged.
     */
    public void loadBarActions(boolean isEnabled, String prefix, int mode) {
        if (isEnabled) {
            switch (mode) {
                case 5:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                        bottomLongPressAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_LONG_PRESS, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                        bottomLeftLongPressAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_LONG_PRESS, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                        bottomRightLongPressAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_LONG_PRESS, 0);
                    }
                    break;
                case 6:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                        bottomHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                        bottomLeftHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                        bottomRightHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                    }
                    break;
                case 7:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                        bottomHoldSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                        // The bottom-left corner's sideways hold swipe points right, so mode 7
                        // reads its swipe-right key while the bottom bar and the bottom-right
                        // corner read swipe-left.
                        bottomLeftHoldSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                        bottomRightHoldSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0);
                    }
                    break;
                case 8:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                        // Mode 8 applies only to the bottom bar, the one strip with hold swipes in
                        // both sideways directions.
                        bottomHoldSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0);
                    }
                    break;
                case 9:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                        bottomLongPressAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_LONG_PRESS, 0);
                        bottomHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                        bottomHoldSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0);
                        bottomHoldSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                        bottomLeftLongPressAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_LONG_PRESS, 0);
                        bottomLeftHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                        bottomLeftHoldSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                        bottomRightLongPressAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_LONG_PRESS, 0);
                        bottomRightHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                        bottomRightHoldSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0);
                    }
                    break;
                // An unlisted mode clears the strip's hold actions, the same as loading while
                // disabled.
                default:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                        bottomLongPressAction = 0;
                        bottomHoldSwipeUpAction = 0;
                        bottomHoldSwipeLeftAction = 0;
                        bottomHoldSwipeRightAction = 0;
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                        bottomLeftLongPressAction = 0;
                        bottomLeftHoldSwipeUpAction = 0;
                        bottomLeftHoldSwipeRightAction = 0;
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                        bottomRightLongPressAction = 0;
                        bottomRightHoldSwipeUpAction = 0;
                        bottomRightHoldSwipeLeftAction = 0;
                    }
                    break;
            }
        } else {
            if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                bottomLongPressAction = 0;
                bottomHoldSwipeUpAction = 0;
                bottomHoldSwipeLeftAction = 0;
                bottomHoldSwipeRightAction = 0;
            } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                bottomLeftLongPressAction = 0;
                bottomLeftHoldSwipeUpAction = 0;
                bottomLeftHoldSwipeRightAction = 0;
            } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                bottomRightLongPressAction = 0;
                bottomRightHoldSwipeUpAction = 0;
                bottomRightHoldSwipeLeftAction = 0;
            }
        }
    }

    // Classifies the gesture
    String classifyGesture(MotionEvent ev) {
        // Travel is measured in raw screen pixels from the stored DOWN point and truncated to int;
        // y grows downward, so a negative dy means upward travel.
        int dx = (int) (ev.getRawX() - downX);
        int dy = (int) (ev.getRawY() - downY);
        String gesture;
        // A tap needs both |dx| and |dy| strictly below tapThreshold: with a threshold of 30, dx
        // 29 is a tap but dx 30 is a swipe.
        if ((-GestureAccessibilityService.tapThreshold < dx && dx < GestureAccessibilityService.tapThreshold) && (-GestureAccessibilityService.tapThreshold < dy && dy < GestureAccessibilityService.tapThreshold)) {
            gesture = "singleTap";
        } else {
            // Otherwise the longer axis wins inside one of four quadrants. With dx 40 and dy -100,
            // the upper-right branch tests 40 < 100 and returns swipeUp. Exact diagonals give
            // swipeDown for dx = dy > 0 and swipeRight for dx = -dy > 0.
            if (dx > 0) {
                if (dy > 0) {
                    if (dx > dy) {
                        gesture = "swipeRight";
                    } else {
                        gesture = "swipeDown";
                    }
                } else {
                    if (dx < -dy) {
                        gesture = "swipeUp";
                    } else {
                        gesture = "swipeRight";
                    }
                }
            } else {
                // dx 0 always lands in this left half. With dx -80 and dy -20, -80 > -20 is false,
                // so the result is swipeLeft; exact diagonals give swipeLeft for dx = dy <= 0 and
                // swipeDown for dx = -dy with dy > 0.
                if (dy <= 0) {
                    if (dx > dy) {
                        gesture = "swipeUp";
                    } else {
                        gesture = "swipeLeft";
                    }
                } else {
                    if (dx < -dy) {
                        gesture = "swipeLeft";
                    } else {
                        gesture = "swipeDown";
                    }
                }
            }
        }
        return gesture;
    }

    void initPreferences() {
        // Opened in private mode; every preference this class reads comes from this one file.
        preferences = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
    }

    void initScreenMetrics() {
        // Fetches the window manager used for every overlay; layout sizes come from the
        // accessibility service through getScreenWidth and getScreenHeight instead.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * Applies a visibility to the strips. When the accessibility service marks bars hidden, or
     * inMonitoredApp is false, every existing strip changes. Otherwise each strip's DISABLE_*
     * preference decides: a hide only touches strips whose flag is set, and a VISIBLE call inverts
     * the flags so it only shows strips without it.
     */
    public void setBarsVisibility(int visibility) {
        boolean changeBottom = true;
        boolean changeLeft = true;
        boolean changeRight = true;
        boolean changeBottomLeft = true;
        boolean changeBottomRight = true;
        if (GestureAccessibilityService.barsHidden || !GestureAccessibilityService.inMonitoredApp) {
            changeBottom = true;
            changeLeft = true;
            changeRight = true;
            changeBottomLeft = true;
            changeBottomRight = true;
        } else {
            // Each flag defaults to true, so with no saved settings a hide touches every strip and
            // a show touches none. With left set and right not, GONE hides only left and VISIBLE
            // shows only right.
            changeBottom = preferences.getBoolean(AppConstants.DISABLE_BOTTOM_BAR_KEY, true);
            changeLeft = preferences.getBoolean(AppConstants.DISABLE_LEFT_BAR_KEY, true);
            changeRight = preferences.getBoolean(AppConstants.DISABLE_RIGHT_BAR_KEY, true);
            changeBottomLeft = preferences.getBoolean(AppConstants.DISABLE_BOTTOM_LEFT_CORNER_KEY, true);
            changeBottomRight = preferences.getBoolean(AppConstants.DISABLE_BOTTOM_RIGHT_CORNER_KEY, true);
            // The inversion means that in this branch a strip with its flag set is only ever
            // hidden and one without it is only ever shown.
            if (visibility == View.VISIBLE) {
                changeBottom = !changeBottom;
                changeLeft = !changeLeft;
                changeRight = !changeRight;
                changeBottomLeft = !changeBottomLeft;
                changeBottomRight = !changeBottomRight;
            }
        }

        if (bottomBarView != null && changeBottom) {
            // Drops any pending re-show from hideViewTemporarily so it cannot undo this change
            // later.
            bottomShowHandler.removeMessages(0);
            bottomBarView.setVisibility(visibility);
        }
        if (leftBarView != null && changeLeft) {
            leftShowHandler.removeMessages(0);
            leftBarView.setVisibility(visibility);
        }
        if (rightBarView != null && changeRight) {
            rightShowHandler.removeMessages(0);
            rightBarView.setVisibility(visibility);
        }
        if (bottomLeftView != null && changeBottomLeft) {
            bottomLeftShowHandler.removeMessages(0);
            bottomLeftView.setVisibility(visibility);
        }
        if (bottomRightView != null && changeBottomRight) {
            bottomRightShowHandler.removeMessages(0);
            bottomRightView.setVisibility(visibility);
        }
    }

    // Sets the alpha of the bars that are not hidden
    void setBarsAlpha(int alpha) {
        // The int becomes a float alpha, so 0 and 1 are the values inside the usual 0 to 1 range;
        // strips toggled invisible keep their zero alpha.
        if (bottomBarView != null && !bottomInvisible) {
            bottomBarView.setAlpha(alpha);
        }
        if (leftBarView != null && !leftInvisible) {
            leftBarView.setAlpha(alpha);
        }
        if (rightBarView != null && !rightInvisible) {
            rightBarView.setAlpha(alpha);
        }
        if (bottomLeftView != null && !bottomLeftInvisible) {
            bottomLeftView.setAlpha(alpha);
        }
        if (bottomRightView != null && !bottomRightInvisible) {
            bottomRightView.setAlpha(alpha);
        }
    }

    // Loads the actions
    public void loadActionPreferences(String prefix, int mode) {
        switch (mode) {
            case 0:
                if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                    // Only the bottom bar has non-zero defaults: tap 12, which performAction turns
                    // into a one-second hide, and swipes 1, 2 and 3, which it forwards to the
                    // accessibility service.
                    bottomTapAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SINGLE_TAP, 12);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                    bottomLeftTapAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SINGLE_TAP, 0);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                    bottomRightTapAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SINGLE_TAP, 0);
                }
                break;
            case 1:
                if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                    bottomSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP, 1);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                    bottomLeftSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_UP, 0);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                    bottomRightSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_UP, 0);
                }
                break;
            case 2:
                if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                    bottomSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_LEFT, 2);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                    bottomLeftSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_RIGHT, 0);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                    bottomRightSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_LEFT, 0);
                }
                break;
            case 3:
                if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                    bottomSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_RIGHT, 3);
                }
                break;
            default:
                if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
                    // Same defaults as the single-gesture cases, so loading one at a time or all
                    // at once gives equal values.
                    bottomTapAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SINGLE_TAP, 12);
                    bottomSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_UP, 1);
                    bottomSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_LEFT, 2);
                    bottomSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM + AppConstants.GESTURE_SWIPE_RIGHT, 3);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
                    bottomLeftTapAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SINGLE_TAP, 0);
                    bottomLeftSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_UP, 0);
                    bottomLeftSwipeRightAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_LEFT + AppConstants.GESTURE_SWIPE_RIGHT, 0);
                } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
                    bottomRightTapAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SINGLE_TAP, 0);
                    bottomRightSwipeUpAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_UP, 0);
                    bottomRightSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_BOTTOM_RIGHT + AppConstants.GESTURE_SWIPE_LEFT, 0);
                }
                break;
        }
    }

    // Applies the background
    public void applyBarBackground(String prefix, int color, int borderColor, int size) {
        // A strip whose View is null is skipped, so the create methods assign the View before
        // styling it; an unknown prefix also does nothing.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
            if (bottomBarView != null) {
                bottomBarView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.context).createRoundedBackground(color, borderColor, size));
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
            if (leftBarView != null) {
                leftBarView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.context).createRoundedBackground(color, borderColor, size));
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
            if (rightBarView != null) {
                rightBarView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.context).createRoundedBackground(color, borderColor, size));
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
            if (bottomLeftView != null) {
                // A corner can use a rounded drawable tinted with the colour instead of the
                // generated background; border colour and size are not passed on in that case.
                if (preferences.getBoolean(AppConstants.CORNER_BOTTOM_LEFT_ROUND_KEY, false)) {
                    ((GestureAccessibilityService)GestureAccessibilityService.context).setViewIcon(bottomLeftView, R.drawable.round_corner_bottom_left, color);
                } else {
                    bottomLeftView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.context).createCornerBackground(color, borderColor, size, 0, 400, 0, 0));
                }
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
            if (bottomRightView != null) {
                if (preferences.getBoolean(AppConstants.CORNER_BOTTOM_RIGHT_ROUND_KEY, false)) {
                    ((GestureAccessibilityService)GestureAccessibilityService.context).setViewIcon(bottomRightView, R.drawable.round_corner_bottom_right, color);
                } else {
                    bottomRightView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.context).createCornerBackground(color, borderColor, size, 400, 0, 0, 0));
                }
            }
        }
    }

    // Sets whether the bar can take focus
    public void setBarFocusable(String prefix, boolean needsFocus) {
        // Routes by prefix to the strip's View and params; a strip not yet created is skipped, but
        // a created one must also be attached, since setWindowFocusable removes it first.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
            if (bottomBarView != null) {
                setWindowFocusable(bottomBarView, bottomParams, needsFocus);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
            if (leftBarView != null) {
                setWindowFocusable(leftBarView, leftParams, needsFocus);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
            if (rightBarView != null) {
                setWindowFocusable(rightBarView, rightParams, needsFocus);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
            if (bottomLeftView != null) {
                setWindowFocusable(bottomLeftView, bottomLeftParams, needsFocus);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
            if (bottomRightView != null) {
                setWindowFocusable(bottomRightView, bottomRightParams, needsFocus);
            }
        }
    }

    void showViewFully(final View barView) {
        // The strip's pending fade is cancelled before alpha goes to 1; otherwise a fade queued
        // earlier would blank it again within a second.
        try {
            if (barView == bottomBarView) {
                bottomFadeHandler.removeMessages(0);
            } else if (barView == leftBarView) {
                leftFadeHandler.removeMessages(0);
            } else if (barView == rightBarView) {
                rightFadeHandler.removeMessages(0);
            } else if (barView == bottomLeftView) {
                bottomLeftFadeHandler.removeMessages(0);
            } else if (barView == bottomRightView) {
                bottomRightFadeHandler.removeMessages(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        barView.setAlpha(1.0f);
    }

    // Sets the height
    public void setBarHeight(String prefix, int val) {
        // Units differ by strip: the bottom bar takes raw pixels, while the side bars take a
        // percentage of screen height, so 40 on a screen 2000 px tall gives 800. Corners are sized
        // through setCornerSize.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
            if (bottomBarView != null) {
                bottomParams.height = val;
                windowManager.updateViewLayout(bottomBarView, bottomParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
            if (leftBarView != null) {
                leftParams.height = getScreenHeight() * val / 100;
                windowManager.updateViewLayout(leftBarView, leftParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
            if (rightBarView != null) {
                rightParams.height = getScreenHeight() * val / 100;
                windowManager.updateViewLayout(rightBarView, rightParams);
            }
        }
    }

    // Creates or removes the side bars
    public void updateSideBars(boolean isEnabled) {
        // When disabled, the side bars are removed entirely rather than kept with zeroed actions;
        // when enabled, each create call still checks its own start preference.
        if (isEnabled) {
            createLeftBar(isEnabled);
            createRightBar(isEnabled);
        } else {
            removeLeftBar();
            removeRightBar();
        }
    }

    /**
     * Loads the left or right bar's actions; the two mirror each other, with the inward swipe
     * being right for the left bar and left for the right bar. Modes 0 to 3 pick tap, up, down or
     * inward swipe, and 5 to 8 the long press and hold variants. When not enabled all eight become
     * 0, and every default is 0.
     */
    public void loadSideBarActions(boolean isEnabled, String prefix, int mode) {
        if (isEnabled) {
            switch (mode) {
                case 0:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftTapAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SINGLE_TAP, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightTapAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SINGLE_TAP, 0);
                    }
                    break;
                case 1:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftSwipeUpAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_UP, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightSwipeUpAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_UP, 0);
                    }
                    break;
                case 2:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftSwipeDownAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_DOWN, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightSwipeDownAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_DOWN, 0);
                    }
                    break;
                case 3:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftSwipeRightAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_RIGHT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_LEFT, 0);
                    }
                    break;
                case 5:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftLongPressAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_LONG_PRESS, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightLongPressAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_LONG_PRESS, 0);
                    }
                    break;
                case 6:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                    }
                    break;
                case 7:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftHoldSwipeDownAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_DOWN_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightHoldSwipeDownAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_DOWN_WAIT, 0);
                    }
                    break;
                case 8:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftHoldSwipeRightAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightHoldSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0);
                    }
                    break;
                // Reached for 4, 9 and any other unlisted mode, reloading all eight actions of the
                // strip.
                default:
                    if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                        leftTapAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SINGLE_TAP, 0);
                        leftSwipeUpAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_UP, 0);
                        leftSwipeDownAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_DOWN, 0);
                        leftSwipeRightAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_RIGHT, 0);
                        leftLongPressAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_LONG_PRESS, 0);
                        leftHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                        leftHoldSwipeDownAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_DOWN_WAIT, 0);
                        leftHoldSwipeRightAction = preferences.getInt(AppConstants.PREFIX_LEFT + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0);
                    } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                        rightTapAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SINGLE_TAP, 0);
                        rightSwipeUpAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_UP, 0);
                        rightSwipeDownAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_DOWN, 0);
                        rightSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_LEFT, 0);
                        rightLongPressAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_LONG_PRESS, 0);
                        rightHoldSwipeUpAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_UP_WAIT, 0);
                        rightHoldSwipeDownAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_DOWN_WAIT, 0);
                        rightHoldSwipeLeftAction = preferences.getInt(AppConstants.PREFIX_RIGHT + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0);
                    }
                    break;
            }
        } else {
            if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
                leftTapAction = 0;
                leftSwipeUpAction = 0;
                leftSwipeDownAction = 0;
                leftSwipeRightAction = 0;
                leftLongPressAction = 0;
                leftHoldSwipeUpAction = 0;
                leftHoldSwipeDownAction = 0;
                leftHoldSwipeRightAction = 0;
            } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
                rightTapAction = 0;
                rightSwipeUpAction = 0;
                rightSwipeDownAction = 0;
                rightSwipeLeftAction = 0;
                rightLongPressAction = 0;
                rightHoldSwipeUpAction = 0;
                rightHoldSwipeDownAction = 0;
                rightHoldSwipeLeftAction = 0;
            }
        }
    }

    // Sets the width
    public void setBarWidth(String prefix, int width) {
        // Units are the reverse of setBarHeight: the bottom width is a percentage of screen width,
        // so 25 of 1080 gives 270, while side bar widths are raw pixels.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
            if (bottomBarView != null) {
                bottomParams.width = getScreenWidth() * width / 100;
                windowManager.updateViewLayout(bottomBarView, bottomParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
            if (leftBarView != null) {
                leftParams.width = width;
                windowManager.updateViewLayout(leftBarView, leftParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
            if (rightBarView != null) {
                rightParams.width = width;
                windowManager.updateViewLayout(rightBarView, rightParams);
            }
        }
    }

    // Sets the Y position
    public void setBarY(String prefix, int val) {
        // Bottom bar y is raw pixels from the bottom edge. Side bar y is a percentage with 50 as
        // the centre, so 75 on a screen 2000 px tall gives (75-50)*2000/100 = 500 below centre.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
            if (bottomBarView != null) {
                bottomParams.y = val;
                windowManager.updateViewLayout(bottomBarView, bottomParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
            if (leftBarView != null) {
                leftParams.y = getScreenHeight() * (val - 50) / 100;
                windowManager.updateViewLayout(leftBarView, leftParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
            if (rightBarView != null) {
                rightParams.y = getScreenHeight() * (val - 50) / 100;
                windowManager.updateViewLayout(rightBarView, rightParams);
            }
        }
    }

    // Creates the right bar
    public void createRightBar(boolean isEnabled) {
        if (((GestureAccessibilityService)GestureAccessibilityService.context).canDrawOverlays()) {
            // Side bars default to off; the rest follows createBottomBar, including the 400 ms add
            // and the 500 ms focus step.
            boolean shouldStart = preferences.getBoolean(AppConstants.RIGHT_START_KEY, false);
            if (shouldStart && rightBarView == null) {
                // Mode 9 is not a single-gesture case in loadSideBarActions, so all eight actions
                // load, or all become 0 when not enabled.
                loadSideBarActions(isEnabled, AppConstants.PREFIX_RIGHT, 9);
                rightBarView = new View(this);
                rightBarView.setOnTouchListener(touchListener);
                applyBarBackground(AppConstants.PREFIX_RIGHT, preferences.getInt(AppConstants.RIGHT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), preferences.getInt(AppConstants.RIGHT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), preferences.getInt(AppConstants.RIGHT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                ((GestureAccessibilityService)GestureAccessibilityService.context).hideViewIfBarsHidden(rightBarView);
                int screenHeight = getScreenHeight();
                rightParams = createLayoutParams();
                // END gravity anchors the bar to the right edge, so x moves it inward from there,
                // while y moves it from the vertical centre.
                rightParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
                rightParams.height = preferences.getInt(AppConstants.RIGHT_HEIGHT_KEY, 50) * screenHeight / 100;
                // Side bar width and x are raw pixels, 50 wide and flush with the edge by default,
                // while height and y are percentages.
                rightParams.width = preferences.getInt(AppConstants.RIGHT_WIDTH_KEY, 50);
                rightParams.y = screenHeight * (preferences.getInt(AppConstants.RIGHT_POSITION_Y_KEY, 50) - 50) / 100;
                rightParams.x = preferences.getInt(AppConstants.RIGHT_POSITION_X_KEY, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rightBarView != null) {
                            windowManager.addView(rightBarView, rightParams);
                            scheduleAutoFade(rightBarView);
                        }
                    }
                }, 400L);
                if (!preferences.getBoolean(AppConstants.RIGHT_KEYBOARD_HIDE_KEY, true)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rightBarView != null) {
                                setBarFocusable(AppConstants.PREFIX_RIGHT, false);
                            }
                        }
                    }, 500L);
                }
            } else if (!shouldStart) {
                removeRightBar();
            }
        }
    }

    // Sets the X position
    public void setBarX(String prefix, int val) {
        // Bottom bar x is a percentage with 50 as the centre, so 30 on 1080 px gives
        // (30-50)*1080/100 = -216, left of centre; side bar x is raw pixels from their own edge.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM)) {
            if (bottomBarView != null) {
                bottomParams.x = getScreenWidth() * (val - 50) / 100;
                windowManager.updateViewLayout(bottomBarView, bottomParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_LEFT)) {
            if (leftBarView != null) {
                leftParams.x = val;
                windowManager.updateViewLayout(leftBarView, leftParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_RIGHT)) {
            if (rightBarView != null) {
                rightParams.x = val;
                windowManager.updateViewLayout(rightBarView, rightParams);
            }
        }
    }

    // Creates the corner bars
    void createCornerBars(boolean isEnabled) {
        // Each corner reads its own start preference, so either can exist without the other.
        createBottomLeftBar(isEnabled);
        createBottomRightBar(isEnabled);
    }

    // Creates the left bar
    public void createLeftBar(boolean isEnabled) {
        // Mirrors createRightBar with START gravity and the left bar's own keys; it also defaults
        // to off.
        if (((GestureAccessibilityService)GestureAccessibilityService.context).canDrawOverlays()) {
            boolean shouldStart = preferences.getBoolean(AppConstants.LEFT_START_KEY, false);
            if (shouldStart && leftBarView == null) {
                loadSideBarActions(isEnabled, AppConstants.PREFIX_LEFT, 9);
                leftBarView = new View(this);
                leftBarView.setOnTouchListener(touchListener);
                applyBarBackground(AppConstants.PREFIX_LEFT, preferences.getInt(AppConstants.LEFT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), preferences.getInt(AppConstants.LEFT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), preferences.getInt(AppConstants.LEFT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                ((GestureAccessibilityService)GestureAccessibilityService.context).hideViewIfBarsHidden(leftBarView);
                int screenHeight = getScreenHeight();
                leftParams = createLayoutParams();
                leftParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                leftParams.height = preferences.getInt(AppConstants.LEFT_HEIGHT_KEY, 50) * screenHeight / 100;
                leftParams.width = preferences.getInt(AppConstants.LEFT_WIDTH_KEY, 50);
                leftParams.y = screenHeight * (preferences.getInt(AppConstants.LEFT_POSITION_Y_KEY, 50) - 50) / 100;
                leftParams.x = preferences.getInt(AppConstants.LEFT_POSITION_X_KEY, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (leftBarView != null) {
                            windowManager.addView(leftBarView, leftParams);
                            scheduleAutoFade(leftBarView);
                        }
                    }
                }, 400L);
                if (!preferences.getBoolean(AppConstants.LEFT_KEYBOARD_HIDE_KEY, true)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (leftBarView != null) {
                                setBarFocusable(AppConstants.PREFIX_LEFT, false);
                            }
                        }
                    }, 500L);
                }
            } else if (!shouldStart) {
                removeLeftBar();
            }
        }
    }

    int getWindowType() {
        // Priority mode on (the default) gives TYPE_SYSTEM_ALERT, or TYPE_SYSTEM_ERROR when top
        // priority is also on; priority mode off gives TYPE_PHONE and ignores the top-priority
        // flag.
        return preferences.getBoolean(AppConstants.TOUCH_PRIORITY_MODE_KEY, true) ? (preferences.getBoolean(AppConstants.TOUCH_TOP_PRIORITY_MODE_KEY, false)) ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /**
     * Posts a fade to zero alpha one second later on the strip's fade handler, which showViewFully
     * clears. The runnable reads the static field rather than the argument, so a strip removed in
     * the meantime is skipped. Each call posts another runnable without replacing any already
     * queued.
     */
    void scheduleFadeOut(View barView) {
        if (barView == bottomBarView) {
            bottomFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomBarView != null) {
                        bottomBarView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        } else if (barView == leftBarView) {
            leftFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (leftBarView != null) {
                        leftBarView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        } else if (barView == rightBarView) {
            rightFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rightBarView != null) {
                        rightBarView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        } else if (barView == bottomLeftView) {
            bottomLeftFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomLeftView != null) {
                        bottomLeftView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        } else if (barView == bottomRightView) {
            bottomRightFadeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bottomRightView != null) {
                        bottomRightView.setAlpha(0.0f);
                    }
                }
            }, 1000L);
        }
    }

    // Sets the corner size
    public void setCornerSize(String prefix, int size) {
        // Corners are square, so one raw pixel size sets both sides; other prefixes are ignored.
        if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_LEFT)) {
            if (bottomLeftView != null) {
                bottomLeftParams.height = size;
                bottomLeftParams.width = size;
                windowManager.updateViewLayout(bottomLeftView, bottomLeftParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_BOTTOM_RIGHT)) {
            if (bottomRightView != null) {
                bottomRightParams.height = size;
                bottomRightParams.width = size;
                windowManager.updateViewLayout(bottomRightView, bottomRightParams);
            }
        }
    }

    // Creates the bottom left corner
    public void createBottomLeftBar(boolean isEnabled) {
        if (((GestureAccessibilityService)GestureAccessibilityService.context).canDrawOverlays()) {
            boolean shouldStart = preferences.getBoolean(AppConstants.CORNER_BOTTOM_LEFT_START_KEY, false);
            if (shouldStart && bottomLeftView == null) {
                // As for the bottom bar, mode 4 loads the tap and swipes and mode 9 the hold
                // actions.
                loadActionPreferences(AppConstants.PREFIX_BOTTOM_LEFT, 4);
                loadBarActions(isEnabled, AppConstants.PREFIX_BOTTOM_LEFT, 9);
                bottomLeftView = new View(this);
                bottomLeftView.setOnTouchListener(touchListener);
                applyBarBackground(AppConstants.PREFIX_BOTTOM_LEFT, preferences.getInt(AppConstants.CORNER_BOTTOM_LEFT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), preferences.getInt(AppConstants.CORNER_BOTTOM_LEFT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), preferences.getInt(AppConstants.CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                ((GestureAccessibilityService)GestureAccessibilityService.context).hideViewIfBarsHidden(bottomLeftView);
                int size = preferences.getInt(AppConstants.CORNER_BOTTOM_LEFT_SIZE_KEY, 60);
                bottomLeftParams = createLayoutParams();
                bottomLeftParams.gravity = Gravity.START | Gravity.BOTTOM;
                bottomLeftParams.height = size;
                bottomLeftParams.width = size;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomLeftView != null) {
                            windowManager.addView(bottomLeftView, bottomLeftParams);
                            scheduleAutoFade(bottomLeftView);
                        }
                    }
                }, 400L);
                if (!preferences.getBoolean(AppConstants.CORNER_BOTTOM_LEFT_KEYBOARD_HIDE_KEY, true)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomLeftView != null) {
                                setBarFocusable(AppConstants.PREFIX_BOTTOM_LEFT, false);
                            }
                        }
                    }, 500L);
                }
            } else if (!shouldStart) {
                removeBottomLeftBar();
            }
        }
    }

    // Creates the bottom right corner
    public void createBottomRightBar(boolean isEnabled) {
        if (((GestureAccessibilityService)GestureAccessibilityService.context).canDrawOverlays()) {
            boolean shouldStart = preferences.getBoolean(AppConstants.CORNER_BOTTOM_RIGHT_START_KEY, false);
            if (shouldStart && bottomRightView == null) {
                loadActionPreferences(AppConstants.PREFIX_BOTTOM_RIGHT, 4);
                loadBarActions(isEnabled, AppConstants.PREFIX_BOTTOM_RIGHT, 9);
                bottomRightView = new View(this);
                bottomRightView.setOnTouchListener(touchListener);
                applyBarBackground(AppConstants.PREFIX_BOTTOM_RIGHT, preferences.getInt(AppConstants.CORNER_BOTTOM_RIGHT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), preferences.getInt(AppConstants.CORNER_BOTTOM_RIGHT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), preferences.getInt(AppConstants.CORNER_BOTTOM_RIGHT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                ((GestureAccessibilityService)GestureAccessibilityService.context).hideViewIfBarsHidden(bottomRightView);
                int size = preferences.getInt(AppConstants.CORNER_BOTTOM_RIGHT_SIZE_KEY, 60);
                bottomRightParams = createLayoutParams();
                bottomRightParams.gravity = Gravity.END | Gravity.BOTTOM;
                bottomRightParams.height = size;
                bottomRightParams.width = size;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomRightView != null) {
                            windowManager.addView(bottomRightView, bottomRightParams);
                            scheduleAutoFade(bottomRightView);
                        }
                    }
                }, 400L);
                if (!preferences.getBoolean(AppConstants.CORNER_BOTTOM_RIGHT_KEYBOARD_HIDE_KEY, true)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomRightView != null) {
                                setBarFocusable(AppConstants.PREFIX_BOTTOM_RIGHT, false);
                            }
                        }
                    }, 500L);
                }
            } else if (!shouldStart) {
                removeBottomRightBar();
            }
        }
    }

    // Sets the opacity of the bars
    void setViewsHidden(boolean hidden) {
        // Sets every existing strip's invisible flag to match hidden, overriding any toggle on a
        // single strip: hiding sets alpha 0 at once, while showing restores full alpha and
        // restarts the fade timer.
        try {
            if (bottomBarView != null) {
                if (!hidden) {
                    bottomInvisible = false;
                    showViewFully(bottomBarView);
                    scheduleAutoFade(bottomBarView);
                } else {
                    bottomInvisible = true;
                    bottomBarView.setAlpha(0.0f);
                }
            }
            if (leftBarView != null) {
                if (!hidden) {
                    leftInvisible = false;
                    showViewFully(leftBarView);
                    scheduleAutoFade(leftBarView);
                } else {
                    leftInvisible = true;
                    leftBarView.setAlpha(0.0f);
                }
            }
            if (rightBarView != null) {
                if (!hidden) {
                    rightInvisible = false;
                    showViewFully(rightBarView);
                    scheduleAutoFade(rightBarView);
                } else {
                    rightInvisible = true;
                    rightBarView.setAlpha(0.0f);
                }
            }
            if (bottomLeftView != null) {
                if (!hidden) {
                    bottomLeftInvisible = false;
                    showViewFully(bottomLeftView);
                    scheduleAutoFade(bottomLeftView);
                } else {
                    bottomLeftInvisible = true;
                    bottomLeftView.setAlpha(0.0f);
                }
            }
            if (bottomRightView != null) {
                if (!hidden) {
                    bottomRightInvisible = false;
                    showViewFully(bottomRightView);
                    scheduleAutoFade(bottomRightView);
                } else {
                    bottomRightInvisible = true;
                    bottomRightView.setAlpha(0.0f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the bottom right corner
    void removeBottomRightBar() {
        // The finally nulls the field even if removeView throws, for example when the deferred add
        // never ran, so a later create call builds a new View and pending runnables find null.
        try {
            if (bottomRightView != null) {
                windowManager.removeView(bottomRightView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bottomRightView = null;
        }
    }

    // Shows the bars or schedules their fade
    void refreshViewFades(boolean show) {
        // Strips toggled invisible are skipped both ways so they stay transparent; show cancels
        // pending fades and sets alpha 1, while the other branch queues the one-second fade
        // whatever the full-screen flags say.
        if (show) {
            if (bottomBarView != null && !bottomInvisible) {
                showViewFully(bottomBarView);
            }
            if (leftBarView != null && !leftInvisible) {
                showViewFully(leftBarView);
            }
            if (rightBarView != null && !rightInvisible) {
                showViewFully(rightBarView);
            }
            if (bottomLeftView != null && !bottomLeftInvisible) {
                showViewFully(bottomLeftView);
            }
            if (bottomRightView != null && !bottomRightInvisible) {
                showViewFully(bottomRightView);
            }
        } else {
            if (bottomBarView != null && !bottomInvisible) {
                scheduleFadeOut(bottomBarView);
            }
            if (leftBarView != null && !leftInvisible) {
                scheduleFadeOut(leftBarView);
            }
            if (rightBarView != null && !rightInvisible) {
                scheduleFadeOut(rightBarView);
            }
            if (bottomLeftView != null && !bottomLeftInvisible) {
                scheduleFadeOut(bottomLeftView);
            }
            if (bottomRightView != null && !bottomRightInvisible) {
                scheduleFadeOut(bottomRightView);
            }
        }
    }

    WindowManager.LayoutParams createLayoutParams() {
        // Each create method overwrites the WRAP_CONTENT width and height. NOT_FOCUSABLE keeps key
        // focus away from the strip, and the TRANSLUCENT format gives the window an alpha channel
        // for the fading backgrounds.
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    void cancelBottomBarPress() {
        try {
            bottomPressHandler.removeMessages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes the bottom left corner
    void removeBottomLeftBar() {
        try {
            if (bottomLeftView != null) {
                windowManager.removeView(bottomLeftView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bottomLeftView = null;
        }
    }

    // Removes the right bar
    void removeRightBar() {
        try {
            if (rightBarView != null) {
                windowManager.removeView(rightBarView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rightBarView = null;
        }
    }

    int getScreenWidth() {
        // Sizes come from the accessibility service rather than from display metrics, so they
        // follow whatever width and height it currently reports.
        return ((GestureAccessibilityService) GestureAccessibilityService.context).getCurrentWidth();
    }

    int getScreenHeight() {
        return ((GestureAccessibilityService) GestureAccessibilityService.context).getCurrentHeight();
    }

    public void removeBottomBar() {
        try {
            if (bottomBarView != null) {
                windowManager.removeView(bottomBarView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bottomBarView = null;
        }
    }

    // Removes the left bar
    void removeLeftBar() {
        try {
            if (leftBarView != null) {
                windowManager.removeView(leftBarView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            leftBarView = null;
        }
    }

    /**
     * Shared by all five strips; the View passed in tells the handlers which strip was touched.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View barView, MotionEvent ev) {
            // getAction() is not masked, so multi-finger events such as ACTION_POINTER_DOWN carry
            // index bits and fall through to the default case.
            switch (ev.getAction()) {
                // DOWN starts timing, MOVE may fire the hold variant, UP classifies and CANCEL
                // discards; the helpers rely on this order and on the per-strip flags they share.
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(ev, barView);
                    break;
                case MotionEvent.ACTION_UP:
                    handleTouchUp(ev, barView);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(ev, barView);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    handleTouchCancel(barView);
                    break;
                default:
                    break;
            }
            // Returning true claims the whole event stream, which MOVE and UP need in order to
            // reach the handlers after DOWN; it is true even for Views that match no strip.
            return true;
        }
    };
}
