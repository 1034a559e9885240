package com.app.skillist.gesturebar.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

// Test host: binds GestureAccessibilityService as Android does when the user switches it on,
// starts the services it asks for, and unbinds it again (the services keep static state between tests).
public class TestHost {

    ServiceController<GestureAccessibilityService> accessibility;
    ServiceController<GestureService> gesture;

    public GestureAccessibilityService bind() {
        ShadowSettings.setCanDrawOverlays(true);
        accessibility = Robolectric.buildService(GestureAccessibilityService.class).create();
        // create() runs only onCreate, and Android calls onServiceConnected itself once bound, so
        // it is called here.
        accessibility.get().onServiceConnected();
        // Takes, and removes, the intent the service passed to startService while connecting.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        gesture = Robolectric.buildService(GestureService.class, started).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bars are added after 400 ms
        return accessibility.get();
    }

    public GestureService gestureService() {
        return gesture.get();
    }

    public void unbind() {
        // Null checks let unbind run after a bind that failed partway.
        if (gesture != null) {
            gesture.destroy();
        }
        if (accessibility != null) {
            accessibility.destroy();
        }
        GestureAccessibilityService.barsHidden = false; // a new process starts with the bars shown
        // Runs callbacks posted while destroying, so none of them fire in the next test.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // A touch from (x, y) moved by (dx, dy), as Android dispatches it to an overlay view.
    public static void swipe(View view, float x, float y, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // All three events share the down time. The move lands halfway, e.g. x 100 with dx 40
        // moves to 120 and lifts at 140.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
