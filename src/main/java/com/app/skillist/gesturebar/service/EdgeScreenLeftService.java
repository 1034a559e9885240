/*
 * Left-edge variant of the edge screen panel. It rearranges the shared EdgeScreenView so the lists
 * sit at the start and the mode label at the end, and plays its own pair of slide animations.
 * Swiping left hides the panel, and swiping right toggles between the apps and contacts lists.
 * Slot selection opens the picker activities with the side "left".
 */
package com.app.skillist.gesturebar.service;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.SelectApplicationActivity;
import com.app.skillist.gesturebar.activity.SelectContactActivity;
import com.app.skillist.gesturebar.etc.EdgeScreenView;

import org.apache.commons.lang3.StringUtils;

// 화면 왼쪽 스와이프 팝업 처리
public class EdgeScreenLeftService extends EdgeScreenService {
    @Override
    void createView() {
        view = new EdgeScreenView(this);
        // 목록을 왼쪽, 모드 표시를 오른쪽에 배치
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // One params object with gravity START is applied to both list containers.
        layoutParams.gravity = Gravity.START;
        ((LinearLayout) view.findViewById(R.id.linear_apps)).setLayoutParams(layoutParams);
        ((LinearLayout) view.findViewById(R.id.linear_contacts)).setLayoutParams(layoutParams);


        float dp = getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.END;
        // Margins are given in dp and converted with the display density. For example, density 3
        // gives 60 px top and 90 px end.
        layoutParams2.setMargins(0, (int) (20 * dp), (int) (30 * dp), 0);
        ((TextView) view.findViewById(R.id.text_mode)).setLayoutParams(layoutParams2);
    }

    @Override
    void loadAnimations() {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_right_swipe);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_left_swipe);
    }

    @Override
    void onSwipeLeft() {
        hideScreen();
    }

    /**
     * Any mode other than apps, including an unset one, switches to apps. The outgoing list is
     * hidden before the other is shown.
     */
    @Override
    void onSwipeRight() {
        // 모드 전환 (앱 <-> 연락처)
        if (StringUtils.equals(mode, "apps")) {
            mode = "contacts";
            appsLayout.setVisibility(View.GONE);
            showContacts();
        } else {
            mode = "apps";
            contactsLayout.setVisibility(View.GONE);
            showApps();
        }
    }

    @Override
    void selectApplication(String slotKey) {
        Intent appIntent = new Intent(context, SelectApplicationActivity.class);
        appIntent.putExtra("applicationNum", slotKey);
        appIntent.putExtra("where", "left");
        // NEW_TASK is required because the activity is started from a service context.
        startActivity(appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    void selectContact(String slotKey) {
        Intent numIntent = new Intent(context, SelectContactActivity.class);
        numIntent.putExtra("contactNum", slotKey);
        numIntent.putExtra("where", "left");
        startActivity(numIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
