package com.app.skillist.gesturebar.service;

import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_HOME;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_NOTIFICATIONS;
import static android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_RECENTS;
import static com.app.skillist.gesturebar.etc.AppConstants.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.SeekBar;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.MainActivity;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.app.skillist.gesturebar.receiver.UpdatedReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

// GestureAccessibilityService bound as Android binds it, touches
// dispatched to the overlays that it and GestureService add, the services its actions start, the tile, the receivers.
@RunWith(RobolectricTestRunner.class)
public class GestureAccessibilityServiceTest {

    final TestHost host = new TestHost();
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);

    @After
    public void tearDown() {
        host.unbind();
    }

    // Saves settings as the settings screens do: key, value, key, value...
    void put(Object... keyValues) {
        SharedPreferences.Editor editor = app.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Integer) editor.putInt((String) keyValues[i], (Integer) value);
            else if (value instanceof Boolean) editor.putBoolean((String) keyValues[i], (Boolean) value);
            else editor.putString((String) keyValues[i], (String) value);
        }
        // commit writes before returning, so the service sees the values when it is bound next.
        editor.commit();
    }

    int system(String name) {
        // -1 when the setting is absent, so an unset value is not read as 0.
        return Settings.System.getInt(app.getContentResolver(), name, -1);
    }

    void setSystem(String name, int value) {
        Settings.System.putInt(app.getContentResolver(), name, value);
    }

    List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    static List<Integer> globalActions(GestureAccessibilityService service) {
        return shadowOf(service).getGlobalActionsPerformed();
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static void swipeUp() {
        TestHost.swipe(GestureService.bottomBarView, 100, 40, 0, -200);
    }

    static void tap(View view) {
        TestHost.swipe(view, 20, 20, 0, 0);
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at (20, 20). Any hold between them comes from the looper or a real
        // sleep.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, 20, 0));
    }

    static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        // Runs the main looper for swipeDelay, so the service's posted long-press callback fires
        // before the release.
        idle(GestureAccessibilityService.swipeDelay);
        touch(view, MotionEvent.ACTION_UP);
    }

    // A press held past the "& Wait" time (measured with System.currentTimeMillis), then moved and released.
    static void holdSwipe(View view, float dx, float dy) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN);
        // A real sleep, since idling the looper does not move System.currentTimeMillis. The extra
        // 50 ms keeps clear of the boundary.
        Thread.sleep(GestureAccessibilityService.longPressDelay + 50);
        long now = SystemClock.uptimeMillis();
        // Move and release share one time and point, so the gesture ends at the offset.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20 + dx, 20 + dy, 0));
    }

    // Bound, it starts GestureService, draws the bars and corners whose settings are on, as configured, and the
    // Pro state that PurchaseManager answers lets the Pro gestures run; unbound, all of it goes.
    @Test
    public void bindDrawsConfiguredOverlaysAndAppliesProState() {
        // Bottom bar 90 px high, top bar and top-left corner on, and the bottom bar's long press
        // set to 6, which opens the shade.
        put(BOTTOM_HEIGHT_KEY, 90, BRIGHTNESS_START_KEY, true, CORNER_TOP_LEFT_START_KEY, true,
                PREFIX_BOTTOM + GESTURE_LONG_PRESS, 6);
        // Cleared first, so the check below shows that binding sets it.
        GestureAccessibilityService.enabled = false;
        GestureAccessibilityService service = host.bind();

        assertTrue(GestureAccessibilityService.context == service && GestureService.instance != null);
        assertTrue(GestureAccessibilityService.enabled);
        assertTrue(windows().containsAll(Arrays.asList(GestureService.bottomBarView, service.topBarView, service.topLeftView)));
        // The top-right corner's setting is not on, so its view is never created.
        assertNull(service.topRightView);
        assertEquals(90, GestureService.bottomBarView.getLayoutParams().height);
        longPress(GestureService.bottomBarView);
        assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS), globalActions(service));

        host.unbind();
        // Unbinding removes every overlay, the bottom bar included.
        assertTrue(windows().isEmpty());
        assertNull(GestureAccessibilityService.context);
    }

    // The default swipes on the bottom bar; an app assigned to its "Swipe Up & Wait" is launched.
    @Test
    public void bottomBarGesturesRunTheirActions() throws Exception {
        String key = PREFIX_BOTTOM + GESTURE_SWIPE_UP_WAIT;
        // An app action keeps its target under the gesture key plus " PackageName" and "
        // ActivityName".
        put(key, 14, key + " PackageName", "com.example.mail", key + " ActivityName", "com.example.mail.Inbox");
        GestureAccessibilityService service = host.bind();
        View bar = GestureService.bottomBarView;

        swipeUp();
        // Default bar swipes of 200 px: leftward from x 300, rightward from x 100.
        TestHost.swipe(bar, 300, 40, -200, 0);
        TestHost.swipe(bar, 100, 40, 200, 0);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK), globalActions(service));
        holdSwipe(bar, 0, -200);
        assertEquals("com.example.mail.Inbox", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Still 3: the "& Wait" swipe launched the app and did not also run the plain Swipe Up.
        assertEquals(3, globalActions(service).size());
    }

    // The top corners: tap, "& Wait" swipe, swipe, long press; a swipe the corner has no slot for does nothing.
    @Test
    public void topCornerGesturesRunTheirActions() throws Exception {
        put(CORNER_TOP_LEFT_START_KEY, true, CORNER_TOP_RIGHT_START_KEY, true, PREFIX_TOP_LEFT + GESTURE_SINGLE_TAP, 59,
                PREFIX_TOP_LEFT + GESTURE_SWIPE_DOWN_WAIT, 1, PREFIX_TOP_RIGHT + GESTURE_SWIPE_LEFT, 2,
                PREFIX_TOP_RIGHT + GESTURE_LONG_PRESS, 3);
        GestureAccessibilityService service = host.bind();

        tap(service.topLeftView);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        holdSwipe(service.topLeftView, 0, 200);
        // The top-left corner has no Swipe Left slot, so this swipe adds no action.
        TestHost.swipe(service.topLeftView, 200, 20, -150, 0);
        TestHost.swipe(service.topRightView, 200, 20, -150, 0);
        longPress(service.topRightView);
        assertEquals(Arrays.asList(GLOBAL_ACTION_HOME, GLOBAL_ACTION_RECENTS, GLOBAL_ACTION_BACK), globalActions(service));
    }

    // A drag along the top bar sets the brightness (full width = full range), below the lowest level with a
    // dim overlay when the software level is on; with the brightness drag off, the swipe runs its action; a tap too.
    @Test
    public void topBarDragSetsBrightness() {
        put(BRIGHTNESS_START_KEY, true, PREFIX_TOP + GESTURE_SINGLE_TAP, 6, PREFIX_TOP + GESTURE_SWIPE_LEFT, 3);
        setSystem(Settings.System.SCREEN_BRIGHTNESS, 100);
        GestureAccessibilityService service = host.bind();
        View bar = service.topBarView;
        // Full width maps to the full 0 to 255 range.
        int width = bar.getLayoutParams().width;

        TestHost.swipe(bar, 10, 10, width / 2f, 0);
        // Half the width adds half the range: 100 + 127 = 227. The mode is also switched to
        // manual.
        assertEquals(227, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, system(Settings.System.SCREEN_BRIGHTNESS_MODE));
        // A tap still runs its action while the brightness drag is on.
        tap(bar);
        assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS), globalActions(service));

        // With the software level on, a full leftward drag clamps at 0 and adds one dim overlay
        // window, which a full rightward drag removes.
        service.setBrightnessScaled(true);
        int windows = windows().size();
        TestHost.swipe(bar, width, 10, -width, 0);
        assertEquals(0, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(windows + 1, windows().size());
        TestHost.swipe(bar, 0, 10, width, 0);
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(windows, windows().size());

        // With the drag off, the same swipe runs its Swipe Left action (3) and leaves the
        // brightness at 255.
        put(BRIGHTNESS_GESTURE_KEY, false);
        service.loadBrightnessSetting();
        TestHost.swipe(bar, width, 10, -width, 0);
        assertEquals(255, system(Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Arrays.asList(GLOBAL_ACTION_NOTIFICATIONS, GLOBAL_ACTION_BACK), globalActions(service));
    }

    // "All Gesture Bar Pause" hides every bar and posts the ongoing notification; its
    // tap (a broadcast to NotificationTouchReceiver) restores them and removes it; the tile is kept in step.
    @Test
    public void pauseNotificationRestoresTheBars() throws Exception {
        put(BRIGHTNESS_START_KEY, true, PREFIX_BOTTOM + GESTURE_SWIPE_UP, 27);
        GestureAccessibilityService service = host.bind();

        swipeUp();
        assertEquals(View.GONE, GestureService.bottomBarView.getVisibility());
        assertEquals(View.GONE, service.topBarView.getVisibility());
        // The tile's state follows the pause.
        assertEquals(1, QuickSettingService.tileState);
        Notification notification = shadowOf(nm).getNotification(REQUEST_CODE_MAIN);
        // An ongoing notification cannot be swiped away, so its tap is the way back.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        notification.contentIntent.send();
        // send() delivers the broadcast through the main looper, so the receiver runs only once it
        // is idled.
        idle(10);
        assertEquals(View.VISIBLE, GestureService.bottomBarView.getVisibility());
        assertEquals(View.VISIBLE, service.topBarView.getVisibility());
        assertNull(shadowOf(nm).getNotification(REQUEST_CODE_MAIN));
        assertEquals(2, QuickSettingService.tileState);
    }

    // The 1 s and 3 s pauses come back after their time; "Transparent" and "All Gesture Bar Transparent" toggle.
    @Test
    public void timedPausesAndTransparency() {
        put(CORNER_TOP_LEFT_START_KEY, true, CORNER_TOP_RIGHT_START_KEY, true, PREFIX_TOP_LEFT + GESTURE_SINGLE_TAP, 46,
                PREFIX_TOP_RIGHT + GESTURE_SINGLE_TAP, 11, PREFIX_BOTTOM + GESTURE_SWIPE_UP, 35);
        GestureAccessibilityService service = host.bind();
        View bottom = GestureService.bottomBarView;

        TestHost.swipe(bottom, 100, 40, 0, 0); // default tap: 1 Second Pause
        tap(service.topLeftView);
        // The 1 s pause: still hidden at 900 ms, back by 1100 ms. The top-left 3 s pause is still
        // hidden then and back by 3100 ms.
        idle(900);
        assertEquals(View.GONE, bottom.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.GONE, service.topLeftView.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, service.topLeftView.getVisibility());

        tap(service.topRightView);
        // Action 11 toggles only this corner's alpha between 0 and 1.
        assertEquals(0f, service.topRightView.getAlpha(), 0);
        tap(service.topRightView);
        assertEquals(1f, service.topRightView.getAlpha(), 0);
        swipeUp();
        // Action 35 toggles every bar: the three alphas sum to 0 when all are transparent and 3
        // when all are back.
        assertEquals(0f, bottom.getAlpha() + service.topLeftView.getAlpha() + service.topRightView.getAlpha(), 0);
        swipeUp();
        assertEquals(3f, bottom.getAlpha() + service.topLeftView.getAlpha() + service.topRightView.getAlpha(), 0);
    }

    // A toggle changes its setting and toasts only once MainActivity's toast switch is on; its "<Toast>" twin
    // always toasts.
    @Test
    public void togglesToastOnlyWhenTheSwitchIsOn() {
        put(PREFIX_BOTTOM + GESTURE_SWIPE_UP, 23, PREFIX_BOTTOM + GESTURE_SWIPE_LEFT, 42);
        // Rotation starts at 0, so the first toggle turns it to 1.
        setSystem(Settings.System.ACCELEROMETER_ROTATION, 0);
        host.bind();

        swipeUp();
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(0, ShadowToast.shownToastCount());
        TestHost.swipe(GestureService.bottomBarView, 300, 40, -200, 0);
        assertEquals(0, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Auto Rotate Toggle: OFF", ShadowToast.getTextOfLatestToast());

        // Switching toasts on in MainActivity takes effect at the service's next toggle without
        // rebinding.
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.linear_toast).performClick();
        swipeUp();
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals("Auto Rotate Toggle: ON", ShadowToast.getTextOfLatestToast());
    }

    // The service side: a window change to a disabled app hides the bars chosen in the disable-area dialog
    // (not the top bar here); leaving the app shows them again.
    @Test
    public void disabledAppHidesTheChosenBars() {
        // Comma-separated with a trailing comma. The brightness-bar flag false keeps the top bar
        // out of the hiding.
        put(DISABLE_APPLICATION_KEY, "com.example.game,com.example.video,", BRIGHTNESS_START_KEY, true,
                DISABLE_BRIGHTNESS_BAR_KEY, false);
        GestureAccessibilityService service = host.bind();

        service.onAccessibilityEvent(windowChange("com.example.video"));
        assertEquals(View.GONE, GestureService.bottomBarView.getVisibility());
        assertEquals(View.VISIBLE, service.topBarView.getVisibility());
        // Any other package shows the hidden bars again.
        service.onAccessibilityEvent(windowChange("com.example.launcher"));
        assertEquals(View.VISIBLE, GestureService.bottomBarView.getVisibility());
    }

    static AccessibilityEvent windowChange(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        return event;
    }

    // "Screen Off (PIN)" asks for device admin until ForceLockReceiver is admin, then locks the screen.
    @Test
    public void lockActionUsesDeviceAdmin() {
        put(PREFIX_BOTTOM + GESTURE_SWIPE_UP, 10);
        host.bind();
        ComponentName admin = new ComponentName(app, ForceLockReceiver.class);

        swipeUp();
        Intent request = shadowOf(app).getNextStartedActivity();
        // Without admin rights the action asks for them instead of locking.
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        swipeUp();
        assertTrue(app.getSystemService(KeyguardManager.class).isDeviceLocked());
    }

    // Action 47 starts ControlCenterService, whose popup's toggles and brightness bar work; closing it stops it.
    @Test
    public void controlCenterPopupTogglesWork() {
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(false);
        setSystem(Settings.System.ACCELEROMETER_ROTATION, 0);
        setSystem(Settings.System.SCREEN_BRIGHTNESS, 100); // as on a device
        put(PREFIX_BOTTOM + GESTURE_SWIPE_UP, 47);
        host.bind();
        swipeUp();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ControlCenterService.class.getName(), started.getComponent().getClassName());

        // Only create() is run. The popup is already showing after it.
        ServiceController<ControlCenterService> controlCenter = Robolectric.buildService(ControlCenterService.class, started).create();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.button_wifi).performClick();
        popup.findViewById(R.id.button_rotation).performClick();
        ((SeekBar) popup.findViewById(R.id.seekbar_brightness)).setProgress(40);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
        assertEquals(40, system(Settings.System.SCREEN_BRIGHTNESS));
        popup.dismiss();
        // The dismissal's stop runs on the main looper.
        idle(10);
        assertTrue(shadowOf(controlCenter.get()).isStoppedBySelf());
        controlCenter.destroy();
    }

    // Action 56 starts ScreenOffService (black overlay, no screen timeout) until a key press; action 58
    // starts ImmersiveModeService and, while it runs, stops it.
    @Test
    public void screenOffAndImmersiveMode() {
        setSystem(Settings.System.SCREEN_OFF_TIMEOUT, 60000); // as on a device
        put(PREFIX_BOTTOM + GESTURE_SWIPE_UP, 56, PREFIX_BOTTOM + GESTURE_SWIPE_LEFT, 58);
        host.bind();
        swipeUp();
        ServiceController<ScreenOffService> screenOff = Robolectric.buildService(ScreenOffService.class,
                shadowOf(app).getNextStartedService()).create();
        View black = screenOff.get().lockView;
        assertTrue(windows().contains(black));
        assertEquals(Integer.MAX_VALUE, system(Settings.System.SCREEN_OFF_TIMEOUT)); // 0 would be the shortest timeout
        black.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(shadowOf(screenOff.get()).isStoppedBySelf());
        screenOff.destroy();
        assertFalse(windows().contains(black));
        // Destroying the service restores the timeout it replaced.
        assertEquals(60000, system(Settings.System.SCREEN_OFF_TIMEOUT));

        TestHost.swipe(GestureService.bottomBarView, 300, 40, -200, 0);
        assertEquals(ImmersiveModeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<ImmersiveModeService> immersive = Robolectric.buildService(ImmersiveModeService.class).create();
        assertTrue(windows().contains(immersive.get().overlayView));
        TestHost.swipe(GestureService.bottomBarView, 300, 40, -200, 0);
        // The same action, run while the service is up, stops it instead of starting another.
        assertEquals(ImmersiveModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        immersive.destroy();
    }

    // With the service off, the tile sends the user to the accessibility settings; with it on, a click pauses
    // all bars with the notification and the next click restores them.
    @Test
    public void tileClickPausesAndRestoresTheBars() {
        QuickSettingService tileService = Robolectric.buildService(QuickSettingService.class).create().get();
        // With the service unbound, a click leads to the accessibility settings instead of
        // pausing.
        tileService.onClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        host.bind();
        // The tile picks up the bars' current state when added.
        tileService.onTileAdded();
        assertEquals(Tile.STATE_ACTIVE, tileService.getQsTile().getState());
        tileService.onClick();
        assertEquals(Tile.STATE_INACTIVE, tileService.getQsTile().getState());
        assertEquals(View.GONE, GestureService.bottomBarView.getVisibility());
        assertNotNull(shadowOf(nm).getNotification(REQUEST_CODE_MAIN));
        tileService.onClick();
        assertEquals(Tile.STATE_ACTIVE, tileService.getQsTile().getState());
        assertEquals(View.VISIBLE, GestureService.bottomBarView.getVisibility());
        assertNull(shadowOf(nm).getNotification(REQUEST_CODE_MAIN));
    }

    // The torch action posts the torch notification; its tap (NotificationTouchReceiver "flash") turns it off.
    @Test
    public void torchNotificationTurnsTheTorchOff() throws Exception {
        CameraManager camera = app.getSystemService(CameraManager.class);
        // Camera "0" is registered so the torch has a camera to switch.
        shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        put(PREFIX_BOTTOM + GESTURE_SWIPE_UP, 9);
        host.bind();
        swipeUp();
        assertTrue(shadowOf(camera).getTorchMode("0"));

        shadowOf(nm).getNotification(REQUEST_CODE_SERVICE).contentIntent.send();
        idle(10);
        assertFalse(shadowOf(camera).getTorchMode("0"));
        assertNull(shadowOf(nm).getNotification(REQUEST_CODE_SERVICE));
    }

    // This app's update (not another's) posts the update notification, whose tap opens MainActivity; after a
    // boot with the service off, the tile shows off when it next listens, and on once the service is bound.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the launcher icon as Android does
    public void updateAndBootReceivers() throws Exception {
        // straight to the receiver: Robolectric drops the manifest filter's <data android:scheme="package">
        UpdatedReceiver.LegacyUpdateReceiver legacy = new UpdatedReceiver.LegacyUpdateReceiver();
        // Another package's update is ignored.
        legacy.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
        assertNull(shadowOf(nm).getNotification(REQUEST_CODE_SETTINGS));
        legacy.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
        assertNotNull(shadowOf(nm).getNotification(REQUEST_CODE_SETTINGS).getLargeIcon()); // the launcher icon, decoded
        shadowOf(nm).getNotification(REQUEST_CODE_SETTINGS).contentIntent.send();
        idle(10);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification(REQUEST_CODE_SETTINGS));
        // The update broadcast for this app posts the notification again after the tap removed it.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle(10);
        assertNotNull(shadowOf(nm).getNotification(REQUEST_CODE_SETTINGS));

        QuickSettingService tileService = Robolectric.buildService(QuickSettingService.class).create().get();
        // Set active first, so the check after the boot shows that the boot turned it off.
        tileService.getQsTile().setState(Tile.STATE_ACTIVE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(10);
        tileService.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tileService.getQsTile().getState());
        host.bind(); // the service then switched on: the tile follows the bars, and its first click pauses them
        tileService.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tileService.getQsTile().getState());
        tileService.onClick();
        assertEquals(View.GONE, GestureService.bottomBarView.getVisibility());
    }
}
