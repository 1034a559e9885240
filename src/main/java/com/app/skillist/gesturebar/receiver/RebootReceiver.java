package com.app.skillist.gesturebar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.QuickSettingService;

// 리부팅 시 실행되는 리시버
public class RebootReceiver extends BroadcastReceiver {
    /**
     * Runs only on N or later, where quick settings tiles exist, and only when the accessibility
     * service has not started. It asks for the tile to be shown off (state 1).
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 접근성 서비스가 꺼져 있으면 알림 타일 상태를 갱신
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && GestureAccessibilityService.context == null) {
            try {
                // 부팅 상태로 알림 타일을 off로 바꾸기
                QuickSettingService.requestTileState(1, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
