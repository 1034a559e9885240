/*
 * Runs as an accessibility service that owns the top brightness bar and the two top corner
 * overlays, starts GestureService for the other bars, and carries out every gesture action by
 * number. onServiceConnected reads preferences into fields, adds the overlays after a short delay
 * and sets the quick settings tile; tearDown undoes this on unbind or destroy. Touches on an
 * overlay go through touchListener into down, move and up handlers that classify the gesture from
 * raw coordinates, pick an action code loaded from preferences and call performAction. Public
 * static flags such as barsHidden, inMonitoredApp and fullScreen decide visibility and fading, and
 * GestureService.instance is updated alongside whenever it is non-null.
 */
package com.app.skillist.gesturebar.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.MainActivity;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.app.skillist.gesturebar.receiver.NotificationTouchReceiver;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

// 접근성 서비스: 앱의 핵심. GestureService 를 실행하고 상단 바와 상단 모서리를 그리며 모든 동작을 실행
public class GestureAccessibilityService extends AccessibilityService {

    /**
     * Set on connect and cleared in tearDown; other classes can reach the running service through
     * it.
     */
    public static Context context = null;
    /**
     * Whether Pro gestures are on; reloadProGesture writes 0 for every Pro action while it is
     * false.
     */
    public static boolean enabled = false;
    public static boolean allHidden = false;
    /**
     * True while paused from the notification; it overrides the per-app hiding.
     */
    public static boolean barsHidden = false;
    /**
     * True while the foreground package is in the disabled-apps list.
     */
    public static boolean inMonitoredApp = false;
    /**
     * Follows system UI visibility; together with fullScreenHide it makes overlays fade.
     */
    public static boolean fullScreen = false;
    public static boolean fullScreenHide = true;
    /**
     * Long-press timer delay, set in setLongPressLevel.
     */
    public static int swipeDelay;
    /**
     * Hold threshold checked while moving; always 100 ms less than swipeDelay.
     */
    public static int longPressDelay;
    public static int tapThreshold;
    /**
     * Refreshed on connect and on every configuration change.
     */
    public static int displayWidth;
    /**
     * Tracks only changes made through setTorch; the system torch state is never read back.
     */
    static boolean torchOn = false;

    SharedPreferences prefs;
    WindowManager windowManager;
    AudioManager audioManager;
    String[] names;
    List<String> monitoredPackages;
    String currentPackage;
    /**
     * 0 turns vibration off; otherwise the buzz lasts level * 5 ms.
     */
    int vibrationLevel;
    boolean toastEnabled;
    boolean brightnessGesture;
    /**
     * When true, brightness drags can go below the system minimum into negative dim levels.
     */
    boolean brightnessScaled;
    /**
     * Level at touch down that drags are measured from; negative while dimmed.
     */
    int startBrightness;
    /**
     * 0 means no dimming; negative values down to -255 set the dim overlay's darkness.
     */
    int dimLevel = 0;
    View topBarView = null;
    View topLeftView = null;
    View topRightView = null;
    View fullScreenView = null;
    View dimView = null;
    /**
     * Kept so later width, height and position changes can update the top bar's layout.
     */
    WindowManager.LayoutParams topParams;
    WindowManager.LayoutParams topLeftParams;
    WindowManager.LayoutParams topRightParams;
    /**
     * Overlays made fully transparent by a hide action; fading and touch handling leave their
     * alpha alone.
     */
    HashSet<View> invisibleViews = new HashSet<>();
    /**
     * Messages on these handlers are tokened by view, so one overlay's long-press timer, fade or
     * re-show can be cancelled without touching the others.
     */
    Handler pressHandler = new Handler();
    Handler fadeHandler = new Handler();
    Handler showHandler = new Handler();
    float downX;
    float downY;
    long downTime;
    /**
     * Set once a long press or hold gesture has fired in the current touch, so the up event does
     * nothing more.
     */
    boolean holdTriggered = false;
    /**
     * Action codes read from preferences; 0 means no action.
     */
    int topTapAction;
    int topSwipeDownAction;
    int topSwipeLeftAction;
    int topSwipeRightAction;
    int topLeftTapAction;
    int topLeftSwipeDownAction;
    int topLeftSwipeRightAction;
    /**
     * Pro actions, which stay 0 unless reloadProGesture is called with isEnabled true.
     */
    int topLeftLongPressAction;
    int topLeftHoldSwipeDownAction;
    int topLeftHoldSwipeRightAction;
    int topRightTapAction;
    int topRightSwipeDownAction;
    int topRightSwipeLeftAction;
    int topRightLongPressAction;
    int topRightHoldSwipeDownAction;
    int topRightHoldSwipeLeftAction;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // Fields are filled before any overlay is built, since the setup calls below read them.
        context = this;
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The flag is true only when the device language is Korean.
        names = AppConstants.getActionNames(Locale.getDefault().getLanguage().equals("ko"));
        vibrationLevel = prefs.getInt(AppConstants.VIBRATION_LEVEL_KEY, 4);
        // Default level 6 gives swipeDelay 500 ms and longPressDelay 400 ms.
        setLongPressLevel(prefs.getInt(AppConstants.WAIT_TIME_LEVEL_KEY, 6));
        toastEnabled = prefs.getBoolean(AppConstants.ACTION_TOAST_KEY, false);
        fullScreenHide = prefs.getBoolean(AppConstants.FULL_SCREEN_HIDE_KEY, true);
        brightnessScaled = prefs.getBoolean(AppConstants.BRIGHTNESS_SOFTWARE_LEVEL_KEY, false);
        loadBrightnessSetting();
        loadMonitoredPackages();
        tapThreshold = ViewConfiguration.get(this).getScaledTouchSlop();
        displayWidth = getCurrentWidth();
        // GestureService draws the other bars and is stopped again in tearDown.
        startService(new Intent(this, GestureService.class));
        setupTopBar();
        // enabled is static, so a value set before a reconnect is reused for the corners.
        refreshTopLeftCorner(enabled);
        refreshTopRightCorner(enabled);
        addFullScreenDetector();
        requestTile(barsHidden ? 1 : 2); // 부팅 때 꺼 둔 타일을 바 상태에 맞추기
        new PurchaseManager(this, AppConstants.SERVICE_NAME);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events without a package name are ignored, so currentPackage keeps the last known app.
        if (event.getPackageName() != null) {
            currentPackage = event.getPackageName().toString();
            updateMonitoredState();
        }
    }

    @Override
    public void onInterrupt() {
        // 피드백을 내지 않으므로 중단할 것이 없음
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the width, so the bars are resized and the top bar's width and x, which
        // are percentages of the width, are recomputed.
        displayWidth = getCurrentWidth();
        if (GestureService.instance != null) {
            ((GestureService) GestureService.instance).resizeBars(getCurrentHeight(), displayWidth);
        }
        // updateViewLayout throws for a view not yet attached, e.g. within the 400 ms before
        // addViewDelayed adds the bar, so failures are only logged.
        try {
            setTopWidth(AppConstants.PREFIX_TOP, prefs.getInt(AppConstants.BRIGHTNESS_WIDTH_KEY, 40));
            setTopX(AppConstants.PREFIX_TOP, prefs.getInt(AppConstants.BRIGHTNESS_POSITION_X_KEY, 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Both onUnbind and onDestroy tear down; a second pass is harmless because the fields are
        // already null and removeOverlay skips nulls.
        tearDown();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        tearDown();
        super.onDestroy();
    }

    void tearDown() {
        // Each removal is guarded on its own, so one failure doesn't stop the rest.
        for (View view : new View[]{topBarView, topLeftView, topRightView, fullScreenView, dimView}) {
            removeOverlay(view);
        }
        topBarView = topLeftView = topRightView = fullScreenView = dimView = null;
        stopService(new Intent(this, GestureService.class));
        context = null;
    }

    /**
     * Only the touchable overlays; the full-screen detector and the dim view are never faded or
     * hidden.
     */
    View[] overlays() {
        return new View[]{topBarView, topLeftView, topRightView};
    }

    // 전체 화면 여부를 시스템 UI 상태로 감지
    void addFullScreenDetector() {
        // Without overlay permission no detector is added and fullScreen keeps its last value.
        if (canDrawOverlays()) {
            fullScreenView = new View(this);
            fullScreenView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Full screen means the system reports the status bar hidden.
                    fullScreen = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                    refreshFades();
                }
            });
            WindowManager.LayoutParams params = createLayoutParams();
            // Not touchable, so this invisible view only listens and never blocks input.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            windowManager.addView(fullScreenView, params);
        }
    }

    // 실행 중인 앱이 사용 안 함 목록에 있으면 선택된 바를 숨김
    void updateMonitoredState() {
        // currentPackage starts null and the list never holds null, so nothing counts as monitored
        // before the first event.
        boolean monitored = monitoredPackages.contains(currentPackage);
        // Acts only on a change, so a stream of events from the same app doesn't re-apply
        // visibility.
        if (monitored != inMonitoredApp) {
            inMonitoredApp = monitored;
            // While paused the bars stay hidden whatever app is in front.
            if (!barsHidden) {
                applyBarsVisibility(monitored ? View.GONE : View.VISIBLE);
            }
        }
    }

    void applyBarsVisibility(int visibility) {
        if (GestureService.instance != null) {
            ((GestureService) GestureService.instance).setBarsVisibility(visibility);
        }
        // Each top overlay is filtered by its own disable key in setOverlayVisibility.
        setOverlayVisibility(topBarView, AppConstants.DISABLE_BRIGHTNESS_BAR_KEY, visibility);
        setOverlayVisibility(topLeftView, AppConstants.DISABLE_TOP_LEFT_CORNER_KEY, visibility);
        setOverlayVisibility(topRightView, AppConstants.DISABLE_TOP_RIGHT_CORNER_KEY, visibility);
    }

    void setOverlayVisibility(View view, String disableKey, int visibility) {
        // The view changes when paused, when not in a disabled app, or when its disable flag
        // (default true) differs from the target: in a disabled app, hiding applies only if the
        // flag is true and showing only if it is false.
        if (view != null && (barsHidden || !inMonitoredApp || prefs.getBoolean(disableKey, true) != (visibility == View.VISIBLE))) {
            // Cancels any pending temporary re-show so it can't undo this state.
            showHandler.removeCallbacksAndMessages(view);
            view.setVisibility(visibility);
        }
    }

    // 전체 화면이면 바를 흐리게, 아니면 보이게
    void refreshFades() {
        // Overlays show unless the screen is full screen and hiding on full screen is on.
        boolean show = !(fullScreen && fullScreenHide);
        if (GestureService.instance != null) {
            ((GestureService) GestureService.instance).refreshViewFades(show);
        }
        for (View view : overlays()) {
            // Views hidden by the user stay transparent.
            if (view != null && !invisibleViews.contains(view)) {
                if (show) {
                    showViewFully(view);
                } else {
                    // Fades after one second rather than at once.
                    scheduleFadeOut(view);
                }
            }
        }
    }

    public void setFullScreenHide(boolean hide) {
        fullScreenHide = hide;
        refreshFades();
    }

    public void setToastsEnabled(boolean value) {
        toastEnabled = value;
    }

    public void setVibrateLevel(int level) {
        vibrationLevel = level;
    }

    // 대기 시간 단계 (0..20, 기본 6)
    public void setLongPressLevel(int level) {
        // Range 200..1200 ms; e.g. level 0 gives 200/100 ms and level 20 gives 1200/1100 ms.
        swipeDelay = 200 + level * 50;
        // Because the hold threshold comes first, a finger that keeps moving fires the hold
        // gesture before the long-press timer.
        longPressDelay = swipeDelay - 100;
    }

    public void loadMonitoredPackages() {
        // Comma-split preference; an empty value yields one empty string, which matches no
        // package.
        monitoredPackages = Arrays.asList(prefs.getString(AppConstants.DISABLE_APPLICATION_KEY, "").split(","));
        // Re-evaluated at once so a list change affects the current app without waiting for an
        // event.
        updateMonitoredState();
    }

    public void setEnabled(boolean value) {
        enabled = value;
        if (GestureService.instance != null) {
            GestureService gestureService = (GestureService) GestureService.instance;
            // Bottom bars are reloaded inside GestureService whenever it is running.
            gestureService.loadBarActions(enabled, AppConstants.PREFIX_BOTTOM, 9);
            gestureService.loadBarActions(enabled, AppConstants.PREFIX_BOTTOM_LEFT, 9);
            gestureService.loadBarActions(enabled, AppConstants.PREFIX_BOTTOM_RIGHT, 9);
            gestureService.updateSideBars(enabled);
        }
        // 9 lies outside reloadProGesture's 5..7 slot codes, so all three Pro actions of each
        // corner are reloaded.
        reloadProGesture(enabled, AppConstants.PREFIX_TOP_LEFT, 9);
        reloadProGesture(enabled, AppConstants.PREFIX_TOP_RIGHT, 9);
    }

    public void enableGestures() {
        setEnabled(true);
    }

    public void clearProFlag() {
        setEnabled(false);
    }

    void vibrate() {
        // Default level 4 gives a 20 ms buzz.
        if (vibrationLevel > 0) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(vibrationLevel * 5);
        }
    }

    void showMessage(String message) {
        if (toastEnabled) {
            showShortToast(message);
        }
    }

    void showMessageIfEnabled(int resId) {
        if (toastEnabled) {
            showResourceMessage(resId);
        }
    }

    void showShortToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void showResourceMessage(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    // <Toast> 동작은 항상, 나머지는 토스트 설정이 켜진 경우에만 표시
    void showActionMessage(int action, String state) {
        // A trailing " <...>" tag is stripped from the localized name and the state appended; e.g.
        // "X <Toast>" with state "ON" becomes "X: ON".
        String message = names[action].replaceAll(" <.+>$", "") + (state == null ? "" : ": " + state);
        // The tag test reads the English list, so it gives the same answer in every language.
        if (AppConstants.getActionNames(false)[action].endsWith("<Toast>")) {
            showShortToast(message);
        } else {
            showMessage(message);
        }
    }

    void showToggleMessage(int action, boolean on) {
        showActionMessage(action, on ? "ON" : "OFF");
    }

    boolean canDrawOverlays() {
        // Before Marshmallow overlay permission comes with installation, so only M and later ask
        // Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }

    // 일시정지 중이거나 사용 안 함 앱이 실행 중이면 새 바를 숨긴 채로 시작
    void hideViewIfBarsHidden(View view) {
        if (barsHidden || inMonitoredApp) {
            view.setVisibility(View.GONE);
        }
    }

    GradientDrawable createRoundedBackground(int color, int borderColor, int borderSize) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setStroke(borderSize, borderColor);
        // A 400 px radius fully rounds the short ends of any bar up to 800 px thick, giving a pill
        // shape.
        drawable.setCornerRadius(400);
        return drawable;
    }

    GradientDrawable createCornerBackground(int color, int borderColor, int borderSize, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        GradientDrawable drawable = createRoundedBackground(color, borderColor, borderSize);
        // Radii go in x,y pairs clockwise from the top-left, so each corner value appears twice.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    void setViewIcon(View view, int drawableId, int color) {
        // mutate keeps the color filter from affecting other users of the same drawable resource.
        Drawable drawable = ContextCompat.getDrawable(this, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        view.setBackground(drawable);
    }

    DisplayMetrics getScreenMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars, so sizes are of the whole display.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    int getCurrentWidth() {
        return getScreenMetrics().widthPixels;
    }

    int getCurrentHeight() {
        return getScreenMetrics().heightPixels;
    }

    int getWindowType() {
        // Touch priority (default on) gives the alert type, or the error type when top priority is
        // also on; with it off the phone type is used.
        return prefs.getBoolean(AppConstants.TOUCH_PRIORITY_MODE_KEY, true) ? (prefs.getBoolean(AppConstants.TOUCH_TOP_PRIORITY_MODE_KEY, false)) ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT : WindowManager.LayoutParams.TYPE_PHONE;
    }

    WindowManager.LayoutParams createLayoutParams() {
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                getWindowType(),
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
    }

    WindowManager.LayoutParams createCornerParams(int gravity, int size) {
        WindowManager.LayoutParams params = createLayoutParams();
        // START or END puts the corner at the top-left or top-right.
        params.gravity = Gravity.TOP | gravity;
        params.height = size;
        params.width = size;
        return params;
    }

    void addViewDelayed(final View view, final WindowManager.LayoutParams params) {
        // The listener and hidden state apply at once; only the window add waits 400 ms.
        view.setOnTouchListener(touchListener);
        hideViewIfBarsHidden(view);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Added only if the view is still a current overlay, so one removed or replaced
                // during the delay is never attached.
                if (view == topBarView || view == topLeftView || view == topRightView) {
                    windowManager.addView(view, params);
                    scheduleAutoFade(view);
                }
            }
        }, 400L);
    }

    void removeOverlay(View view) {
        try {
            if (view != null) {
                windowManager.removeView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 상단 밝기 바 생성 또는 제거
    public void setupTopBar() {
        if (canDrawOverlays()) {
            boolean shouldStart = prefs.getBoolean(AppConstants.BRIGHTNESS_START_KEY, false);
            // Adds only when enabled and not present, removes when disabled; a repeat call with
            // the setting on does nothing.
            if (shouldStart && topBarView == null) {
                // 9 lies outside 0..4, so all four top actions load.
                loadTopAction(9);
                topBarView = new View(this);
                applyBackground(AppConstants.PREFIX_TOP, prefs.getInt(AppConstants.BRIGHTNESS_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), prefs.getInt(AppConstants.BRIGHTNESS_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), prefs.getInt(AppConstants.BRIGHTNESS_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                int screenWidth = getCurrentWidth();
                topParams = createLayoutParams();
                topParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                topParams.height = prefs.getInt(AppConstants.BRIGHTNESS_HEIGHT_KEY, 60);
                // Width is a percentage of the screen; e.g. 40% of 1080 px is 432 px.
                topParams.width = prefs.getInt(AppConstants.BRIGHTNESS_WIDTH_KEY, 40) * screenWidth / 100;
                topParams.y = prefs.getInt(AppConstants.BRIGHTNESS_POSITION_Y_KEY, 0);
                // x is an offset from center: position 50 centers the bar, and 75 on a 1080 px
                // screen gives 1080 * 25 / 100 = 270 px to the right.
                topParams.x = screenWidth * (prefs.getInt(AppConstants.BRIGHTNESS_POSITION_X_KEY, 50) - 50) / 100;
                addViewDelayed(topBarView, topParams);
            } else if (!shouldStart) {
                removeOverlay(topBarView);
                topBarView = null;
            }
        }
    }

    // 상단 바 동작 (0 탭, 2 아래로, 3 왼쪽, 4 오른쪽, 그 외 전부)
    public void loadTopAction(int code) {
        // Codes outside 0..4 load every top action.
        boolean all = code < 0 || code > 4;
        if (all || code == 0) {
            topTapAction = prefs.getInt(AppConstants.PREFIX_TOP + AppConstants.GESTURE_SINGLE_TAP, 0);
        }
        if (all || code == 2) {
            topSwipeDownAction = prefs.getInt(AppConstants.PREFIX_TOP + AppConstants.GESTURE_SWIPE_DOWN, 0);
        }
        if (all || code == 3) {
            topSwipeLeftAction = prefs.getInt(AppConstants.PREFIX_TOP + AppConstants.GESTURE_SWIPE_LEFT, 0);
        }
        if (all || code == 4) {
            topSwipeRightAction = prefs.getInt(AppConstants.PREFIX_TOP + AppConstants.GESTURE_SWIPE_RIGHT, 0);
        }
    }

    public void applyBackground(String prefix, int color, int borderColor, int borderSize) {
        if (topBarView != null) {
            topBarView.setBackground(createRoundedBackground(color, borderColor, borderSize));
        }
    }

    public void setTopHeight(String prefix, int height) {
        if (topBarView != null) {
            topParams.height = height;
            windowManager.updateViewLayout(topBarView, topParams);
        }
    }

    public void setTopWidth(String prefix, int width) {
        if (topBarView != null) {
            // Recomputed from the current width so the percentage holds after rotation.
            topParams.width = getCurrentWidth() * width / 100;
            windowManager.updateViewLayout(topBarView, topParams);
        }
    }

    public void setTopY(String prefix, int y) {
        if (topBarView != null) {
            topParams.y = y;
            windowManager.updateViewLayout(topBarView, topParams);
        }
    }

    public void setTopX(String prefix, int x) {
        if (topBarView != null) {
            // Same centered-offset formula as setupTopBar.
            topParams.x = getCurrentWidth() * (x - 50) / 100;
            windowManager.updateViewLayout(topBarView, topParams);
        }
    }

    public void loadBrightnessSetting() {
        brightnessGesture = prefs.getBoolean(AppConstants.BRIGHTNESS_GESTURE_KEY, true);
    }

    public void setBrightnessScaled(boolean scaled) {
        brightnessScaled = scaled;
        // Turning the software levels off also removes any dimming in place.
        if (!scaled) {
            setDimLevel(0);
        }
    }

    // 상단 바를 따라 끈 거리만큼 밝기 변경 (소프트웨어 단계가 켜져 있으면 최저 밝기 아래까지)
    void applyBrightnessDrag(MotionEvent ev) {
        int min = brightnessScaled ? -255 : 0;
        // A drag across the bar's full width spans the whole range; e.g. min 0, width 432, a 216
        // px drag right from 100 gives 100 + 216 * 255 / 432 = 227, while with scaling on the
        // range doubles to -255..255 and the same drag ends at the 255 clamp.
        int level = startBrightness + (int) ((ev.getRawX() - downX) * (255 - min) / topParams.width);
        level = Math.max(min, Math.min(255, level));
        try {
            ContentResolver resolver = getContentResolver();
            // The brightness value is honored only in manual mode, so auto mode is turned off
            // first; a failed write, such as without settings permission, is logged and dimming
            // still applies.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            // Negative levels write 0 to the system; the rest is carried by the dim overlay.
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, Math.max(level, 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the negative part becomes dimming; any level of 0 or above removes the dim view.
        setDimLevel(Math.min(level, 0));
    }

    // 화면 전체를 덮는 검은 반투명 뷰
    void setDimLevel(int level) {
        dimLevel = level;
        // The dim view is created on the first negative level and removed when the level returns
        // to 0.
        if (level < 0 && dimView == null) {
            dimView = new View(this);
            WindowManager.LayoutParams params = createLayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            // Not touchable, and free of screen limits, so it darkens without blocking input.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            windowManager.addView(dimView, params);
        } else if (level == 0 && dimView != null) {
            removeOverlay(dimView);
            dimView = null;
        }
        if (dimView != null) {
            // Alpha scales from 0 to 200 of 255; e.g. level -255 gives 200 and level -128 gives
            // 100.
            dimView.setBackgroundColor(Color.argb(-level * 200 / 255, 0, 0, 0));
        }
    }

    public void refreshTopLeftCorner(boolean isEnabled) {
        if (canDrawOverlays()) {
            boolean shouldStart = prefs.getBoolean(AppConstants.CORNER_TOP_LEFT_START_KEY, false);
            if (shouldStart && topLeftView == null) {
                // Basic corner actions always load; Pro ones load as 0 unless isEnabled.
                reloadGesture(AppConstants.PREFIX_TOP_LEFT, 9);
                reloadProGesture(isEnabled, AppConstants.PREFIX_TOP_LEFT, 9);
                topLeftView = new View(this);
                updateCornerStyle(AppConstants.PREFIX_TOP_LEFT, prefs.getInt(AppConstants.CORNER_TOP_LEFT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), prefs.getInt(AppConstants.CORNER_TOP_LEFT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), prefs.getInt(AppConstants.CORNER_TOP_LEFT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                // Square corner, 60 px by default.
                topLeftParams = createCornerParams(Gravity.START, prefs.getInt(AppConstants.CORNER_TOP_LEFT_SIZE_KEY, 60));
                addViewDelayed(topLeftView, topLeftParams);
            } else if (!shouldStart) {
                removeOverlay(topLeftView);
                topLeftView = null;
            }
        }
    }

    public void refreshTopRightCorner(boolean isEnabled) {
        if (canDrawOverlays()) {
            boolean shouldStart = prefs.getBoolean(AppConstants.CORNER_TOP_RIGHT_START_KEY, false);
            if (shouldStart && topRightView == null) {
                reloadGesture(AppConstants.PREFIX_TOP_RIGHT, 9);
                reloadProGesture(isEnabled, AppConstants.PREFIX_TOP_RIGHT, 9);
                topRightView = new View(this);
                updateCornerStyle(AppConstants.PREFIX_TOP_RIGHT, prefs.getInt(AppConstants.CORNER_TOP_RIGHT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE), prefs.getInt(AppConstants.CORNER_TOP_RIGHT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK), prefs.getInt(AppConstants.CORNER_TOP_RIGHT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE));
                topRightParams = createCornerParams(Gravity.END, prefs.getInt(AppConstants.CORNER_TOP_RIGHT_SIZE_KEY, 60));
                addViewDelayed(topRightView, topRightParams);
            } else if (!shouldStart) {
                removeOverlay(topRightView);
                topRightView = null;
            }
        }
    }

    public void updateCornerStyle(String prefix, int color, int borderColor, int borderSize) {
        if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_LEFT)) {
            if (topLeftView != null) {
                // The round style uses a tinted drawable; otherwise only the bottom-right corner,
                // the one facing the screen, is rounded.
                if (prefs.getBoolean(AppConstants.CORNER_TOP_LEFT_ROUND_KEY, false)) {
                    setViewIcon(topLeftView, R.drawable.round_corner_top_left, color);
                } else {
                    topLeftView.setBackground(createCornerBackground(color, borderColor, borderSize, 0, 0, 400, 0));
                }
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_RIGHT)) {
            if (topRightView != null) {
                if (prefs.getBoolean(AppConstants.CORNER_TOP_RIGHT_ROUND_KEY, false)) {
                    setViewIcon(topRightView, R.drawable.round_corner_top_right, color);
                } else {
                    // Mirrors the top-left case: only the bottom-left corner is rounded.
                    topRightView.setBackground(createCornerBackground(color, borderColor, borderSize, 0, 0, 0, 400));
                }
            }
        }
    }

    public void updateCornerSize(String prefix, int size) {
        if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_LEFT)) {
            if (topLeftView != null) {
                topLeftParams.height = size;
                topLeftParams.width = size;
                windowManager.updateViewLayout(topLeftView, topLeftParams);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_RIGHT)) {
            if (topRightView != null) {
                topRightParams.height = size;
                topRightParams.width = size;
                windowManager.updateViewLayout(topRightView, topRightParams);
            }
        }
    }

    // 모서리 동작 (0 탭, 1 아래로, 2 오른쪽/왼쪽, 그 외 전부)
    public void reloadGesture(String prefix, int slot) {
        // Slot 2 is the inward swipe, right for the left corner and left for the right corner;
        // values outside 0..2 reload all three.
        boolean all = slot < 0 || slot > 2;
        if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_LEFT)) {
            if (all || slot == 0) {
                topLeftTapAction = readAction(true, prefix + AppConstants.GESTURE_SINGLE_TAP);
            }
            if (all || slot == 1) {
                topLeftSwipeDownAction = readAction(true, prefix + AppConstants.GESTURE_SWIPE_DOWN);
            }
            if (all || slot == 2) {
                topLeftSwipeRightAction = readAction(true, prefix + AppConstants.GESTURE_SWIPE_RIGHT);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_RIGHT)) {
            if (all || slot == 0) {
                topRightTapAction = readAction(true, prefix + AppConstants.GESTURE_SINGLE_TAP);
            }
            if (all || slot == 1) {
                topRightSwipeDownAction = readAction(true, prefix + AppConstants.GESTURE_SWIPE_DOWN);
            }
            if (all || slot == 2) {
                topRightSwipeLeftAction = readAction(true, prefix + AppConstants.GESTURE_SWIPE_LEFT);
            }
        }
    }

    // Pro 동작 (5 길게 누르기, 6 아래로 & 대기, 7 오른쪽/왼쪽 & 대기, 그 외 전부), Pro 가 아니면 없음
    public void reloadProGesture(boolean isEnabled, String prefix, int slot) {
        // When not enabled every Pro slot is rewritten to 0, whatever slot was asked for.
        boolean all = !isEnabled || slot < 5 || slot > 7;
        if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_LEFT)) {
            if (all || slot == 5) {
                topLeftLongPressAction = readAction(isEnabled, prefix + AppConstants.GESTURE_LONG_PRESS);
            }
            if (all || slot == 6) {
                topLeftHoldSwipeDownAction = readAction(isEnabled, prefix + AppConstants.GESTURE_SWIPE_DOWN_WAIT);
            }
            if (all || slot == 7) {
                topLeftHoldSwipeRightAction = readAction(isEnabled, prefix + AppConstants.GESTURE_SWIPE_RIGHT_WAIT);
            }
        } else if (StringUtils.equals(prefix, AppConstants.PREFIX_TOP_RIGHT)) {
            if (all || slot == 5) {
                topRightLongPressAction = readAction(isEnabled, prefix + AppConstants.GESTURE_LONG_PRESS);
            }
            if (all || slot == 6) {
                topRightHoldSwipeDownAction = readAction(isEnabled, prefix + AppConstants.GESTURE_SWIPE_DOWN_WAIT);
            }
            if (all || slot == 7) {
                topRightHoldSwipeLeftAction = readAction(isEnabled, prefix + AppConstants.GESTURE_SWIPE_LEFT_WAIT);
            }
        }
    }

    public void updateAccessibilityGestureBar(boolean isEnabled, String prefix, int mode) {
        reloadProGesture(isEnabled, prefix, mode);
    }

    int readAction(boolean isEnabled, String key) {
        // A disabled read gives 0, the no-action code.
        return isEnabled ? prefs.getInt(key, 0) : 0;
    }

    void showViewFully(View view) {
        // Cancels a pending fade for this view before making it opaque.
        fadeHandler.removeCallbacksAndMessages(view);
        view.setAlpha(1.0f);
    }

    void scheduleAutoFade(View view) {
        // Fades only while full screen hiding applies.
        if (fullScreen && fullScreenHide) {
            scheduleFadeOut(view);
        }
    }

    void scheduleFadeOut(final View view) {
        // Posted with the view as token so showViewFully can cancel it; runs 1000 ms later.
        fadeHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(0.0f);
            }
        }, view, SystemClock.uptimeMillis() + 1000L);
    }

    // 모든 바 투명화 (35 / 66): GestureService.toggleAllHidden 에서 호출
    void applyHideState(boolean hidden, int action) {
        // Only the top overlays here; code 66 always shows the toast, 35 only when toasts are
        // enabled.
        for (View view : overlays()) {
            if (view != null) {
                setViewInvisible(view, hidden);
            }
        }
        showActionResource(hidden ? R.string.action11_on : R.string.action11_off, action == 66);
    }

    void toggleViewAction(View view, int action) {
        // Toggles from current membership; code 67 always shows the toast.
        boolean hidden = !invisibleViews.contains(view);
        setViewInvisible(view, hidden);
        showActionResource(hidden ? R.string.action11_on : R.string.action11_off, action == 67);
    }

    void setViewInvisible(View view, boolean hidden) {
        if (hidden) {
            invisibleViews.add(view);
            // Alpha 0 rather than GONE, so the transparent overlay still takes touches.
            view.setAlpha(0.0f);
        } else {
            invisibleViews.remove(view);
            showViewFully(view);
            // Restoring during full screen schedules the fade again.
            scheduleAutoFade(view);
        }
    }

    // <Toast> 동작은 항상, 나머지는 토스트 설정이 켜진 경우에만 표시
    void showActionResource(int resId, boolean always) {
        if (always) {
            showResourceMessage(resId);
        } else {
            showMessageIfEnabled(resId);
        }
    }

    void hideViewTemporarily(final View view, int delay, int action) {
        // Gone until the runnable restores it after delay ms; setOverlayVisibility cancels that
        // runnable through the view token.
        view.setVisibility(View.GONE);
        showHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
            }
        }, view, SystemClock.uptimeMillis() + delay);
        // The message is picked by delay, 3000 to action46, 10000 to action13, anything else to
        // action12; codes above 62 always show it.
        showActionResource(delay == 3000 ? R.string.action46 : delay == 10000 ? R.string.action13 : R.string.action12, action > 62);
    }

    // 모든 바 일시정지 + 알림 (알림을 누르면 복원)
    public void showPauseNotification(int action) {
        // Set before applyBarsVisibility so setOverlayVisibility hides every overlay regardless of
        // the app.
        barsHidden = true;
        applyBarsVisibility(View.GONE);
        // Ongoing notification whose tap broadcasts the pause action to NotificationTouchReceiver.
        postNotification(AppConstants.REQUEST_CODE_MAIN, "com.app.skillist.gesturebar.pause", getString(R.string.action_gesture_bar_exit));
        // State 1 goes with paused bars, the same mapping used on connect.
        requestTile(1);
        showActionMessage(action, null);
    }

    public void dismissNotification() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AppConstants.REQUEST_CODE_MAIN);
        restoreBars();
    }

    public void restoreBars() {
        // Cleared first, so in a disabled app the overlays whose disable flag is set stay hidden.
        barsHidden = false;
        applyBarsVisibility(View.VISIBLE);
        requestTile(2);
    }

    void requestTile(int state) {
        try {
            // Tile requests are made only on Nougat and later; failures are logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                QuickSettingService.requestTileState(state, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void postNotification(int id, String broadcast, String text) {
        // The same id serves as the notification id, the PendingIntent request code and the "id"
        // extra.
        Intent intent = new Intent(this, NotificationTouchReceiver.class).setAction(broadcast).putExtra("id", id);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_skylight_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getBroadcast(this, id, intent, 0))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
    }

    void setTorch(boolean on) throws Exception {
        CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
        // Uses the first camera id; torchOn changes only after setTorchMode succeeds, and a
        // failure goes to the caller.
        cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], on);
        torchOn = on;
        // An ongoing notification stays up while the torch is on and is cancelled when it goes
        // off.
        if (on) {
            postNotification(AppConstants.REQUEST_CODE_SERVICE, "com.app.skillist.gesturebar.flash", names[9] + ": ON");
        } else {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(AppConstants.REQUEST_CODE_SERVICE);
        }
    }

    public void turnOffTorch() {
        try {
            setTorch(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void startNewTask(Intent intent) {
        // NEW_TASK is required when starting an activity from a service context.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // 이 버전에서 지원하지 않는 동작은 안내
    boolean isSupported(int minSdk, int action) {
        if (Build.VERSION.SDK_INT >= minSdk) {
            return true;
        }
        // On older releases the action is skipped with a toast naming it.
        showShortToast(names[action] + " " + getString(R.string.action_impossible));
        return false;
    }

    void pressMediaKey(int keyCode) {
        // Down then up make one full media key press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // 동작 실행 (action 은 AppConstants.ACTION_NAMES_EN 의 번호)
    public void performAction(int action, View view, String key) {
        // 0 is the no-action code, so nothing vibrates or runs.
        if (action == 0) {
            return;
        }
        try {
            // 35 and 66 skip the vibration here.
            if (action != 35 && action != 66) {
                vibrate();
            }
            ContentResolver resolver = getContentResolver();
            switch (action) {
                case 1:
                    performGlobalAction(GLOBAL_ACTION_HOME);
                    break;
                case 2:
                    performGlobalAction(GLOBAL_ACTION_RECENTS);
                    break;
                case 3:
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    break;
                case 4:
                    if (isSupported(Build.VERSION_CODES.N, action)) {
                        performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                    }
                    break;
                case 5:
                    // 최근 앱 목록을 두 번 눌러 이전 앱으로 전환
                    if (isSupported(Build.VERSION_CODES.N, action)) {
                        // The second press comes 200 ms after the first so the recents screen has
                        // opened before it.
                        performGlobalAction(GLOBAL_ACTION_RECENTS);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                performGlobalAction(GLOBAL_ACTION_RECENTS);
                            }
                        }, 200L);
                    }
                    break;
                case 6:
                    performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                    break;
                case 7:
                    performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                    break;
                case 8:
                    if (isSupported(Build.VERSION_CODES.LOLLIPOP, action)) {
                        performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                    }
                    break;
                case 9:
                case 43:
                    if (isSupported(Build.VERSION_CODES.M, action)) {
                        // The message is shown after the toggle, so it reports the new torch
                        // state.
                        setTorch(!torchOn);
                        showToggleMessage(action, torchOn);
                    }
                    break;
                case 10: {
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                    ComponentName deviceAdmin = new ComponentName(this, ForceLockReceiver.class);
                    // Locks only when device admin is active; otherwise it opens the system prompt
                    // to grant admin and does not lock.
                    if (devicePolicyManager.isAdminActive(deviceAdmin)) {
                        devicePolicyManager.lockNow();
                    } else {
                        startNewTask(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin).putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.permission_admin)));
                    }
                    break;
                }
                case 11:
                case 67:
                    // Hide actions act on the overlay that was touched.
                    toggleViewAction(view, action);
                    break;
                case 12:
                case 63:
                    hideViewTemporarily(view, 1000, action);
                    break;
                case 13:
                case 65:
                    hideViewTemporarily(view, 10000, action);
                    break;
                case 46:
                case 64:
                    hideViewTemporarily(view, 3000, action);
                    break;
                case 14:
                    // key is the gesture's preference key, so the target is read from key + "
                    // PackageName" and key + " ActivityName"; with nothing stored the start fails
                    // and the catch below shows the error toast.
                    startNewTask(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                            .setClassName(prefs.getString(key + " PackageName", ""), prefs.getString(key + " ActivityName", ""))
                            .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
                    break;
                case 15:
                    // The stored URI is read from key + " URI" and parsed into the intent to
                    // start.
                    startNewTask(Intent.parseUri(prefs.getString(key + " URI", ""), 0));
                    break;
                case 16:
                case 38:
                case 53: {
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    boolean on = !wifiManager.isWifiEnabled();
                    wifiManager.setWifiEnabled(on);
                    // 53, 54, 55 and 57 update the control center's icon instead of showing a
                    // toast.
                    if (action == 53) {
                        ((ControlCenterService) ControlCenterService.instance).setWifiIcon(on);
                    } else {
                        showToggleMessage(action, on);
                    }
                    break;
                }
                case 17:
                case 39:
                case 54: {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    boolean on = !adapter.isEnabled();
                    if (on) {
                        adapter.enable();
                    } else {
                        adapter.disable();
                    }
                    if (action == 54) {
                        ((ControlCenterService) ControlCenterService.instance).setBluetoothIcon(on);
                    } else {
                        showToggleMessage(action, on);
                    }
                    break;
                }
                case 18:
                case 40:
                case 55: {
                    boolean on = !ContentResolver.getMasterSyncAutomatically();
                    ContentResolver.setMasterSyncAutomatically(on);
                    if (action == 55) {
                        ((ControlCenterService) ControlCenterService.instance).setSyncIcon(on);
                    } else {
                        showToggleMessage(action, on);
                    }
                    break;
                }
                case 19:
                case 41: {
                    // Switches normal to vibrate; any other ringer mode, such as silent, goes to
                    // normal.
                    boolean vibrate = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
                    audioManager.setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL);
                    // The state text is part of names[19] split on " / ": the second part when
                    // switching to vibrate, the first when switching back.
                    showActionMessage(action, names[19].split(" / ")[vibrate ? 1 : 0]);
                    break;
                }
                case 20:
                    // ADJUST_SAME with FLAG_SHOW_UI only shows the volume panel.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                    break;
                case 21:
                case 44:
                case 22:
                case 45:
                case 28:
                case 50:
                case 29:
                case 51:
                    if (action == 21 || action == 44) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    } else if (action == 22 || action == 45) {
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    } else {
                        // 28 and 50 jump to the maximum music volume, 29 and 51 to zero.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (action == 28 || action == 50) ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0, 0);
                    }
                    // Reports the resulting music volume.
                    showActionMessage(action, String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
                    break;
                case 23:
                case 42:
                case 57: {
                    // Rotation turns on when it is currently off (0) and off otherwise.
                    boolean on = Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 0;
                    Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
                    if (action == 57) {
                        ((ControlCenterService) ControlCenterService.instance).setRotationIcon(on ? 1 : 0);
                    } else {
                        showToggleMessage(action, on);
                    }
                    break;
                }
                case 24:
                    startNewTask(new Intent(Intent.ACTION_VOICE_COMMAND));
                    break;
                case 25:
                    startNewTask(new Intent(Intent.ACTION_WEB_SEARCH));
                    break;
                case 26:
                    startNewTask(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
                    break;
                case 27:
                case 62:
                    showPauseNotification(action);
                    break;
                case 30:
                    pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                    break;
                case 31:
                    pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
                    break;
                case 32:
                    pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                    break;
                case 33:
                    pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                    break;
                case 34:
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showInputMethodPicker();
                    break;
                // Handled in GestureService; these two codes skipped the vibration above.
                case 35:
                case 66:
                    ((GestureService) GestureService.instance).toggleAllHidden(action);
                    break;
                case 36:
                    if (isSupported(Build.VERSION_CODES.P, action)) {
                        performGlobalAction(GLOBAL_ACTION_TAKE_SCREENSHOT);
                    }
                    break;
                case 37:
                    // Back to automatic brightness, and any software dimming is removed.
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                    setDimLevel(0);
                    break;
                case 47:
                    startService(new Intent(this, ControlCenterService.class));
                    break;
                case 48:
                case 49: {
                    // on means the mode was manual, so it flips to automatic and the toast says
                    // ON.
                    boolean on = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
                    Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, on ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    showToggleMessage(action, on);
                    break;
                }
                case 52:
                    startNewTask(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                    break;
                case 56:
                    startService(new Intent(this, ScreenOffService.class));
                    break;
                case 58: {
                    Intent immersive = new Intent(this, ImmersiveModeService.class);
                    // Toggles on the running instance: starts the service when none exists, stops
                    // it otherwise.
                    if (ImmersiveModeService.instance == null) {
                        startService(immersive);
                    } else {
                        stopService(immersive);
                    }
                    break;
                }
                case 59:
                    startNewTask(new Intent(this, MainActivity.class));
                    break;
                case 60:
                    startService(new Intent(this, EdgeScreenLeftService.class));
                    break;
                case 61:
                    startService(new Intent(this, EdgeScreenRightService.class));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception thrown by an action is logged and shown as the error toast instead of
            // leaving the service.
            e.printStackTrace();
            showResourceMessage(R.string.error_toast);
        }
    }

    // 제스처 분류
    String classifyGesture(MotionEvent ev) {
        // Below the slop on both axes is a tap; otherwise the larger axis wins, ties going
        // vertical; e.g. slop 24, dx 100, dy -40 gives swipeRight, and dx 30, dy 30 gives
        // swipeDown.
        int dx = (int) (ev.getRawX() - downX);
        int dy = (int) (ev.getRawY() - downY);
        if (Math.abs(dx) < tapThreshold && Math.abs(dy) < tapThreshold) {
            return "singleTap";
        } else if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? "swipeRight" : "swipeLeft";
        }
        return dy > 0 ? "swipeDown" : "swipeUp";
    }

    boolean isBrightnessDrag(String gesture) {
        // Only horizontal swipes adjust brightness, and only while the brightness gesture is on.
        return brightnessGesture && (gesture.equals("swipeLeft") || gesture.equals("swipeRight"));
    }

    void handleTouchDown(MotionEvent ev, final View view) {
        downX = ev.getRawX();
        downY = ev.getRawY();
        // Wall-clock time, compared against the same clock in handleTouchMove.
        downTime = System.currentTimeMillis();
        // 터치 중에는 바를 보이게
        if (!invisibleViews.contains(view) && fullScreen && fullScreenHide) {
            showViewFully(view);
        }
        if (view == topBarView) {
            // Starting from dimLevel while dimmed keeps drags continuous below zero; 127 is used
            // when the setting is absent.
            startBrightness = dimLevel < 0 ? dimLevel : Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127);
        } else {
            // If the long-press timer fires before lift, the long-press action runs at once and
            // holdTriggered makes the up event a no-op.
            pressHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    scheduleAutoFade(view);
                    holdTriggered = true;
                    if (view == topLeftView) {
                        performAction(topLeftLongPressAction, view, AppConstants.PREFIX_TOP_LEFT + AppConstants.GESTURE_LONG_PRESS);
                    } else {
                        performAction(topRightLongPressAction, view, AppConstants.PREFIX_TOP_RIGHT + AppConstants.GESTURE_LONG_PRESS);
                    }
                }
            }, view, SystemClock.uptimeMillis() + swipeDelay);
        }
    }

    void handleTouchMove(MotionEvent ev, View view) {
        if (view == topBarView) {
            if (isBrightnessDrag(classifyGesture(ev))) {
                applyBrightnessDrag(ev);
            }
        } else if (!holdTriggered && System.currentTimeMillis() - downTime >= longPressDelay) {
            holdTriggered = true;
            pressHandler.removeCallbacksAndMessages(view);
            handleGesture(ev, view, true);
        }
    }

    void handleTouchUp(MotionEvent ev, View view) {
        if (view == topBarView) {
            // The top bar has no long press; everything is decided on lift.
            handleTopGesture(ev);
        } else if (holdTriggered) {
            // The gesture already fired, so the flag is only reset for the next touch.
            holdTriggered = false;
        } else {
            // A quick gesture: the pending long press is cancelled and the lift position decides
            // the action.
            pressHandler.removeCallbacksAndMessages(view);
            handleGesture(ev, view, false);
        }
    }

    void handleTopGesture(MotionEvent ev) {
        String gesture = classifyGesture(ev);
        scheduleAutoFade(topBarView);
        // A horizontal swipe with the brightness gesture on sets the final brightness and skips
        // the left and right actions.
        if (isBrightnessDrag(gesture)) {
            applyBrightnessDrag(ev);
            return;
        }
        // swipeUp falls to default and does nothing.
        switch (gesture) {
            case "singleTap":
                performAction(topTapAction, topBarView, AppConstants.PREFIX_TOP + AppConstants.GESTURE_SINGLE_TAP);
                break;
            case "swipeDown":
                performAction(topSwipeDownAction, topBarView, AppConstants.PREFIX_TOP + AppConstants.GESTURE_SWIPE_DOWN);
                break;
            case "swipeLeft":
                performAction(topSwipeLeftAction, topBarView, AppConstants.PREFIX_TOP + AppConstants.GESTURE_SWIPE_LEFT);
                break;
            case "swipeRight":
                performAction(topSwipeRightAction, topBarView, AppConstants.PREFIX_TOP + AppConstants.GESTURE_SWIPE_RIGHT);
                break;
            default:
                break;
        }
    }

    // 모서리 제스처 (hold: 누른 채 기다린 뒤의 "& Wait" 제스처)
    void handleGesture(MotionEvent ev, View view, boolean hold) {
        scheduleAutoFade(view);
        boolean left = view == topLeftView;
        String prefix = left ? AppConstants.PREFIX_TOP_LEFT : AppConstants.PREFIX_TOP_RIGHT;
        switch (classifyGesture(ev)) {
            case "singleTap":
                if (hold) {
                    performAction(left ? topLeftLongPressAction : topRightLongPressAction, view, prefix + AppConstants.GESTURE_LONG_PRESS);
                } else {
                    performAction(left ? topLeftTapAction : topRightTapAction, view, prefix + AppConstants.GESTURE_SINGLE_TAP);
                }
                break;
            case "swipeDown":
                if (hold) {
                    performAction(left ? topLeftHoldSwipeDownAction : topRightHoldSwipeDownAction, view, prefix + AppConstants.GESTURE_SWIPE_DOWN_WAIT);
                } else {
                    performAction(left ? topLeftSwipeDownAction : topRightSwipeDownAction, view, prefix + AppConstants.GESTURE_SWIPE_DOWN);
                }
                break;
            case "swipeRight":
                // Only inward swipes count: right on the left corner, left on the right corner.
                if (left) {
                    performAction(hold ? topLeftHoldSwipeRightAction : topLeftSwipeRightAction, view, prefix + (hold ? AppConstants.GESTURE_SWIPE_RIGHT_WAIT : AppConstants.GESTURE_SWIPE_RIGHT));
                }
                break;
            case "swipeLeft":
                if (!left) {
                    performAction(hold ? topRightHoldSwipeLeftAction : topRightSwipeLeftAction, view, prefix + (hold ? AppConstants.GESTURE_SWIPE_LEFT_WAIT : AppConstants.GESTURE_SWIPE_LEFT));
                }
                break;
            default:
                break;
        }
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleTouchDown(ev, view);
                    break;
                case MotionEvent.ACTION_UP:
                    handleTouchUp(ev, view);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleTouchMove(ev, view);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled touch clears the hold state and the pending long press.
                    holdTriggered = false;
                    pressHandler.removeCallbacksAndMessages(view);
                    break;
                default:
                    break;
            }
            // Always consumes, so every later event of the touch reaches this listener.
            return true;
        }
    };
}
