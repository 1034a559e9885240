/*
 * Device-admin receiver whose empty onReceive leaves every admin broadcast it gets unhandled.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class ForceLockReceiver extends DeviceAdminReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {}
}
