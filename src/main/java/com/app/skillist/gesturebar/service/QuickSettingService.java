package com.app.skillist.gesturebar.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;

// 안드로이드 N부터 알림에서 빠른설정을 지원합니다.
public class QuickSettingService extends TileService {

    static int tileState = 0; // 0: 변경 없음. 1: 끄기 요청. 2: 켜기 요청.

    /**
     * A tile can be updated only while it is listening. The wanted state is stored here and
     * applied in the next onStartListening.
     */
    public static void requestTileState(int state, Context context) {
        tileState = state;
        requestListeningState(context.getApplicationContext(), new ComponentName(context, QuickSettingService.class));
    }

    void setTileOn() {
        // getQsTile can return null outside a listening session, hence the check.
        Tile tile = getQsTile();
        if (tile != null) {
            setTileState(tile, Tile.STATE_ACTIVE);
        }
    }

    // 타일 업데이트
    void setTileState(Tile tile, int state) {
        tile.setState(state);
        tile.updateTile();
    }

    void setTileOff() {
        Tile tile = getQsTile();
        if (tile != null) {
            setTileState(tile, Tile.STATE_INACTIVE);
        }
    }

    /**
     * Clears the request so later listening sessions leave the tile alone. Calling onStopListening
     * directly only runs that callback.
     */
    void resetState() {
        tileState = 0;
        onStopListening();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();

        switch (tileState) {
            case 1: // 끄기 해야 하는 상태
                setTileOff();
                resetState();
                break;
            case 2: // 켜기 해야 하는 상태
                setTileOn();
                resetState();
                break;
        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();

        // The tile starts on only when the accessibility service runs and the bars are not hidden.
        // Otherwise it starts off, including when reading the flag throws.
        if (GestureAccessibilityService.context != null) {
            try {
                if (!GestureAccessibilityService.barsHidden) { // 바 숨김 상태가 아니라면 타일 켜기
                    setTileOn();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setTileOff();
    }

    @Override
    public void onClick() {
        Tile tile = getQsTile();

        if (tile != null) {
            // 먼저 접근성이 enable 상태인지 확인부터 즉, 아직 context가 살아있는지 확인하고
            if (GestureAccessibilityService.context == null) {
                // 접근성이 설정 되어 있지 않다면, 접근성 설정되어 있지 않다는 토스트 메시지를 띄우고,
                // 접근성 설정을 하러 이동해줍니다.
                Toast.makeText(QuickSettingService.this, R.string.accessibility_on2, Toast.LENGTH_SHORT).show();
                setTileState(tile, Tile.STATE_INACTIVE);

                // 접근성 설정 화면으로 이동
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

            } else {
                // Any other state, such as unavailable, changes nothing.
                switch (tile.getState()) {
                    case Tile.STATE_INACTIVE: // 비활성 상태이므로 활성 상태로 변경하고 알림 제거.
                        setTileState(tile, Tile.STATE_ACTIVE);
                        try {
                            if (GestureAccessibilityService.context != null) { // null 상태를 다시 체크
                                ((GestureAccessibilityService) GestureAccessibilityService.context).dismissNotification();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case Tile.STATE_ACTIVE: // 활성 상태이므로 비활성 상태로 변경하고 일시정지 알림 표시
                        setTileState(tile, Tile.STATE_INACTIVE);
                        try {
                            if (GestureAccessibilityService.context != null) { // null 상태를 다시 체크
                                ((GestureAccessibilityService) GestureAccessibilityService.context).showPauseNotification(27);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                onStopListening();
            }
        }
    }
}
