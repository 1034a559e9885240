/*
 * Keeps the navigation bar hidden by holding a zero-width overlay window that carries immersive
 * system-UI flags for as long as the service runs. onCreate records the static instance and adds
 * the overlay. onDestroy clears the flags, removes the window and resets instance, so instance is
 * non-null only while the service exists.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.app.skillist.gesturebar.etc.Logger;

public class ImmersiveModeService extends Service {

    String logTag = "ImmersiveModeService";

    WindowManager windowManager;
    View overlayView;
    static Context instance = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        addOverlay();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky, so the system does not recreate the service and its overlay after killing
        // it.
        return START_NOT_STICKY;
    }

    // 빈 화면 오버레이 추가
    void addOverlay() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        overlayView = new View(this);
        overlayView.setBackgroundColor(Color.BLACK);
        overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Width 0 with full height keeps the black view from covering content, while
        // NOT_TOUCH_MODAL passes touches outside it through to other windows.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        windowManager.addView(overlayView, layoutParams);
        Logger.log(logTag,"immersive view 추가");
    }

    @Override public void onDestroy() {
        try {
            // The flags are reset before removal so the bars come back.
            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            windowManager.removeView(overlayView);
            Logger.log(logTag, "Immersive view 제거");
        } catch (Exception e) {
            e.printStackTrace();
        }

        instance = null;
        super.onDestroy();
    }
}
