package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.Logger;
import com.app.skillist.gesturebar.etc.ScreenOffView;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows a full-screen black overlay while raising the system screen timeout so the display stays
 * on. Every exit trigger (screen off, recents, incoming call, key press, on-button) only calls
 * stopSelf(), and onDestroy() undoes the timeout, overlay, receiver and call listener.
 */
public class ScreenOffService extends Service {

    String logTag = "ScreenOffService";
    int originalTimeout = 30000;    //화면 타임아웃 초기값을 저장할 변수(초기값은 30초)

    ScreenOffView lockView;
    WindowManager windowManager;
    PhoneStateListener phoneStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 처음에 실행되는 메소드
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything else changes the timeout, because it saves the current value
        // that onDestroy() restores.
        disableScreenTimeout();
        registerScreenOffReceiver();
        listenForCalls();
        showLockView();
    }

    /**
     * 종료되었을 때 동작
     */
    @Override
    public void onDestroy() {
        // Restored before the view removal so that a failure there cannot leave the screen timeout
        // at the maximum.
        setScreenTimeout(originalTimeout);  //화면 타임아웃 시간을 원래대로 복원
        try {   //검은색 화면 제거
            // Clears the immersive flags before removal so the navigation bar comes back.
            lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // removeView throws if the view was never attached. The catch keeps the receiver and
            // listener cleanup below running.
            windowManager.removeView(lockView);
            Logger.log(logTag, "검은색 view 제거");
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(screenOffReceiver);  //Screen Off 리시버 제거
        Logger.log(logTag, "Screen Off 리시버 제거");
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);  //전화 리스너 제거
        super.onDestroy();
    }

    /**
     * Screen Off 시 발생하는 리시버
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.log(logTag, "액션 " + action);
            if (StringUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {    //화면이 꺼졌을 때
                stopSelf(); //검은색 화면 제거
            } else if (StringUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  //다른 앱이 켜졌을 때(특히 최근 기록 버튼)
                String reason = intent.getStringExtra("reason");
                // A null reason never matches, so only the recents button ends the overlay, and
                // other dialog-close reasons are ignored.
                if (reason != null && StringUtils.equals(reason, "recentapps")) {
                    stopSelf(); //검은색 화면 제거
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the service is not recreated, so the overlay and timeout
        // change are not reapplied.
        return START_NOT_STICKY;
    }

    void disableScreenTimeout() {   //화면 타임아웃 비활성화
        try {
            // The value is in milliseconds, e.g. 30000 = 30 s. If the setting is missing, the
            // field keeps its 30000 default and that is what gets restored.
            originalTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        setScreenTimeout(Integer.MAX_VALUE);    //0 은 시스템 최소값으로 바뀌므로 최대값(사실상 꺼지지 않음)
    }

    void setScreenTimeout(int timeout) {    //화면 꺼지기까지의 시간 설정
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
            Logger.log(logTag, "화면 " + timeout + "초로 바꿈");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void registerScreenOffReceiver() {  //Screen off 리시버 등록
        try {
            IntentFilter screenOffIntentFilter = new IntentFilter();
            screenOffIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenOffIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(screenOffReceiver, screenOffIntentFilter);
            Logger.log(logTag, "Screen Off 리시버 추가");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void listenForCalls() { //전화 리스너 모듈
        phoneStateListener = new PhoneStateListener() {  //전화 상태 리스너
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) { //전화 수신 중일 때
                    Logger.log(logTag, "벨소리 울리는 중");
                    stopSelf(); //검은색 화면 제거
                }
            }
        };

        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    void showLockView() {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        lockView = new ScreenOffView(this);

        //버튼 클릭 감지 리스너 설정
        lockView.setLockKeyEventCallbackListener(new ScreenOffView.ScreenOffKeyEventCallback() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                Logger.log(logTag, "버튼 클릭");
                stopSelf(); //검은색 화면 제거
            }
        });

        ImageView imageViewScreenOnButton = (ImageView) lockView.findViewById(R.id.imageview_screen_on);    //화면 켜는 버튼 가져오기
        imageViewScreenOnButton.setOnClickListener(new View.OnClickListener() { //화면 켜는 버튼 눌렀을 때
            @Override
            public void onClick(View v) {
                stopSelf();     //검은 화면 제거
            }
        });

        //네비게이션 바를 숨기고 몰입 모드 유지
        lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The overlay window covers the whole screen, including beyond decor limits, and the
        // translucent format keeps alpha in the view.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(  //layout 변수 설정을 위한 변수 생성
                WindowManager.LayoutParams.MATCH_PARENT,    //너비
                WindowManager.LayoutParams.MATCH_PARENT,    //높이
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,   //레이아웃 종류
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,   //Flag(전체 화면 설정)
                PixelFormat.TRANSLUCENT //투명화
        );
        windowManager.addView(lockView, layoutParams);

        Logger.log(logTag, "검은색 view 추가");
    }
}
