/*
 * Handles taps on two app notifications, told apart by the intent action and by an "id" extra that
 * must match the expected request code. A match cancels that notification and then, if the
 * accessibility service is running (its static context is non-null), either restores the hidden
 * bars or turns off the torch. The notification is cancelled even when the service is gone, and
 * any exception is only printed.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import org.apache.commons.lang3.StringUtils;

// 알림이 터치되었을 때를 처리
public class NotificationTouchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringUtils.equals(intent.getAction(), "com.app.skillist.gesturebar.pause")) { // bars hidden | 바 숨김 상태인 경우
            try {
                int noti_id = intent.getIntExtra("id", 0);
                // Ids other than the main request code are ignored, and their notification is left
                // in place.
                if (noti_id == AppConstants.REQUEST_CODE_MAIN) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(noti_id);
                    if (GestureAccessibilityService.context != null) {
                        // 숨긴 바 복원
                        ((GestureAccessibilityService) GestureAccessibilityService.context).restoreBars();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (StringUtils.equals(intent.getAction(), "com.app.skillist.gesturebar.flash")) { // 손전등 켜짐 상태
            try {
                int noti_id = intent.getIntExtra("id", 0);
                // The torch notification carries the service request code, and other ids are
                // ignored.
                if (noti_id == AppConstants.REQUEST_CODE_SERVICE) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(noti_id);
                    if (GestureAccessibilityService.context != null) {
                        // 손전등 끄기
                        ((GestureAccessibilityService) GestureAccessibilityService.context).turnOffTorch();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
