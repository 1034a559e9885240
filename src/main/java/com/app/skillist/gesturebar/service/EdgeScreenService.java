/*
 * Shows a full-screen overlay popup with five slots that either launch saved apps or call saved
 * phone numbers, and switches between the two sets on a horizontal swipe. onCreate has the
 * subclass build the view and animations, looks up the layouts, adds the view to the window and
 * renders the mode last saved in preferences. Slot contents come from preference keys built on a
 * slot key such as "Edge App 3", and each mode change is written back. A slot click or a key event
 * plays the hide animation and then stops the service, whose onDestroy removes the overlay.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.etc.EdgeScreenView;
import com.app.skillist.gesturebar.etc.Logger;

import org.apache.commons.lang3.StringUtils;

// 엣지 스크린 팝업 공통 처리 (앱 / 연락처 슬롯)
public abstract class EdgeScreenService extends Service {

    /**
     * Slots per mode; keys are numbered 1..SLOT_COUNT, so "Edge App 1" through "Edge App 5".
     */
    static final int SLOT_COUNT = 5;

    String logTag = "EdgeScreenService";

    /**
     * Root overlay; createView must assign it, because onCreate dereferences it right after that
     * call.
     */
    EdgeScreenView view;
    Context context;
    /**
     * Either "apps" or "contacts", and set only through saveMode.
     */
    String mode;
    LinearLayout appsLayout;
    LinearLayout contactsLayout;
    TextView modeText;
    /**
     * Both animations must be set by loadAnimations; hideAnimation's duration also times stopSelf
     * in hideScreen.
     */
    Animation showAnimation;
    Animation hideAnimation;

    WindowManager windowManager;
    SharedPreferences prefs;

    /**
     * Called first in onCreate and must set view before returning.
     */
    abstract void createView();

    /**
     * Called after createView and must set showAnimation and hideAnimation, which are used without
     * null checks.
     */
    abstract void loadAnimations();

    /**
     * Called from swipeListener when a swipe ends with leftward travel; the subclass decides what
     * it means.
     */
    abstract void onSwipeLeft();

    abstract void onSwipeRight();

    /**
     * Receives the slot key, e.g. "Edge App 2", when that slot is empty or its saved activity
     * can't be started; hideScreen runs right after.
     */
    abstract void selectApplication(String slotKey);

    /**
     * Receives the slot key, e.g. "Edge Contact 2", for an empty slot; hideScreen runs right
     * after.
     */
    abstract void selectContact(String slotKey);

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound, so no binder is offered.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);

        // Order matters: the view must exist before the lookups and the window add below, and the
        // animations before startAnimation.
        createView();
        loadAnimations();
        appsLayout = (LinearLayout) view.findViewById(R.id.linear_apps);
        contactsLayout = (LinearLayout) view.findViewById(R.id.linear_contacts);
        modeText = (TextView) view.findViewById(R.id.text_mode);

        // 버튼 클릭 시 닫기
        view.setKeyEventCallbackListener(new EdgeScreenView.EdgeKeyEventCallback() {
            @Override
            public void onKeyEvent(KeyEvent keyEvent) {
                hideScreen();
            }
        });
        // The root also gets swipeListener, so a swipe over empty space switches modes too.
        view.setOnTouchListener(swipeListener);

        // 키 입력을 받도록 포커스 가능한 전체 화면 오버레이
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, layoutParams);

        // 마지막 모드로 표시
        if (StringUtils.equals(prefs.getString(AppConstants.EDGE_SCREEN_STATE_KEY, "apps"), "contacts")) {
            showContacts();
        } else {
            showApps();
        }
        view.startAnimation(showAnimation);
        Logger.log(logTag, "엣지 스크린 추가 " + mode);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so if the process is killed the popup is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A failed removal is only logged, so super.onDestroy still runs.
        try {
            windowManager.removeView(view);
            Logger.log(logTag, "엣지 스크린 제거");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // 가로 스와이프 감지 (슬롯 위에서 시작해도 동작)
    View.OnTouchListener swipeListener = new View.OnTouchListener() {
        // Raw screen coordinates are used because the listener is shared by the root and every
        // slot, each with its own local origin.
        float downX, downY;

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                float dx = ev.getRawX() - downX;
                // A swipe needs horizontal travel beyond the touch slop and larger than the
                // vertical travel; e.g. slop 24, dx -80, dy 30 is a left swipe, while dx 20 is
                // ignored.
                if (Math.abs(dx) > ViewConfiguration.get(context).getScaledTouchSlop() && Math.abs(dx) > Math.abs(ev.getRawY() - downY)) {
                    if (dx < 0) {
                        onSwipeLeft();
                    } else {
                        onSwipeRight();
                    }
                    // Consuming the up event on a slot keeps its click from also firing after a
                    // swipe.
                    return true;
                }
            }
            // The root consumes the stream so it keeps getting events after ACTION_DOWN; slots
            // return false so their own click handling still runs.
            return v == view;
        }
    };

    /**
     * mode updates in memory at once; apply() writes the preference asynchronously.
     */
    void saveMode(String newMode) {
        mode = newMode;
        prefs.edit().putString(AppConstants.EDGE_SCREEN_STATE_KEY, mode).apply();
    }

    // 앱 슬롯 표시: 저장된 앱은 실행, 빈 슬롯이나 지워진 앱은 앱 선택
    void showApps() {
        saveMode("apps");
        contactsLayout.setVisibility(View.GONE);
        appsLayout.setVisibility(View.VISIBLE);
        // Slots are rebuilt on each switch, so old slots and listeners don't pile up.
        appsLayout.removeAllViews();
        modeText.setText(R.string.edge_apps);

        for (int i = 1; i <= SLOT_COUNT; i++) {
            final String key = "Edge App " + i;
            final String packageName = prefs.getString(key + " PackageName", null);
            final String activityName = prefs.getString(key + " ActivityName", null);
            // An empty slot shows a large "+" at size 24; a saved app shows its stored name at
            // size 12 to leave room for the icon above it.
            TextView slot = addSlot(appsLayout, packageName == null ? "+" : prefs.getString(key + " Name", ""), packageName == null ? 24 : 12);

            if (packageName != null) {
                try {
                    // If the package or activity no longer exists the exception is logged and the
                    // slot keeps only its text.
                    Drawable icon = getPackageManager().getActivityIcon(new ComponentName(packageName, activityName));
                    // 40 dp icon; e.g. density 2.75 gives 110 px.
                    int size = (int) (40 * getResources().getDisplayMetrics().density);
                    // setCompoundDrawables draws nothing without explicit bounds.
                    icon.setBounds(0, 0, size, size);
                    slot.setCompoundDrawables(null, icon, null, null);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (packageName == null) {
                        selectApplication(key);
                    } else {
                        try {
                            // NEW_TASK is required when starting an activity from a service
                            // context.
                            startActivity(new Intent(Intent.ACTION_MAIN)
                                    .addCategory(Intent.CATEGORY_LAUNCHER)
                                    .setComponent(new ComponentName(packageName, activityName))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (ActivityNotFoundException e) {
                            selectApplication(key); // 지워진 앱은 다시 선택
                        }
                    }
                    // Runs after either branch, so the popup closes after launching or after
                    // handing off to selectApplication.
                    hideScreen();
                }
            });
        }
    }

    // 연락처 슬롯 표시: 저장된 번호로 전화, 빈 슬롯은 연락처 선택
    void showContacts() {
        saveMode("contacts");
        appsLayout.setVisibility(View.GONE);
        contactsLayout.setVisibility(View.VISIBLE);
        contactsLayout.removeAllViews();
        modeText.setText(R.string.edge_contacts);

        for (int i = 1; i <= SLOT_COUNT; i++) {
            final String key = "Edge Contact " + i;
            final String phoneNumber = prefs.getString(key + " PhoneNumber", null);
            // Contacts use size 24 whether the slot shows "+" or a short name.
            TextView slot = addSlot(contactsLayout, phoneNumber == null ? "+" : prefs.getString(key + " ShortName", ""), 24);

            slot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phoneNumber == null) {
                        selectContact(key);
                    } else {
                        // ACTION_CALL places the call directly instead of opening the dialer.
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    hideScreen();
                }
            });
        }
    }

    TextView addSlot(LinearLayout layout, String text, int textSize) {
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        // White at alpha 0x33, about 20% opaque.
        background.setColor(0x33FFFFFF);
        background.setCornerRadius(12 * dp);

        TextView slot = new TextView(context);
        slot.setText(text);
        slot.setTextSize(textSize);
        slot.setTextColor(Color.WHITE);
        slot.setGravity(Gravity.CENTER);
        // Single line with an end ellipsis so long names fit the 72 dp slot.
        slot.setSingleLine(true);
        slot.setEllipsize(TextUtils.TruncateAt.END);
        slot.setBackground(background);
        // Sharing swipeListener lets a swipe that starts on a slot still switch modes.
        slot.setOnTouchListener(swipeListener);

        // 72 dp square with 4 dp above and below; e.g. density 2.0 gives 144 px slots and 8 px
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (72 * dp), (int) (72 * dp));
        params.setMargins(0, (int) (4 * dp), 0, (int) (4 * dp));
        layout.addView(slot, params);
        return slot;
    }

    // 닫기 애니메이션 후 제거
    void hideScreen() {
        // stopSelf waits the hide animation's duration so the animation plays before onDestroy
        // removes the view.
        view.startAnimation(hideAnimation);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, hideAnimation.getDuration());
    }
}
