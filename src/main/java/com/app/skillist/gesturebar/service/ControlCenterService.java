/*
 * Shows a floating control panel as a system-alert dialog, and the service stays alive only while
 * the panel is open. Without write-settings permission, onCreate has the accessibility service
 * show a message, opens the system permission page and stops. Otherwise it sets the static
 * instance, registers for screen-off and close-system-dialog broadcasts, and builds the panel.
 * Buttons forward numeric action codes to the accessibility service, and the seek bars write
 * brightness and music volume directly. Every dismissal reaches onDismiss, which stops the
 * service, and then onDestroy clears instance and unregisters the receiver.
 */
package com.app.skillist.gesturebar.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.Logger;

import org.apache.commons.lang3.StringUtils;

public class ControlCenterService extends Service implements DialogInterface.OnDismissListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    String logTag = "ControlCenter";

    /**
     * Set to this service once permission is granted and reset in onDestroy. The icon setters load
     * drawables through it, and the media refresh chain stops once it is null.
     */
    static Context instance = null;

    AudioManager audioManager;
    AlertDialog dialog;

    ImageButton bluetoothButton;
    ImageButton wifiButton;
    ImageButton syncButton;
    ImageButton rotationButton;
    ImageButton mediaButton;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below Marshmallow canWriteSettings returns true, so this branch runs only where the
        // permission must be granted at runtime.
        if (!canWriteSettings()) {
            ((GestureAccessibilityService) GestureAccessibilityService.context).showMessageIfEnabled(R.string.permission_control_center);
            startActivity(
                    new Intent(
                            Settings.ACTION_MANAGE_WRITE_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setData(Uri.parse("package:" + getPackageName()))
            );
            // The service stops itself here, so the user has to open the panel again after
            // granting permission.
            this.stopSelf();
        } else {
            // instance must be set before showControlCenter, because every icon setter passes it
            // to ContextCompat.getDrawable.
            instance = this;
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // 화면 꺼짐 및 팝업 닫기를 처리하기 위한 리시버 등록
            registerScreenReceiver();
            showControlCenter();
        }
    }

    /**
     * Dismisses the panel when the screen turns off, or when a close-system-dialogs broadcast
     * carries the reason homekey or recentapps; other reasons are only logged.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (StringUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                dismissDialog();
            } else if (StringUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                Logger.log(logTag, "버튼 이벤트 받음" + reason);
                if (reason != null) {
                    Logger.log(logTag, reason);
                    if (StringUtils.equals(reason, "recentapps") || StringUtils.equals(reason, "homekey")) {
                        dismissDialog();
                    }
                }
            }
        }
    };

    void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setRotationIcon(int state) {
        // Takes the ACCELEROMETER_ROTATION value, where 0 means auto-rotation is off and any other
        // value means on.
        if (state == 0) { // 꺼짐 상태.
            rotationButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_auto_rotation_off));
        } else {
            rotationButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_auto_rotation_on));
        }
    }

    void setWifiIcon(boolean state) {
        if (state) {
            wifiButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_wifi_on));
        } else {
            wifiButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_wifi_off));
        }
    }

    @SuppressLint("RestrictedApi")
    void showControlCenter() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_control_center, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.ControlCenter));
        dialog = builder.setView(dialogView).create();
        // TYPE_SYSTEM_ALERT lets a dialog created from a service, which has no activity window, be
        // drawn over other apps.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.ControlCenterAnimation;
        dialog.setOnDismissListener(this);
        dialog.show();

        // 화면 가로 폭의 80% 사이즈로 재조정.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The width is applied after show() on a copy of the live window attributes. For example,
        // a display width of 1080 px gives (int)(1080 * 0.8) = 864 px.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = (int) (GestureAccessibilityService.displayWidth * 0.8);
        dialog.getWindow().setAttributes(layoutParams);

        // 버튼들 초기화 및 상태 설정
        // Wifi
        wifiButton = (ImageButton) dialogView.findViewById(R.id.button_wifi);
        wifiButton.setOnClickListener(this);
        setWifiIcon(isWifiEnabled());

        // Bluetooth
        bluetoothButton = (ImageButton) dialogView.findViewById(R.id.button_bluetooth);
        bluetoothButton.setOnClickListener(this);
        setBluetoothIcon(isBluetoothEnabled());

        // Sync
        syncButton = (ImageButton) dialogView.findViewById(R.id.button_sync);
        syncButton.setOnClickListener(this);
        setSyncIcon(isSyncEnabled());

        // Rotation
        rotationButton = (ImageButton) dialogView.findViewById(R.id.button_rotation);
        rotationButton.setOnClickListener(this);
        setRotationIcon(getRotationSetting());

        // 밝기 조절 SeekBar
        try {
            // Throws SettingNotFoundException if brightness is unset, and then the seek bar is
            // left without max, progress or listener.
            int brightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            SeekBar brightnessControl = (SeekBar) dialogView.findViewById(R.id.seekbar_brightness);
            // 255 matches the 0 to 255 range of SCREEN_BRIGHTNESS, so progress maps one to one to
            // the stored value.
            brightnessControl.setMax(255);
            brightnessControl.setProgress(brightness);
            brightnessControl.setOnSeekBarChangeListener(this);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // 미디어 조작 버튼들
        mediaButton = (ImageButton) dialogView.findViewById(R.id.button_pause);
        mediaButton.setOnClickListener(this);
        // 미디어 버튼을 현재 상태에 맞게 변경
        updateMediaButton();

        ((ImageButton) dialogView.findViewById(R.id.button_pre)).setOnClickListener(this);

        ((ImageButton) dialogView.findViewById(R.id.button_next)).setOnClickListener(this);

        // 미디어 볼륨 조절 SeekBar
        try {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            SeekBar volumeControl = (SeekBar) dialogView.findViewById(R.id.seekbar_media_volume);
            // The range is the device's music stream maximum, so progress is a volume step index,
            // not a percentage.
            volumeControl.setMax(maxVolume);
            volumeControl.setProgress(currentVolume);
            volumeControl.setOnSeekBarChangeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 미디어 버튼 변경 후 반복 갱신 중지 여부
    boolean countdownStopped = false;

    // 미디어 재생 여부 상태 (아이콘 설정에 사용됨)
    boolean musicPlaying = false;

    // 버튼 클릭 이벤트 처리
    @Override
    public void onClick(View view) {
        try {
            // Each button id maps to a numeric action code for the accessibility service's
            // performAction. An id not listed leaves 0, which is still forwarded.
            int action = 0;
            switch (view.getId()) {
                case R.id.button_wifi:
                    action = 53;
                    break;
                case R.id.button_bluetooth:
                    action = 54;
                    break;
                case R.id.button_sync:
                    action = 55;
                    break;
                case R.id.button_rotation:
                    action = 57;
                    break;
                // countdownStopped is cleared first, since an earlier state change may have left
                // it true, and then every scheduled refresh would skip its work.
                case R.id.button_pause:
                    // 아이콘 반복 갱신을 다시 허용
                    countdownStopped = false;
                    // 500ms 간격으로 최대 4번 아이콘을 갱신하고 끝내도록 함.
                    scheduleMediaRefresh(1);
                    action = 30;
                    break;
                case R.id.button_pre:
                    action = 32;
                    break;
                case R.id.button_next:
                    action = 33;
                    break;
            }
            ((GestureAccessibilityService) GestureAccessibilityService.context).performAction(action, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // 팝업창이 닫힌 경우 서비스도 종료
        this.stopSelf();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each change is written straight to the system. The brightness write is wrapped because
        // it can throw if write permission is withdrawn while the panel is open.
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                try {
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seekbar_media_volume:
                // Flags 0 change the volume without showing the system volume UI or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Polls the media state every 500 ms on the calling thread's looper. Count 1 runs at 500 ms
     * and count 4 at 2000 ms, which does not reschedule, so at most four refreshes follow one tap.
     * The chain ends early when updateMediaButton sees a change or instance becomes null.
     */
    void scheduleMediaRefresh(final int count) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!countdownStopped) {
                    Logger.log(logTag, "카운트 " + count);
                    updateMediaButton();
                    if (!countdownStopped && count < 4 && ControlCenterService.instance != null) {
                        scheduleMediaRefresh(count + 1);
                    }
                }
            }
        }, 500);
    }

    void setBluetoothIcon(boolean state) {
        if (state) {
            bluetoothButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_bluetooth_on));
        } else {
            bluetoothButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_bluetooth_off));
        }
    }

    void setSyncIcon(boolean state) {
        if (state) {
            syncButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_sync_on));
        } else {
            syncButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_sync_off));
        }
    }

    @SuppressLint("RestrictedApi")
    boolean canWriteSettings() {
        // Below Marshmallow WRITE_SETTINGS is granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(getApplicationContext());
        } else {
            return true;
        }
    }

    boolean isWifiEnabled() {
        return ((WifiManager) getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth has no default adapter and reads as disabled.
        return adapter != null && adapter.isEnabled();
    }

    boolean isSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    int getRotationSetting() {
        return Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    // 미디어 컨트롤 아이콘 변경
    void updateMediaButton() {
        // The icon changes only on a transition between playing and not playing, tracked in
        // musicPlaying, which starts false. Each transition also sets countdownStopped to end the
        // polling loop, while an unchanged state leaves icon and flag alone.
        try {
            if (audioManager.isMusicActive()) {
                if (!musicPlaying) { // 재생되고 있지 않았는데, 이번에 재생되는 경우 아이콘 변경
                    mediaButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_media_pause));
                    // 음악이 재생되고 있으므로 pause 아이콘으로 변경
                    musicPlaying = true;
                    // 반복 갱신 중지
                    countdownStopped = true;
                }
            } else { // 음악이 재생되지 않는 상태
                if (musicPlaying) { // 재생되고 있다가, 멈춘 경우 아이콘 변경
                    mediaButton.setBackground(ContextCompat.getDrawable(instance, R.drawable.control_media_play));
                    // 음악이 재생되고 있지 않으므로 재생 아이콘으로 변경
                    musicPlaying = false;
                    countdownStopped = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 대화 상자 닫기
    void dismissDialog() {
        // 팝업 닫기 (onDismiss 를 통해 서비스도 종료됨)
        try {
            // dismiss triggers onDismiss, which stops the service. On failure the exception is
            // printed and the panel stays open.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.log(logTag,"제어센터 서비스 종료");
        // Clearing instance marks the service as gone, which ends any pending media refresh chain.
        instance = null;
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
