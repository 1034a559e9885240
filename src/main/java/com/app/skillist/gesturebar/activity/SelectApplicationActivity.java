/*
 * Lets the user pick a launcher activity for a slot, stores it in shared preferences and starts
 * the left or right edge service. onStart reads the slot and side from the extras, shows a
 * four-second loading dialog and opens the system activity picker. onActivityResult saves the
 * chosen app's label, package and activity class under keys prefixed by the slot, starts the
 * matching service and finishes. pendingPick makes sure the picker opens only once per instance,
 * even though onStart runs again when the picker returns.
 */
package com.app.skillist.gesturebar.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.etc.Logger;
import com.app.skillist.gesturebar.service.EdgeScreenLeftService;
import com.app.skillist.gesturebar.service.EdgeScreenRightService;

import org.apache.commons.lang3.StringUtils;

public class SelectApplicationActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult to recognise the picker's reply.
     */
    int requestCode = 1;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Prefix for the stored keys; a slot "s" writes "s Name", "s PackageName" and "s
     * ActivityName".
     */
    String slotKey;
    /**
     * "left" selects the left edge service; any other value, including null, selects the right
     * one.
     */
    String where;

    boolean pendingPick = true;

    String logTag = "selectApplication";
    ProgressDialog progressDialog;

    /**
     * The dialog cannot be cancelled and is dismissed by a main-thread Handler after millis; 4000
     * keeps it up for four seconds.
     */
    void showLoading(int millis) {

        progressDialog = new ProgressDialog(this);

        progressDialog.setMessage(getResources().getString(R.string.loading));

        progressDialog.setCancelable(false);

        progressDialog.show();

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, millis);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == this.requestCode) {
                if (resultCode == Activity.RESULT_OK) {

                    // For ACTION_PICK_ACTIVITY, the returned intent's component is the activity
                    // the user chose.
                    ComponentName componentName = data.getComponent();

                    ActivityInfo activity = getPackageManager().getActivityInfo(componentName, 0);

                    String appName = activity.loadLabel(getPackageManager()).toString();

                    // All three keys are committed together before the service starts, so the
                    // service can read the new values.
                    editor.putString(slotKey + " Name", appName);
                    editor.putString(slotKey + " PackageName", activity.packageName);
                    editor.putString(slotKey + " ActivityName", activity.name);
                    editor.commit();

                    if (StringUtils.equals(where, "left")) {
                        startService(new Intent(getApplicationContext(), EdgeScreenLeftService.class));
                    } else {
                        startService(new Intent(getApplicationContext(), EdgeScreenRightService.class));
                    }

                }

                // The activity finishes on this request code whatever the result, including a
                // cancelled pick.
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Wrapped because the dialog may already be dismissed or may never have been created.
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Preferences are reopened on every start.
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        editor = prefs.edit();

        Bundle extras = getIntent().getExtras();

        if(extras != null){
            slotKey = extras.getString("applicationNum");
            where = extras.getString("where");

        } else Logger.log(logTag, "null");

        if (!pendingPick) {  // 선택 화면에서 돌아와 다시 시작될 때는 한 번 더 띄우지 않음
            return;
        }
        pendingPick = false;
        // The loading dialog covers the gap until the picker appears.
        showLoading(4000);

        // Used as a template: the picker lists the activities that match MAIN plus LAUNCHER.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
        pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
        pickIntent.putExtra(Intent.EXTRA_TITLE, "Applications");

        startActivityForResult(pickIntent, requestCode);
    }
}
