/*
 * Posts an ongoing, max-priority notification telling the user the app was updated. It fires when
 * this receiver runs or when the nested legacy receiver sees a package broadcast for this app's
 * own package. Tapping it sends the "updated" broadcast with the settings request code as "id",
 * which UpdateNotificationClickReceiver checks before cancelling it. Reposting reuses the same id,
 * so it replaces any earlier copy.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;

import org.apache.commons.lang3.StringUtils;

// 업데이트 후 사용자에게 알리기
public class UpdatedReceiver extends BroadcastReceiver {

    public static void showUpdateNotification(Context context) {
        int noti_id = AppConstants.REQUEST_CODE_SETTINGS;

        // 알림 터치 시 업데이트 알림 클릭 브로드캐스트 전송
        Intent intent = new Intent("com.app.skillist.gesturebar.updated");
        intent.putExtra("id", noti_id);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // 알림 구성
        final Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_skylight_notification)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(context.getResources().getString(R.string.notification_message_update_title))
                .setContentText(context.getResources().getString(R.string.notification_message_update_message))
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setOngoing(true)
                .setContentIntent(contentIntent);
        // setColor exists only from Lollipop on, and the value is an opaque ARGB accent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(0xffffa726);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(noti_id, builder.build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        showUpdateNotification(context);
    }

    // 패키지 업데이트 브로드캐스트를 처리하는 리시버
    public static class LegacyUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The package name arrives as the scheme-specific part of the data URI, for example
            // package:com.app.skillist.gesturebar, so updates of other apps are ignored.
            if (intent != null && intent.getData() != null && StringUtils.equals(context.getPackageName(), intent.getData().getSchemeSpecificPart())) {
                // 이 앱의 업데이트라면 안내 알림 표시
                showUpdateNotification(context);
            }
        }
    }
}
