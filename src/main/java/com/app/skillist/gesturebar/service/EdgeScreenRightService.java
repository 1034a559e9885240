/*
 * Right-edge variant of the edge screen panel, using EdgeScreenView's layout unchanged. Swiping
 * right hides the panel and swiping left toggles between the apps and contacts lists, the reverse
 * of the left-edge service. Slot pickers are opened with the side "right".
 */
package com.app.skillist.gesturebar.service;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.SelectApplicationActivity;
import com.app.skillist.gesturebar.activity.SelectContactActivity;
import com.app.skillist.gesturebar.etc.EdgeScreenView;

import org.apache.commons.lang3.StringUtils;

// 화면 오른쪽 스와이프 팝업 처리
public class EdgeScreenRightService extends EdgeScreenService {

    @Override
    void createView() {
        view = new EdgeScreenView(this);
    }

    @Override
    void loadAnimations() {
        // Uses show_left_swipe and hide_right_swipe, the reverse pairing of the left-edge service.
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_left_swipe);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_right_swipe);
    }

    /**
     * Any mode other than apps switches to apps, and the outgoing list is hidden before the other
     * is shown.
     */
    @Override
    void onSwipeLeft() {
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
    void onSwipeRight() {
        hideScreen();
    }

    @Override
    void selectApplication(String slotKey) {
        Intent appIntent = new Intent(context, SelectApplicationActivity.class);
        appIntent.putExtra("applicationNum", slotKey);
        appIntent.putExtra("where", "right");
        // Started with NEW_TASK because a service has no activity task to join.
        startActivity(appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    void selectContact(String slotKey) {
        Intent numIntent = new Intent(context, SelectContactActivity.class);
        numIntent.putExtra("contactNum", slotKey);
        numIntent.putExtra("where", "right");
        startActivity(numIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
