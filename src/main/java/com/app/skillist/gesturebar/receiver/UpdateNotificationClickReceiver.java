/*
 * Handles the tap on the update notification posted by UpdatedReceiver. For the matching action
 * and id it cancels that ongoing notification and brings up MainActivity.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.skillist.gesturebar.activity.MainActivity;
import com.app.skillist.gesturebar.etc.AppConstants;

import org.apache.commons.lang3.StringUtils;

// 업데이트 알림 클릭 처리
public class UpdateNotificationClickReceiver extends BroadcastReceiver {

    /**
     * Starts MainActivity from a receiver context, so callers must include FLAG_ACTIVITY_NEW_TASK
     * among the flags.
     */
    void startMainActivity(Context context, int flag) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(flag);
        context.startActivity(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (StringUtils.equals(intent.getAction(), "com.app.skillist.gesturebar.updated")) {
            try {
                int noti_id = intent.getIntExtra("id", 0);
                if (noti_id == AppConstants.REQUEST_CODE_SETTINGS) {
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(noti_id);
                    // SINGLE_TOP reuses a MainActivity already at the top of the task instead of
                    // stacking a second one.
                    startMainActivity(context, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch (Exception e) {
                e.printStackTrace();

                // 예외 발생 시 새 태스크로 실행
                try {
                    // After any failure above, the launch is retried with NEW_TASK alone.
                    startMainActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
