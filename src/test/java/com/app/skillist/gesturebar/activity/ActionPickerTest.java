/*
 * Robolectric tests that drive the gesture settings screens end to end. Each test opens a settings
 * activity, picks an action through the stacked choice dialogs or Android's pickers, and checks
 * the value saved in the shared preferences and the row label. It then replays touches on the
 * running bar window and checks the global action, activity or service that follows. A fresh
 * service is bound before each test and unbound after it, and the preference file is the one the
 * screens and the service both read.
 */
package com.app.skillist.gesturebar.activity;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static com.app.skillist.gesturebar.activity.SettingsLiveTest.*;
import static com.app.skillist.gesturebar.etc.AppConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.ControlCenterService;
import com.app.skillist.gesturebar.service.EdgeScreenLeftService;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.ImmersiveModeService;
import com.app.skillist.gesturebar.service.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

// A gesture row -> action kind dialog -> action dialog; the action is saved under prefix + gesture, shown as
// the row's label, reloaded by the running bar and performed by a touch on it.
@RunWith(RobolectricTestRunner.class)
public class ActionPickerTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preference file the settings screens write, so the tests can read back what a pick
     * saved.
     */
    final SharedPreferences prefs = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    final TestHost host = new TestHost();
    /**
     * Set anew by bind() for each test, so performed global actions from one test never count in
     * another.
     */
    GestureAccessibilityService service;

    @Before
    public void bind() {
        // Binding returns the running accessibility service whose shadow later records the global
        // actions the bar performs.
        service = host.bind();
    }

    @After
    public void unbind() {
        host.unbind();
    }

    // Picks a row of the single-choice dialog on top.
    static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    /**
     * Reads the label a row shows, which is how the tests check the name derived from the saved
     * action.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The y position is fixed at 10 and the down time equals the event time, so only the action
     * and the x position vary between calls.
     */
    static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /**
     * Each call takes the next entry from the shadow's queue of started services, so repeated
     * calls check the starts in order.
     */
    String nextStartedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void actionPickedForAGestureIsSavedShownAndPerformedByTheRunningBar() {
        BarBottomActivity screen = open(BarBottomActivity.class);
        // Tapping a row opens the action kind dialog, and picking a kind opens a second dialog.
        // choose() always acts on the latest dialog, so the two picks must come in this order.
        click(screen, R.id.linear_swipeup);
        choose(1); // Normal Action
        choose(2); // Back
        // The saved value is not the row index, because row 2 of the action dialog stores 3.
        assertEquals(3, prefs.getInt(PREFIX_BOTTOM + GESTURE_SWIPE_UP, 0));
        assertEquals("Back", text(screen, R.id.textview_swipeup_text));

        // The last two arguments act as the drag offset. (0, -200) matches the swipe up set above,
        // and later (0, 0) stands for a tap.
        TestHost.swipe(window(BOTTOM), 100, 40, 0, -200);
        assertEquals(Arrays.asList(GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    public void appAndShortcutPickedThroughAndroidsPickersAreLaunchedFromTheCorner() throws Exception {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        ActivityInfo info = new ActivityInfo();
        info.packageName = notes.getPackageName();
        info.name = notes.getClassName();
        info.nonLocalizedLabel = "Notes";
        // Registering the activity lets the package manager resolve its label, which is where the
        // "Notes" text checked below comes from.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);

        CornerBottomLeftActivity screen = open(CornerBottomLeftActivity.class);
        click(screen, R.id.linear_service);
        click(screen, R.id.linear_swiperight_wait);
        choose(3); // Application: Android's activity picker
        // Taking the pending intent lets the test answer it with receiveResult, as the system
        // picker would.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(notes));

        String key = PREFIX_BOTTOM_LEFT + GESTURE_SWIPE_RIGHT_WAIT;
        assertEquals(14, prefs.getInt(key, 0));
        // Besides the action value, the chosen component is saved under the same key with "
        // PackageName" and " ActivityName" appended.
        assertEquals(notes.getPackageName(), prefs.getString(key + " PackageName", null));
        assertEquals(notes.getClassName(), prefs.getString(key + " ActivityName", null));
        assertEquals("Notes", text(screen, R.id.textview_swiperight_wait_text));
        // A newly opened screen shows the same label, so the label is rebuilt from the saved
        // preferences and not only set after the pick.
        assertEquals("Notes", text(open(CornerBottomLeftActivity.class), R.id.textview_swiperight_wait_text));

        View corner = window(BOTTOM_LEFT);
        touch(corner, MotionEvent.ACTION_DOWN, 10);
        Thread.sleep(GestureAccessibilityService.longPressDelay + 50); // the hold is timed by the wall clock
        touch(corner, MotionEvent.ACTION_MOVE, 210);
        touch(corner, MotionEvent.ACTION_UP, 210);
        // The hold past longPressDelay followed by a 200 pixel move right is what makes this the
        // "swipe right & wait" gesture.
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());

        // Shortcut: Android's picker of shortcut makers, then the maker's own result
        Intent site = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"));
        click(screen, R.id.linear_singletap);
        choose(4);
        pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The first result names the shortcut maker, and the screen then starts that maker for a
        // result of its own.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setComponent(notes));
        Intent maker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(notes, maker.getComponent());
        // The maker's answer supplies the shortcut name shown in the label and the intent launched
        // later.
        shadowOf(screen).receiveResult(maker, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Site").putExtra(Intent.EXTRA_SHORTCUT_INTENT, site));
        assertEquals(15, prefs.getInt(PREFIX_BOTTOM_LEFT + GESTURE_SINGLE_TAP, 0));
        assertEquals("(Shortcut) Site", text(screen, R.id.textview_singletap_text));
        // A zero offset counts as a single tap on the corner, which fires the saved shortcut
        // intent.
        TestHost.swipe(corner, 10, 10, 0, 0);
        assertEquals(site.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void controlCenterEdgeScreenAndImmersiveModeCanBePickedAndAreStarted() {
        BarBottomActivity screen = open(BarBottomActivity.class);
        click(screen, R.id.linear_singletap);
        // These kinds save right away with no second dialog, so the next row can be clicked at
        // once.
        choose(10); // Control Center
        click(screen, R.id.linear_swipeleft);
        choose(11); // Edge Screen (left)
        click(screen, R.id.linear_swiperight);
        choose(2); // Toggle Action
        choose(14); // Immersive Mode Toggle
        // Each pick saves a value unrelated to its row position (row 10 saves 47 here).
        assertEquals(47, prefs.getInt(PREFIX_BOTTOM + GESTURE_SINGLE_TAP, 0));
        assertEquals(60, prefs.getInt(PREFIX_BOTTOM + GESTURE_SWIPE_LEFT, 0));
        assertEquals(58, prefs.getInt(PREFIX_BOTTOM + GESTURE_SWIPE_RIGHT, 0));
        assertEquals("Control Center", text(screen, R.id.textview_singletap_text));
        assertEquals("Edge Screen(Left)", text(screen, R.id.textview_swipeleft_text));
        assertEquals("Immersive Mode Toggle", text(screen, R.id.textview_swiperight_text));

        View bar = window(BOTTOM);
        TestHost.swipe(bar, 300, 40, 0, 0);
        assertEquals(ControlCenterService.class.getName(), nextStartedService());
        TestHost.swipe(bar, 300, 40, -200, 0);
        assertEquals(EdgeScreenLeftService.class.getName(), nextStartedService());
        TestHost.swipe(bar, 300, 40, 200, 0);
        assertEquals(ImmersiveModeService.class.getName(), nextStartedService());
    }

    // PurchaseManager's answer (through the billing stand-in) sets `enabled`, which decides whether the Pro rows
    // (long press, "& Wait") open the action dialog or the in-app dialog, and whether the running bar keeps them.
    @Test
    public void proRowsAndProGesturesFollowThePurchaseAnswer() {
        BarBottomActivity screen = open(BarBottomActivity.class);
        // At start the Pro label shows and the lock is hidden, so the Pro rows are enabled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textview_pro).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.imageview_lock1).getVisibility());
        click(screen, R.id.linear_longpress);
        choose(1); // Normal Action
        choose(0); // Home
        assertEquals(1, prefs.getInt(PREFIX_BOTTOM + GESTURE_LONG_PRESS, 0));
        View bar = window(BOTTOM);
        touch(bar, MotionEvent.ACTION_DOWN, 100);
        // Runs the main looper's delayed work for one second so the held touch counts as a long
        // press before the release.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(bar, MotionEvent.ACTION_UP, 100);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME), shadowOf(service).getGlobalActionsPerformed());

        screen.setServiceEnabled(false); // PurchaseManager.updateUi(false): not licensed
        // The key defaults to true here, so this passes only if disabling wrote false.
        assertFalse(prefs.getBoolean(ADDITIONAL_GESTURE_KEY, true));
        // Disabling also resets the Pro row's label to "None".
        assertEquals("None", text(screen, R.id.textview_longpress_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview_lock1).getVisibility());
        touch(bar, MotionEvent.ACTION_DOWN, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        touch(bar, MotionEvent.ACTION_UP, 100);
        // The count stays at one, so the same long press no longer performs Home once the Pro
        // gestures are off.
        assertEquals(1, shadowOf(service).getGlobalActionsPerformed().size());
        click(screen, R.id.linear_swipeup_wait);
        Dialog inApp = ShadowDialog.getLatestDialog();
        // The in-app dialog is not an AlertDialog, which tells it apart from the action choice
        // dialogs.
        assertFalse(inApp instanceof AlertDialog);
        assertEquals(app.getString(R.string.inapp_title), ((TextView) inApp.findViewById(R.id.textview_dialog_title)).getText().toString());
    }
}
