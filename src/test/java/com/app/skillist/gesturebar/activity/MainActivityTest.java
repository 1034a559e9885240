/*
 * Drives MainActivity through Robolectric the way a user would: it seeds the shared preferences,
 * starts the activity, clicks rows and switches, and answers dialogs. It then checks saved
 * preferences, started intents, toasts, and the overlay and settings of a
 * GestureAccessibilityService bound through TestHost. start() sets the shared fields controller
 * and main, so every helper that reads views must run after it. Each interaction idles the main
 * looper before asserting, so dialogs, toasts and other posted work have already run. setUp grants
 * overlay permission, stores the current version and makes AsyncTasks run inline, and tearDown
 * unbinds the host after every test.
 */
package com.app.skillist.gesturebar.activity;

import static android.content.DialogInterface.*;
import static com.app.skillist.gesturebar.etc.AppConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.*;
import android.graphics.drawable.ColorDrawable;
import android.os.*;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.*;
import android.view.accessibility.AccessibilityEvent;
import android.widget.*;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.ActionItem;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.TestHost;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;

// MainActivity started from its launcher intent.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity reads the same preference file, so values committed here before start() act as
     * the user's saved settings.
     */
    SharedPreferences prefs = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    TestHost host = new TestHost();
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() {
        // With the permission granted, start() opens the main screen without the
        // overlay-permission dialog; withoutOverlayPermissionAsksForItOrCloses turns it off to
        // reach that dialog.
        ShadowSettings.setCanDrawOverlays(true);
        // The stored version matches what the activity itself writes (olderVersionIsMigrated
        // expects 86 after migrating), so no update dialog or migration runs; that test overwrites
        // these with older values.
        prefs.edit().putString(VERSION_KEY, "4.2.0").putInt(VERSION_CODE_KEY, 86).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // backup, restore and the app list run at once
    }

    @After
    public void tearDown() {
        host.unbind();
    }

    /**
     * setup() runs the activity through create, start and resume, so views are laid out and
     * onResume has read the service state. Calling start() again replaces both controller and main
     * with a fresh activity.
     */
    void start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main = controller.get();
    }

    /**
     * Runs every task already queued on the paused main looper, such as posted dialog shows and
     * listener callbacks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Idles first so a dialog shown by posted work is counted. If nothing new was shown, this
     * returns the previous dialog, so a test should only call it after an action that opens one.
     */
    static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fails with every collected text as the message, so a failing run shows what the dialog did
     * contain. Each id is a string resource matched as a substring, so title and message can be
     * checked together in one call.
     */
    void assertDialogShows(int... ids) { // title, message or custom view of the latest dialog
        StringBuilder shown = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), shown);
        for (int id : ids) assertTrue(shown.toString(), shown.toString().contains(app.getString(id)));
    }

    /**
     * Depth-first walk over the view tree: any TextView, Buttons included, adds its text and a
     * newline. The loop condition stops at views that are not ViewGroups, so leaf views end the
     * recursion.
     */
    static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void clickPopup(int buttonId) { // the app's own dialog_popup dialogs
        // findViewById returns null when the latest dialog has no such button, and the click then
        // throws, so this works only on the popups that contain these ids.
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    static void press(Dialog dialog, int button) { // AlertDialog buttons
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }

    Intent nextActivity() {
        // Each call removes the intent it returns, and returns null once none are left, which lets
        // serviceSwitch... assert that declining started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    boolean checked(int id) {
        return ((Switch) main.findViewById(id)).isChecked();
    }

    String shown(int seekBarId, int textId) { // "progress/text"
        // For example, progress 7 with the label "7" gives "7/7", so one assertion checks that the
        // bar and its label agree.
        return ((SeekBar) main.findViewById(seekBarId)).getProgress() + "/" + ((TextView) main.findViewById(textId)).getText();
    }

    @Test
    public void mainScreenShowsSavedValues() {
        // Wait-time level 10 should come back as progress 10 with label 4, and vibration 7 as
        // "7/7"; the keys not set here show their defaults.
        prefs.edit().putBoolean(FULL_SCREEN_HIDE_KEY, false).putBoolean(ACTION_TOAST_KEY, true)
                .putInt(VIBRATION_LEVEL_KEY, 7).putInt(WAIT_TIME_LEVEL_KEY, 10).commit();
        start();
        assertFalse(checked(R.id.switch_service));
        assertFalse(checked(R.id.switch_fullscreen_hide));
        assertTrue(checked(R.id.switch_touch_priority)); // default
        assertTrue(checked(R.id.switch_toast));
        assertEquals("7/7", shown(R.id.seekbar_vibration, R.id.textview_vibration_level));
        assertEquals("10/4", shown(R.id.seekbar_wait_time, R.id.textview_wait_time_level)); // shown as level - 6
        assertNull(ShadowDialog.getLatestDialog()); // same version: no update dialog
    }

    @Test
    public void withoutOverlayPermissionAsksForItOrCloses() {
        ShadowSettings.setCanDrawOverlays(false);
        start();
        // Without the permission, the launch opens this popup instead of leaving the user on the
        // main screen.
        assertDialogShows(R.string.permission_overlay);
        clickPopup(R.id.button_positive);
        Intent intent = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        // The settings intent names this package as a package: URI, so the system page opens for
        // this app.
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
        // A second activity is needed for the negative path, because the first one has already
        // handled its popup.
        start();
        clickPopup(R.id.button_negative);
        assertTrue(main.isFinishing());
    }

    @Test
    public void faqAndLongPressedRowsOpenTheirDialogs() {
        start();
        click(R.id.linear_samsungpay);
        assertDialogShows(R.string.q_samsungpay, R.string.a_samsungpay);
        click(R.id.linear_round_corner); // a custom layout
        assertDialogShows(R.string.q_round_corner, R.string.a_round_corner);
        // A long click on this row opens the explanation dialog, unlike the FAQ rows above, which
        // use a normal click.
        main.findViewById(R.id.linear_vibrate).performLongClick();
        assertDialogShows(R.string.gesture_bar_vibration, R.string.gesture_bar_vibration_message);
    }

    @Test
    public void shareReviewAndLinksSendTheirIntents() {
        // The store page that both the share text and the review button are expected to use.
        String store = "https://play.google.com/store/apps/details?id=com.app.skillist.gesturebar";
        start();
        click(R.id.linear_share);
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT); // in a chooser
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(store, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.linear_review);
        // The review prompt is an AlertDialog, so its button is pressed through getButton rather
        // than by view id.
        press(dialog(), BUTTON_POSITIVE);
        assertEquals(store, nextActivity().getDataString());
        assertEquals(20, prefs.getInt(OPEN_COUNT_KEY, 0)); // no more review prompts

        // The video row opens a web address as an intent's data.
        click(R.id.linear_gesturebarvideo);
        assertEquals("https://youtu.be/rXRMD8VZ--s?t=3s", nextActivity().getDataString());
    }

    @Test
    public void serviceSwitchAsksThenOpensAccessibilitySettingsAndShowsWhetherServiceRuns() {
        start();
        click(R.id.switch_service); // off -> on
        assertDialogShows(R.string.accessibility_on);
        clickPopup(R.id.button_negative);
        // Declining leaves the switch as it was and, as the next line checks, starts no activity.
        assertFalse(checked(R.id.switch_service));
        assertNull(nextActivity());
        click(R.id.linear_service); // the row toggles the switch too
        clickPopup(R.id.button_positive);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());

        controller.pause(); // the user turns the service on and comes back
        host.bind();
        controller.resume();
        // Only the resume after binding shows the switch as on; the click itself never checks it.
        assertTrue(checked(R.id.switch_service));
        click(R.id.switch_service); // on -> off
        assertDialogShows(R.string.accessibility_off);
        clickPopup(R.id.button_negative);
        // Declining to turn the service off keeps the switch on, mirroring the negative answer
        // when turning it on.
        assertTrue(checked(R.id.switch_service));

        controller.pause();
        host.unbind();
        controller.resume();
        // After the unbind, resume reads the service state again and the switch follows it back to
        // off.
        assertFalse(checked(R.id.switch_service));
    }

    View bottomBar() { // GestureService's overlay window at the bottom
        // Reads the views that the running service added through the window manager. The first one
        // anchored bottom-centre is returned, and the test fails with an AssertionError when there
        // is none.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).gravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) return view;
        }
        throw new AssertionError("no bottom bar");
    }

    void installApp(String packageName, String label) {
        // Registers the package with a label and icon, plus a launcher activity that a query for
        // ACTION_MAIN with CATEGORY_LAUNCHER and this package resolves, so the package looks like
        // an installed app with a launcher entry.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    static void foreground(GestureAccessibilityService service, String packageName) {
        // Hands a window-state-changed event straight to the service, as if this package's window
        // had come to the front.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void disabledAppsHideTheChosenBars() {
        installApp("com.example.game", "Game");
        // The saved list is comma-separated with a trailing comma. Neither saved package is
        // installed, and after saving only the checked app remains, so entries missing from the
        // list are dropped.
        prefs.edit().putString(DISABLE_APPLICATION_KEY, "com.example.gamepro,com.example.maps,").commit();
        GestureAccessibilityService service = host.bind();
        start();
        click(R.id.linear_disable);
        AlertDialog list = (AlertDialog) dialog();
        ListAdapter apps = list.getListView().getAdapter();
        // Searches the adapter rows for the label given in installApp. If it is missing, getItem
        // runs past the end and the test errors out.
        int row = 0;
        while (!"Game".equals(((ActionItem) apps.getItem(row)).getName())) row++;
        assertFalse(((ActionItem) apps.getItem(row)).isChecked()); // a saved name that it only begins
        // The row's own view is built and clicked, because the check state is toggled by the row
        // layout and not by the ListView.
        apps.getView(row, null, list.getListView()).findViewById(R.id.linear_item).performClick();
        press(list, BUTTON_POSITIVE);
        assertEquals("com.example.game,", prefs.getString(DISABLE_APPLICATION_KEY, ""));

        foreground(service, "com.example.game");
        // While a disabled app is in front, the bottom bar is GONE; it shows again as soon as
        // another package comes forward.
        assertEquals(View.GONE, bottomBar().getVisibility());
        foreground(service, "com.android.launcher");
        assertEquals(View.VISIBLE, bottomBar().getVisibility());

        click(R.id.linear_disable); // the area dialog: keep the bottom bar in that app
        // The neutral button of the app list opens the second dialog, which picks which bars a
        // disabled app hides.
        press(dialog(), BUTTON_NEUTRAL);
        Dialog area = dialog();
        area.findViewById(R.id.linear_bottom_bar).performClick();
        press(area, BUTTON_POSITIVE);
        // Tapping the bottom-bar row clears only its flag; the brightness-bar flag stays saved as
        // true.
        assertFalse(prefs.getBoolean(DISABLE_BOTTOM_BAR_KEY, true));
        assertTrue(prefs.getBoolean(DISABLE_BRIGHTNESS_BAR_KEY, false));
        foreground(service, "com.example.game");
        // With the bottom bar no longer chosen, it stays visible even over the disabled app.
        assertEquals(View.VISIBLE, bottomBar().getVisibility());
    }

    void drag(int id, int progress) { // the user drags a seek bar's thumb to that progress
        // Maps the progress to a touch x inside the track. For example, with padding 10 on both
        // sides, width 520 and max 10, span is 500 and progress 10 gives x = 510.
        SeekBar bar = (SeekBar) main.findViewById(id);
        int left = bar.getPaddingLeft(), span = bar.getWidth() - left - bar.getPaddingRight();
        float x = left + span * progress / (float) bar.getMax(), y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down lands 60 px nearer the middle than the target, so the move really changes the
        // thumb position and the listener sees a drag rather than a single tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x < span / 2f ? x + 60 : x - 60, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Checks that the touch path reached the requested progress, so a wrong x mapping fails
        // here and not in a later assertion.
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void switchesAndSeekBarsApplyToRunningService() {
        GestureAccessibilityService service = host.bind();
        start();
        click(R.id.switch_fullscreen_hide); // default on -> off
        assertFalse(prefs.getBoolean(FULL_SCREEN_HIDE_KEY, true));
        // The running service reads this static flag, so the switch changes the bound service
        // without a restart.
        assertFalse(GestureAccessibilityService.fullScreenHide);

        service.performAction(18, null, "Bottom Single Tap"); // sync toggle: toasts only while the switch is on
        // With the toast switch at its default, the action runs silently.
        assertNull(ShadowToast.getTextOfLatestToast());
        click(R.id.switch_toast);
        assertTrue(prefs.getBoolean(ACTION_TOAST_KEY, false));
        service.performAction(18, null, "Bottom Single Tap");
        assertEquals("Sync Toggle", String.valueOf(ShadowToast.getTextOfLatestToast()).split(":")[0]);

        drag(R.id.seekbar_wait_time, 10);
        // Level 10 is saved as is and shown as "10/4", and the service's static swipeDelay becomes
        // 700 at once.
        assertEquals(10, prefs.getInt(WAIT_TIME_LEVEL_KEY, 0));
        assertEquals("10/4", shown(R.id.seekbar_wait_time, R.id.textview_wait_time_level));
        assertEquals(700, GestureAccessibilityService.swipeDelay);

        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        drag(R.id.seekbar_vibration, 3); // the preview vibrates 15 ms
        assertEquals(15, vibrator.getMilliseconds());
        drag(R.id.seekbar_vibration, 0);
        // Level 0 is saved as 0 and not replaced by the default of 4.
        assertEquals(0, prefs.getInt(VIBRATION_LEVEL_KEY, 4));
        service.performAction(18, null, "Bottom Single Tap"); // the service no longer vibrates (it would 20 ms)
        // The vibrator still reports the 15 ms of the preview, so the action did not start a new
        // vibration.
        assertEquals(15, vibrator.getMilliseconds());

        click(R.id.switch_touch_priority); // default on -> off
        // Turning it off saves false and then explains, in a dialog, what that changes.
        assertFalse(prefs.getBoolean(TOUCH_PRIORITY_MODE_KEY, true));
        assertDialogShows(R.string.gesture_bar_reduce_gesture_recognition_message);
        click(R.id.switch_touch_priority); // on, then "top priority"
        assertTrue(prefs.getBoolean(TOUCH_PRIORITY_MODE_KEY, false));
        // Choosing the negative button stores the top-priority flag as well as turning the mode
        // back on.
        press(dialog(), BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean(TOUCH_TOP_PRIORITY_MODE_KEY, false));
    }

    static File backupFile() { // Download exists on a device
        // Creates Download under the external storage root before the activity writes; mkdirs
        // simply returns false when it already exists.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        return new File(download, BACKUP_FILE_NAME);
    }

    @Test
    public void backupWritesJsonWithoutProFlagAndRestoreReadsItBack() throws Exception {
        // With both permissions granted, the storage row opens the backup/restore popup directly;
        // storageRowAsks... covers the case without them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs.edit().putInt(VIBRATION_LEVEL_KEY, 9).putString(DISABLE_APPLICATION_KEY, "com.example.game,")
                .putBoolean(ADDITIONAL_GESTURE_KEY, true).commit();
        File file = backupFile();
        start();
        click(R.id.linear_storage);
        clickPopup(R.id.button_negative); // backup
        // The backup is one JSON object whose keys are the preference keys.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals(9, json.getInt(VIBRATION_LEVEL_KEY));
        assertEquals("com.example.game,", json.getString(DISABLE_APPLICATION_KEY));
        // This preference is left out of the backup even though it is set to true above.
        assertFalse(json.has(ADDITIONAL_GESTURE_KEY));
        assertEquals(app.getString(R.string.storage_backup_success), ShadowToast.getTextOfLatestToast());

        // Both the changed level and the extra key "later" must disappear on restore, which proves
        // the restore replaces the preferences instead of merging into them.
        prefs.edit().putInt(VIBRATION_LEVEL_KEY, 1).putString("later", "x").commit();
        click(R.id.linear_storage);
        clickPopup(R.id.button_positive); // restore
        assertEquals(9, prefs.getInt(VIBRATION_LEVEL_KEY, 0));
        assertEquals("com.example.game,", prefs.getString(DISABLE_APPLICATION_KEY, ""));
        assertFalse(prefs.contains("later"));
        // The seek bar and its label update without restarting the activity.
        assertEquals("9/9", shown(R.id.seekbar_vibration, R.id.textview_vibration_level)); // shown at once
        assertDialogShows(R.string.storage_restore_permission_info);
    }

    @Test
    public void storageRowAsksPermissionAndRejectsMissingOrBrokenFiles() throws Exception {
        start();
        click(R.id.linear_storage); // no permission yet
        assertDialogShows(R.string.permission_storage);
        clickPopup(R.id.button_positive);
        // The popup asks for permission with request code 10. Robolectric does not answer such a
        // request, so the result is delivered by hand on the next lines with that same code.
        assertEquals(10, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once read permission is granted, the backup/restore popup opens right away.
        assertDialogShows(R.string.storage_message);

        File file = backupFile();
        // Without a file, restore only shows a toast.
        file.delete();
        clickPopup(R.id.button_positive); // restore
        assertEquals(app.getString(R.string.storage_file_no), ShadowToast.getTextOfLatestToast());

        // A file that is not JSON is reported as damaged, and the check below shows the
        // preferences are left untouched.
        Files.write(file.toPath(), "not json".getBytes("UTF-8"));
        prefs.edit().putInt(VIBRATION_LEVEL_KEY, 5).commit();
        click(R.id.linear_storage);
        clickPopup(R.id.button_positive);
        assertEquals(app.getString(R.string.storage_file_cracked), ShadowToast.getTextOfLatestToast());
        assertEquals(5, prefs.getInt(VIBRATION_LEVEL_KEY, 0)); // nothing cleared

        controller.pause(); // while the service runs, restoring asks to turn it off first
        host.bind();
        controller.resume();
        click(R.id.linear_storage);
        clickPopup(R.id.button_positive);
        // With the service running, the restore button opens this popup instead of restoring, and
        // its positive button goes to the accessibility settings.
        assertDialogShows(R.string.accessibility_off_for_back);
        clickPopup(R.id.button_positive);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());
    }

    @Test
    public void olderVersionIsMigrated() {
        // Version code 20 is older than both the current 86 and the threshold in the existing
        // comment below, so the stored flag is converted and the vibration level doubled.
        prefs.edit().putString(VERSION_KEY, "3.0").putInt(VERSION_CODE_KEY, 20)
                .putBoolean(AUTO_BRIGHTNESS_KEY, true).putInt(VIBRATION_LEVEL_KEY, 3).commit();
        start();
        assertEquals(37, prefs.getInt(PREFIX_TOP + GESTURE_SINGLE_TAP, 0)); // auto brightness on the top bar's tap
        assertFalse(prefs.contains(AUTO_BRIGHTNESS_KEY));
        assertEquals(6, prefs.getInt(VIBRATION_LEVEL_KEY, 0)); // the old scale was half
        assertEquals("6/6", shown(R.id.seekbar_vibration, R.id.textview_vibration_level));
        // After migrating, the current version code is stored so the migration does not run again,
        // and the update dialog is shown.
        assertEquals(86, prefs.getInt(VERSION_CODE_KEY, 0));
        assertDialogShows(R.string.update_info);

        // The clear removes the stored version name too, and code 40 is old enough to migrate but
        // past the flag conversion.
        prefs.edit().clear().putInt(VERSION_CODE_KEY, 40).putBoolean(AUTO_BRIGHTNESS_KEY, true).commit();
        start(); // from 36 on the flag is no longer converted
        assertFalse(prefs.contains(PREFIX_TOP + GESTURE_SINGLE_TAP));
        // The old flag is kept unchanged rather than removed.
        assertTrue(prefs.getBoolean(AUTO_BRIGHTNESS_KEY, false));
    }
}
