/*
 * Opens each bar and corner settings screen under Robolectric, changes it through its views, and
 * checks both the saved preference and the overlay window of the running service. A seek bar is
 * moved by calling its listener, and a row by a click that idles the looper for a second. Colours
 * are entered by typing a hex value into the picker dialog. The overlay is found among the window
 * manager's views by its gravity, and for the dim window by its flags. Before each test the
 * service is bound through TestHost, so its overlays exist to be looked up, and it is unbound
 * after each test.
 */
package com.app.skillist.gesturebar.activity;

import static com.app.skillist.gesturebar.etc.AppConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.TestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

// A settings screen, opened as Android opens it, saves each setting and applies it at once to the
// overlay that the running GestureService / GestureAccessibilityService draws.
@RunWith(RobolectricTestRunner.class)
public class SettingsLiveTest {

    /**
     * Each overlay is told apart by its anchor: bottom bar, left and right side bars, the top bar
     * that the brightness tests use, and two corners.
     */
    static final int BOTTOM = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    static final int LEFT = Gravity.START | Gravity.CENTER_VERTICAL;
    static final int RIGHT = Gravity.END | Gravity.CENTER_VERTICAL;
    static final int TOP = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    static final int BOTTOM_LEFT = Gravity.START | Gravity.BOTTOM;
    static final int TOP_RIGHT = Gravity.TOP | Gravity.END;

    /**
     * window() matches the dim window only when all of these flag bits are set.
     */
    static final int DIM = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    final TestHost host = new TestHost();
    /**
     * Read once per test; percentage settings are checked against them, for example width 80
     * meaning screenWidth * 80 / 100.
     */
    int screenWidth, screenHeight;

    @Before
    public void bind() {
        host.bind();
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        screenHeight = app.getResources().getDisplayMetrics().heightPixels;
    }

    @After
    public void unbind() {
        host.unbind();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // No controller is kept, so screens opened this way cannot be paused or resumed later.
        return Robolectric.buildActivity(screen).setup().get();
    }

    // The overlay window with that gravity, or null.
    static View window(int gravity) {
        // A mask of 0 accepts any flags, since flags & 0 is always 0.
        return window(gravity, 0);
    }

    // ... and with those flags
    static View window(int gravity, int flags) {
        // Returns the first matching view in the order the windows were added, or null; tests use
        // null to confirm that turning a bar off removed its window.
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View view : windows.getViews()) {
            // (flags & mask) == mask holds only when every bit of the mask is set in the window's
            // flags.
            if (params(view).gravity == gravity && (params(view).flags & flags) == flags) {
                return view;
            }
        }
        return null;
    }

    static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a bar turned on is added after 400 ms
    }

    // A drag on a seek bar: start, progress, stop, as SeekBar reports it to its listener.
    static void drag(Activity screen, int id, int progress) {
        // The listener is taken from the bar and called directly, so no touch geometry is
        // involved.
        SeekBar bar = screen.findViewById(id);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // With a listener attached, setProgress also reports onProgressChanged, marked as not
        // coming from the user.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    // Opens the colour picker from that view, types the colour and presses its select button.
    static void pickColour(Activity screen, int id, int colour) {
        click(screen, id);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText hex = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hex.requestFocus();
        // %08X writes all eight hex digits including alpha, for example 0x80FF0000 becomes
        // "80FF0000", so translucent colours survive.
        hex.setText(String.format("%08X", colour));
        confirm(picker);
    }

    static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(); // the dialog hands the click on through its handler
    }

    static GradientDrawable background(View view) {
        // Fails the cast if the overlay's background is not a GradientDrawable.
        return (GradientDrawable) view.getBackground();
    }

    @Test
    public void bottomBarSettingsAreSavedAndAppliedToTheRunningBar() {
        BarBottomActivity screen = open(BarBottomActivity.class);

        drag(screen, R.id.seekbar_bar_height, 30);
        drag(screen, R.id.seekbar_bar_width, 80);
        drag(screen, R.id.seekbar_bar_y, 20);
        drag(screen, R.id.seekbar_bar_x, 70);
        drag(screen, R.id.seekbar_border_size, 7);
        View bar = window(BOTTOM);
        assertEquals(30, prefs.getInt(BOTTOM_HEIGHT_KEY, 0));
        assertEquals(30, params(bar).height);
        assertEquals(80, prefs.getInt(BOTTOM_WIDTH_KEY, 0));
        // Width is a percentage of the screen width, while height is in raw pixels.
        assertEquals(screenWidth * 80 / 100, params(bar).width);
        assertEquals(20, prefs.getInt(BOTTOM_POSITION_Y_KEY, 0));
        assertEquals(20, params(bar).y);
        assertEquals(70, prefs.getInt(BOTTOM_POSITION_X_KEY, 0));
        // X progress is centred on 50: 70 gives (70 - 50) % of the screen width, that is
        // screenWidth * 20 / 100.
        assertEquals(screenWidth * 20 / 100, params(bar).x);
        assertEquals(7, prefs.getInt(BOTTOM_BORDER_SIZE_KEY, 0));
        assertEquals(7, shadowOf(background(bar)).getStrokeWidth());

        click(screen, R.id.linear_keyboard);
        assertFalse(prefs.getBoolean(BOTTOM_KEYBOARD_HIDE_KEY, true));
        // Turning keyboard hiding off clears FLAG_ALT_FOCUSABLE_IM on the live window.
        assertEquals(0, params(window(BOTTOM)).flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        click(screen, R.id.linear_service);
        assertFalse(prefs.getBoolean(BOTTOM_START_KEY, true));
        // Turning the bar off removes its window, and turning it on again adds a new one with the
        // saved height of 30.
        assertNull(window(BOTTOM));
        click(screen, R.id.linear_service);
        assertEquals(30, params(window(BOTTOM)).height);
    }

    @Test
    public void sideBarsAreTurnedOnSizedAndMovedLive() {
        // The controller is kept so the screen can be paused and resumed further down.
        ActivityController<BarLeftActivity> leftScreen = Robolectric.buildActivity(BarLeftActivity.class).setup();
        BarLeftActivity left = leftScreen.get();
        click(left, R.id.linear_service);
        assertTrue(prefs.getBoolean(LEFT_START_KEY, false));
        drag(left, R.id.seekbar_bar_height, 40);
        drag(left, R.id.seekbar_bar_width, 29); // a side bar's width is shown as progress width - 1
        drag(left, R.id.seekbar_bar_y, 60);
        drag(left, R.id.seekbar_bar_x, 5);
        View bar = window(LEFT);
        assertEquals(40, prefs.getInt(LEFT_HEIGHT_KEY, 0));
        // A side bar's height is a percentage of screen height, and its width is in raw pixels.
        assertEquals(screenHeight * 40 / 100, params(bar).height);
        assertEquals(30, prefs.getInt(LEFT_WIDTH_KEY, 0));
        assertEquals(30, params(bar).width);
        assertEquals(60, prefs.getInt(LEFT_POSITION_Y_KEY, 0));
        // Y is centred on 50 here: 60 gives (60 - 50) % of screen height.
        assertEquals(screenHeight * 10 / 100, params(bar).y);
        assertEquals(5, prefs.getInt(LEFT_POSITION_X_KEY, 0));
        // A side bar's x is used as raw pixels, unlike the bottom bar's.
        assertEquals(5, params(bar).x);
        leftScreen.pause().resume(); // the screen sets its seek bars again, its listener attached
        assertEquals(30, params(bar).width);
        assertEquals("30", ((TextView) left.findViewById(R.id.textview_width_level)).getText().toString());

        BarRightActivity right = open(BarRightActivity.class);
        click(right, R.id.linear_service);
        drag(right, R.id.seekbar_bar_height, 70);
        drag(right, R.id.seekbar_bar_width, 9);
        // Progress 9 gives a width of 10, one more than the progress, as on the left bar.
        assertEquals(10, params(window(RIGHT)).width);
        assertEquals(70, prefs.getInt(RIGHT_HEIGHT_KEY, 0));
        assertEquals(screenHeight * 70 / 100, params(window(RIGHT)).height);
        // Resizing the right bar leaves the left bar's window untouched.
        assertEquals(screenHeight * 40 / 100, params(window(LEFT)).height);
        click(right, R.id.linear_service);
        assertNull(window(RIGHT));
        // Turning the right bar off removes only its own window.
        assertNotNull(window(LEFT));
    }

    @Test
    public void brightnessBarSettingsAndBrightnessDragAreAppliedLive() throws Exception {
        BarBrightnessActivity screen = open(BarBrightnessActivity.class);
        click(screen, R.id.linear_service);
        assertTrue(prefs.getBoolean(BRIGHTNESS_START_KEY, false));
        drag(screen, R.id.seekbar_bar_height, 25);
        drag(screen, R.id.seekbar_bar_width, 60);
        drag(screen, R.id.seekbar_bar_y, 10);
        drag(screen, R.id.seekbar_bar_x, 40);
        View bar = window(TOP);
        assertEquals(25, prefs.getInt(BRIGHTNESS_HEIGHT_KEY, 0));
        assertEquals(25, params(bar).height);
        assertEquals(60, prefs.getInt(BRIGHTNESS_WIDTH_KEY, 0));
        assertEquals(screenWidth * 60 / 100, params(bar).width);
        assertEquals(10, prefs.getInt(BRIGHTNESS_POSITION_Y_KEY, 0));
        assertEquals(10, params(bar).y);
        assertEquals(40, prefs.getInt(BRIGHTNESS_POSITION_X_KEY, 0));
        // X progress 40 gives (40 - 50) %, a negative offset of 10 % of screen width.
        assertEquals(-screenWidth * 10 / 100, params(bar).x);

        // a drag along the bar by half its width raises the brightness by half the range
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        TestHost.swipe(bar, 100, 5, params(bar).width / 2f, 0);
        // The drag raised the stored system brightness from 100 to 227.
        assertEquals(227, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        click(screen, R.id.linear_brightness);
        assertFalse(prefs.getBoolean(BRIGHTNESS_GESTURE_KEY, true));
        // With the gesture off, the same drag in the other direction leaves the brightness
        // unchanged.
        TestHost.swipe(bar, 100, 5, -params(bar).width / 2f, 0);
        assertEquals(227, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        click(screen, R.id.linear_service);
        assertFalse(prefs.getBoolean(BRIGHTNESS_START_KEY, true));
        assertNull(window(TOP));
    }

    @Test
    public void softwareLevelSwitchIsSavedAndDimsBelowTheLowestBrightness() {
        BarBrightnessActivity screen = open(BarBrightnessActivity.class);
        click(screen, R.id.linear_service);
        View bar = window(TOP);

        click(screen, R.id.linear_software_level);
        // The first click only opens a warning dialog, and nothing is saved until it is confirmed.
        assertFalse(screen.softwareLevelSwitch.isChecked()); // only after the warning is confirmed
        confirm((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(screen.softwareLevelSwitch.isChecked());
        assertTrue(prefs.getBoolean(BRIGHTNESS_SOFTWARE_LEVEL_KEY, false));
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        // A leftward drag across the whole width drops the brightness to 0 and, with software
        // level on, adds a dim window over the screen.
        TestHost.swipe(bar, 500, 5, -params(bar).width, 0);
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertNotNull(window(Gravity.NO_GRAVITY, DIM));

        click(screen, R.id.linear_software_level);
        // Turning it off removes the dim window at once, with no confirmation.
        assertNull(window(Gravity.NO_GRAVITY, DIM));
        assertFalse(prefs.getBoolean(BRIGHTNESS_SOFTWARE_LEVEL_KEY, true));
    }

    @Test
    public void cornersAreTurnedOnSizedRoundedAndBorderedLive() {
        CornerBottomLeftActivity bottomLeft = open(CornerBottomLeftActivity.class);
        click(bottomLeft, R.id.linear_service);
        assertTrue(prefs.getBoolean(CORNER_BOTTOM_LEFT_START_KEY, false));
        drag(bottomLeft, R.id.seekbar_corner_size, 100);
        drag(bottomLeft, R.id.seekbar_border_size, 6);
        View corner = window(BOTTOM_LEFT);
        assertEquals(100, prefs.getInt(CORNER_BOTTOM_LEFT_SIZE_KEY, 0));
        // Corner size is in raw pixels.
        assertEquals(100, params(corner).width);
        assertEquals(6, prefs.getInt(CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY, 0));
        assertEquals(6, shadowOf(background(corner)).getStrokeWidth());
        // Until rounding is on, the plain background has no colour filter.
        assertNull(corner.getBackground().getColorFilter());
        click(bottomLeft, R.id.linear_round_corner);
        assertTrue(prefs.getBoolean(CORNER_BOTTOM_LEFT_ROUND_KEY, false));
        assertNotNull(corner.getBackground().getColorFilter()); // the round-corner art, tinted
        // Rounding hides the border row.
        assertNotEquals(View.VISIBLE, bottomLeft.findViewById(R.id.linear_border).getVisibility());
        click(bottomLeft, R.id.linear_service);
        assertNull(window(BOTTOM_LEFT));

        CornerTopRightActivity topRight = open(CornerTopRightActivity.class);
        click(topRight, R.id.linear_service);
        assertTrue(prefs.getBoolean(CORNER_TOP_RIGHT_START_KEY, false));
        drag(topRight, R.id.seekbar_corner_size, 90);
        corner = window(TOP_RIGHT);
        assertEquals(90, prefs.getInt(CORNER_TOP_RIGHT_SIZE_KEY, 0));
        assertEquals(90, params(corner).width);
        click(topRight, R.id.linear_round_corner);
        assertTrue(prefs.getBoolean(CORNER_TOP_RIGHT_ROUND_KEY, false));
        assertNotNull(corner.getBackground().getColorFilter());
        click(topRight, R.id.linear_service);
        assertNull(window(TOP_RIGHT));
    }

    // The colour picker answers onColorSelected(dialogId, colour): id 0 is the fill, id 1 the border.
    @Test
    public void colourPickerSavesFillOrBorderByDialogIdAndRepaints() {
        BarBottomActivity bottom = open(BarBottomActivity.class);
        // The old-colour panel opens the picker for the fill colour, and the border row opens it
        // for the border.
        pickColour(bottom, R.id.cpv_color_panel_old, 0x80FF0000);
        pickColour(bottom, R.id.linear_border_color, 0xFF00FF00);
        assertEquals(0x80FF0000, prefs.getInt(BOTTOM_COLOR_KEY, 0));
        assertEquals(0xFF00FF00, prefs.getInt(BOTTOM_BORDER_COLOR_KEY, 0));
        assertEquals(0x80FF0000, shadowOf(background(window(BOTTOM))).getLastSetColor());
        assertEquals(0xFF00FF00, shadowOf(background(window(BOTTOM))).getStrokeColor());

        CornerTopRightActivity corner = open(CornerTopRightActivity.class);
        // The corner is turned on first, because its window only exists while it is on.
        click(corner, R.id.linear_service);
        pickColour(corner, R.id.panel_border_color, 0xFF0000FF);
        assertEquals(0xFF0000FF, prefs.getInt(CORNER_TOP_RIGHT_BORDER_COLOR_KEY, 0));
        // Picking a border colour leaves the fill at its default.
        assertEquals(DEFAULT_COLOR_WHITE, prefs.getInt(CORNER_TOP_RIGHT_COLOR_KEY, DEFAULT_COLOR_WHITE));
        assertEquals(0xFF0000FF, shadowOf(background(window(TOP_RIGHT))).getStrokeColor());
    }
}
