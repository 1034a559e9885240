/*
 * Runs the app's main settings screen. It wires every row, switch and seek bar to this activity,
 * saves each choice through the inherited prefs and editor, and pushes live changes to the running
 * GestureAccessibilityService whenever that service's static context is non-null. onCreate runs
 * initPrefs, then migrateSettings to upgrade stored values, then initViews, so the controls show
 * values that are already migrated. Permission prompts go through showPermissionDialog and
 * requestPermission, which share one integer level code. Three AsyncTasks back up preferences to a
 * JSON file, restore them, and load the app list for exclusion, and all three share the single
 * progressDialog field that onPause dismisses.
 */
package com.app.skillist.gesturebar.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.ActionAdapter;
import com.app.skillist.gesturebar.etc.ActionItem;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the click, long-click and seek-bar listeners itself. One onClick, one
 * onLongClick and one onProgressChanged therefore switch on view ids for the whole screen, and
 * every control in initViews registers this activity rather than its own listener object.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * These are held as fields because onClick flips them on row taps, and because onResume and
     * the permission dialog's cancel button set serviceSwitch back to a definite state.
     */
    Switch serviceSwitch, fullscreenSwitch, touchPrioritySwitch, toastSwitch;
    /**
     * The level fields hold the latest seek-bar progress so onStopTrackingTouch can save it. The
     * text views show that progress, with the wait time shifted down by 6.
     */
    TextView vibrationText, waitTimeText;
    int vibrationLevel, waitTimeLevel;

    /**
     * firstCall makes checkReviewPrompt ignore its first call on this instance. serviceRunning is
     * refreshed on every onResume, and restore is refused while it is true.
     */
    boolean firstCall = true, serviceRunning;
    /**
     * Guards against opening the app list twice. It is cleared when AppListTask starts and set
     * again when the list dialog is cancelled or dismissed.
     */
    boolean appListOpen = true;
    /**
     * One dialog is shared by the backup, restore and app-list tasks. Each task's onPreExecute
     * replaces it, and onPause dismisses whichever one is showing.
     */
    ProgressDialog progressDialog;

    /**
     * Filled by AppListTask on its background thread and read by the adapter in showAppPicker.
     * Each run replaces it with a new list.
     */
    List<ActionItem> installedApps;

    /**
     * Shows a notice with three buttons. OK commits false to the notice flag so that
     * migrateSettings stops showing the notice, the neutral button opens an email draft, and the
     * negative button copies the contact address to the clipboard.
     */
    void showInfoDialog(int title, int message){
        // show() returns the dialog, so getButton can be called at the end of the chain. Replacing
        // the negative button's listener this way means pressing it copies the address and shows a
        // toast while the dialog stays open; only OK and the neutral button close it.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putBoolean("showOnePlus5T", false).commit();
                    }
                }).setNegativeButton(R.string.email_copy, null)
                .setNeutralButton(R.string.email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Refund Pro Version (OnePlus 5T).
                        sendEmail("Refund Pro Version (OnePlus 5T).");
                    }
                }).show()
                .getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 클립보드에 복사
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("email address", "contact@developer.example");
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(context, R.string.email_copy_success, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Opens a URL in whichever app handles ACTION_VIEW. Any failure, such as no app being able to
     * handle the link, is only printed, so callers get no signal back.
     */
    void openUrl(String url){
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens a mailto chooser with the contact address and the given subject. Unlike openUrl it has
     * no try block, so a failure to start the chooser reaches the caller.
     */
    void sendEmail(String title){
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@developer.example", null));
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        startActivity(Intent.createChooser(i, getResources().getString(R.string.email)));
    }
    /**
     * Called with an enabled state. true shows the pro label and the two next arrows and hides the
     * two locks; false does the reverse. Each branch then counts toward the review prompt, with a
     * threshold of 10 when enabled and 16 when not.
     */
    @Override void applyEnabled(boolean enabled){
        if(enabled){
            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageview_next1)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageview_next2)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageview_lock1)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageview_lock2)).setVisibility(View.GONE);

            checkReviewPrompt(10);
        } else {
            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageview_next1)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageview_next2)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.imageview_lock1)).setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.imageview_lock2)).setVisibility(View.VISIBLE);

            checkReviewPrompt(16);
        }
    }
    /**
     * Counts calls in OPEN_COUNT_KEY and shows the review dialog once the count reaches limit. The
     * value 20 is a stop value, written by the don't-show button and by goToReviewPage, and it is
     * left untouched, so the prompt does not return. Example with limit 10: a stored 9 becomes 10
     * with no dialog. The next call finds 10 >= 10, writes 0 and shows the dialog.
     */
    void checkReviewPrompt(int limit){
        // The first call on this activity instance only clears the flag, so it neither counts nor
        // prompts.
        if(firstCall){
            firstCall = false;
        } else {
            try {
                int count = prefs.getInt(AppConstants.OPEN_COUNT_KEY, 0);
                if (count != 20) {
                    if (count < limit) {
                        editor.putInt(AppConstants.OPEN_COUNT_KEY, ++count).commit();
                    } else if (count >= limit) {
                        editor.putInt(AppConstants.OPEN_COUNT_KEY, 0).commit();
                        showReviewDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The dialog cannot be cancelled, so the user must pick one button. Go to review and don't
     * show both store the stop value 20. Next time keeps the count at the 0 that both callers in
     * this class write just before showing the dialog.
     */
    public void showReviewDialog(){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.review_title)
                .setMessage(R.string.review_message)
                .setPositiveButton(R.string.go_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToReviewPage();
                    }
                })
                .setNegativeButton(R.string.next_time, null)
                .setNeutralButton(R.string.dont_show, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putInt(AppConstants.OPEN_COUNT_KEY, 20).commit();
                    }
                })
                .show();
    }
    /**
     * Opened from the review row and independent of the counter, although its review button still
     * stores the stop value 20 through goToReviewPage.
     */
    void showRateDialog(){
        new AlertDialog.Builder(this).setTitle(R.string.review_title)
                .setMessage(R.string.review_message2)
                .setPositiveButton(R.string.go_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToReviewPage();
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 제스처 바
                        sendEmail("Gesture Bar - 제스처 바");
                    }
                }).show();
    }
    /**
     * Builds the shared permission popup for a level code: 0 after the service switch is turned
     * off, 1 for the overlay permission, 2 after the switch is turned on, 3 when restore needs the
     * service off, and 10 for storage. permissionDialogShown is set here and cleared by either
     * button, which stops onResume and the pro-bar rows from stacking more dialogs on top. The
     * popup cannot be cancelled, so one of its two buttons must be pressed.
     */
    @Override void showPermissionDialog(final int level){
        permissionDialogShown = true;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_popup);
        dialog.setCancelable(false);

        // Title and message start with the overlay texts, which level 1 keeps. Other levels
        // overwrite one or both of them below.
        TextView title = (TextView) dialog.findViewById(R.id.textview_dialog_title);
        title.setText(R.string.permission_title);

        TextView message = (TextView) dialog.findViewById(R.id.textview_dialog);
        message.setText(R.string.permission_overlay);

        if(level == 0){
            title.setText(R.string.please_read);
            message.setText(R.string.accessibility_off);
        } else if(level == 2){
            message.setText(R.string.accessibility_on);
        } else if(level == 3){
            title.setText(R.string.please_read);
            message.setText(R.string.accessibility_off_for_back);
        } else if(level == 10){
            message.setText(R.string.permission_storage);
        }

        Button negative = (Button) dialog.findViewById(R.id.button_negative);
        negative.setText(R.string.cancel);

        Button positive = (Button) dialog.findViewById(R.id.button_positive);
        positive.setText(R.string.ok);

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialogShown = false;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cancel undoes the switch flip that opened the dialog: a cancelled turn-off
                // checks the switch again, and a cancelled turn-on unchecks it. Cancelling the
                // overlay request closes the activity. Levels 3 and 10 just close the popup.
                if(level == 0){ // service off -> cancel
                    serviceSwitch.setChecked(true);
                } else if(level == 1){ // overlay permission -> cancel
                    MainActivity.this.finish();
                } else if(level == 2){ // service on -> cancel
                    serviceSwitch.setChecked(false);
                }
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialogShown = false;

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // OK passes the same level on to requestPermission, which opens the matching
                // settings screen or runtime prompt.
                requestPermission(level);
            }
        });

        dialog.show();
    }
    /**
     * Pushes the full-screen hide setting to the running service. It does nothing when the
     * service's static context is null, and any exception from the call is only printed.
     */
    void applyFullscreenHide(boolean hide){
        try {
            if(GestureAccessibilityService.context != null){
                ((GestureAccessibilityService) GestureAccessibilityService.context).setFullScreenHide(hide);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Maps level codes to actions. Level 1 opens the overlay permission screen for this package.
     * Levels 0, 2 and 3 open accessibility settings. Level 10 asks for both storage permissions
     * with request code 10, which onRequestPermissionsResult checks before opening
     * showStorageDialog. Any other code does nothing.
     */
    @Override void requestPermission(int level){
        if(level == 1){
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("package:" + getPackageName())));
        } else if(level == 0 || level == 2 || level == 3){
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if(level == 10) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10);

            // -> showStorageDialog
        }
    }
    /**
     * Binds every control to this activity and loads saved values into the switches and seek bars.
     * It runs from onCreate and again after a successful restore, which reloads the restored
     * values into the same views.
     */
    @Override void initViews(){
        ((LinearLayout) findViewById(R.id.linear_service)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_service)).setOnLongClickListener(this);
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setOnClickListener(this);

        // Full-screen hide defaults to on. Below Lollipop it is forced off and the off value is
        // stored, which matches onClick refusing to turn it on there.
        boolean fullscreenHide = prefs.getBoolean(AppConstants.FULL_SCREEN_HIDE_KEY, true);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && fullscreenHide){
            editor.putBoolean(AppConstants.FULL_SCREEN_HIDE_KEY, false).commit();
            fullscreenHide = false;
        }
        ((LinearLayout) findViewById(R.id.linear_fullscreen_hide)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_fullscreen_hide)).setOnLongClickListener(this);
        fullscreenSwitch = (Switch) findViewById(R.id.switch_fullscreen_hide);
        fullscreenSwitch.setChecked(fullscreenHide);
        fullscreenSwitch.setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_touch_priority)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_touch_priority)).setOnLongClickListener(this);

        // Touch priority defaults to on and the toast option to off when neither has been stored.
        boolean touchPriority = prefs.getBoolean(AppConstants.TOUCH_PRIORITY_MODE_KEY, true);

        touchPrioritySwitch = (Switch) findViewById(R.id.switch_touch_priority);
        touchPrioritySwitch.setChecked(touchPriority);
        touchPrioritySwitch.setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_toast)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_toast)).setOnLongClickListener(this);
        boolean toastEnabled = prefs.getBoolean(AppConstants.ACTION_TOAST_KEY, false);
        toastSwitch = (Switch) findViewById(R.id.switch_toast);
        toastSwitch.setChecked(toastEnabled);
        toastSwitch.setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_vibrate)).setOnLongClickListener(this);
        // Vibration runs from 0 to 10 with a default of 4. On the first run setProgress is called
        // before the listener is attached, so loading gives no sample vibration. On a later run,
        // such as after a restore, the listener is already attached, so a changed value does reach
        // onProgressChanged.
        vibrationLevel = prefs.getInt(AppConstants.VIBRATION_LEVEL_KEY, 4);
        SeekBar vibration = (SeekBar) findViewById(R.id.seekbar_vibration);
        // Both seek bars get the same 25-pixel padding on each side.
        int padding = 25;
        vibration.setPadding(padding, 0, padding, 0);
        vibration.setMax(10);
        vibration.setProgress(vibrationLevel);
        vibration.setOnSeekBarChangeListener(this);
        vibrationText = (TextView) findViewById(R.id.textview_vibration_level);
        vibrationText.setText(String.valueOf(vibrationLevel));

        ((LinearLayout) findViewById(R.id.linear_longtime)).setOnLongClickListener(this);
        // Wait time runs from 0 to 20 with a default of 6. The label is shifted down by 6, so it
        // ranges from -6 to 14 and the default reads 0, while the stored value is the unshifted
        // progress.
        waitTimeLevel = prefs.getInt(AppConstants.WAIT_TIME_LEVEL_KEY, 6);
        SeekBar waitTime = (SeekBar) findViewById(R.id.seekbar_wait_time);
        waitTime.setPadding(padding, 0, padding, 0);
        waitTime.setMax(20);
        waitTime.setProgress(waitTimeLevel);
        waitTime.setOnSeekBarChangeListener(this);
        waitTimeText = (TextView) findViewById(R.id.textview_wait_time_level);
        waitTimeText.setText(String.valueOf(waitTimeLevel - 6));

        ((LinearLayout) findViewById(R.id.linear_disable)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_disable)).setOnLongClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_storage)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_storage)).setOnLongClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_brightness_bar)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_bottom_bar)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_left_bar)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_right_bar)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_top_left_corner)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_top_right_corner)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_bottom_left_corner)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_bottom_right_corner)).setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_gesturebarvideo)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_gesturevideo)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_brightnessvideo)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_handsonvideo)).setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_update)).setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_samsungpay)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_softkey)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_transparent)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_hide)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_bottombar)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_edgescreen)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_corner_faq)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_voice_command)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_forward)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_double_tap)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_screenshot)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_app_kill)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_delete)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_other_device)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_kakao)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_round_corner)).setOnClickListener(this);

        ((LinearLayout) findViewById(R.id.linear_share)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_review)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_other)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_dev_info)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_version)).setOnClickListener(this);

        ((TextView) findViewById(R.id.textview_version_name)).setText("4.2.0");

        ((LinearLayout) findViewById(R.id.linear_beta)).setOnClickListener(this);
    }
    /**
     * Creates a new PurchaseManager for this activity and prefix and stores it in the inherited
     * billing field, replacing any earlier one. It is called again after a restore.
     */
    @Override void refreshPurchaseUi(){
        // 구매 확인
        billing = new PurchaseManager(this, prefix);
    }
    /**
     * Upgrades stored preferences by comparing the stored version name and version code with the
     * literals here. All edits are queued and then written by the single commit at the end. It
     * runs before initViews, and again after a restore, where a backup taken under an older code
     * replays the upgrade steps below.
     */
    void migrateSettings(){
        // 업데이트에 따른 데이터 처리
        String storedVersionName = prefs.getString(AppConstants.VERSION_KEY, "none");
        // A missing version name reads as "none", which means nothing was stored yet. The current
        // name is queued either way, but the update notes are shown only when an earlier name
        // existed.
        if(!StringUtils.equals(storedVersionName, "4.2.0")){
            editor.putString(AppConstants.VERSION_KEY, "4.2.0");

            if(!StringUtils.equals(storedVersionName, "none")){
                showUpdateInfo();
            }
        }

        // A stored code of 0 means nothing was recorded, so only the current code is queued.
        // Otherwise each upgrade step runs when the stored code is below the code that step
        // checks, so an install several steps behind runs all of them in order.
        int storedVersionCode = prefs.getInt(AppConstants.VERSION_CODE_KEY, 0);
        if(storedVersionCode != 86){
            editor.putInt(AppConstants.VERSION_CODE_KEY, 86);

            if(storedVersionCode != 0){
                // Stored codes below 21 double the vibration level, reading 3 when the key is
                // absent. An unset level is therefore written as 6, and a stored 2 as 4. The read
                // also overwrites the vibrationLevel field, which initViews later reloads from
                // prefs.
                if(storedVersionCode < 21){
                    vibrationLevel = prefs.getInt(AppConstants.VIBRATION_LEVEL_KEY, 3);
                    editor.putInt(AppConstants.VIBRATION_LEVEL_KEY, vibrationLevel * 2);
                }
                // Below 36, if the old auto-brightness flag was on, the value 37 is written to the
                // top bar's single-tap gesture key and the flag key is removed.
                if(storedVersionCode < 36 && prefs.getBoolean(AppConstants.AUTO_BRIGHTNESS_KEY, false)){
                    editor.putInt(AppConstants.PREFIX_TOP + AppConstants.GESTURE_SINGLE_TAP, 37);

                    editor.remove(AppConstants.AUTO_BRIGHTNESS_KEY);
                }
                // Below 51, each color key that is missing or equal to the old default is written
                // with that old default. After that, the stored value no longer depends on the
                // default passed when it is read. Top-edge areas use OLD_DEFAULT_TOP_COLOR and the
                // other areas OLD_DEFAULT_COLOR.
                if(storedVersionCode < 51){
                    if(AppConstants.OLD_DEFAULT_TOP_COLOR == prefs.getInt(AppConstants.BRIGHTNESS_COLOR_KEY, AppConstants.OLD_DEFAULT_TOP_COLOR)){
                        editor.putInt(AppConstants.BRIGHTNESS_COLOR_KEY, AppConstants.OLD_DEFAULT_TOP_COLOR);
                    }
                    if(AppConstants.OLD_DEFAULT_TOP_COLOR == prefs.getInt(AppConstants.CORNER_TOP_LEFT_COLOR_KEY, AppConstants.OLD_DEFAULT_TOP_COLOR)){
                        editor.putInt(AppConstants.CORNER_TOP_LEFT_COLOR_KEY, AppConstants.OLD_DEFAULT_TOP_COLOR);
                    }
                    if(AppConstants.OLD_DEFAULT_TOP_COLOR == prefs.getInt(AppConstants.CORNER_TOP_RIGHT_COLOR_KEY, AppConstants.OLD_DEFAULT_TOP_COLOR)){
                        editor.putInt(AppConstants.CORNER_TOP_RIGHT_COLOR_KEY, AppConstants.OLD_DEFAULT_TOP_COLOR);
                    }

                    if(AppConstants.OLD_DEFAULT_COLOR == prefs.getInt(AppConstants.BOTTOM_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR)){
                        editor.putInt(AppConstants.BOTTOM_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR);
                    }
                    if(AppConstants.OLD_DEFAULT_COLOR == prefs.getInt(AppConstants.LEFT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR)){
                        editor.putInt(AppConstants.LEFT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR);
                    }
                    if(AppConstants.OLD_DEFAULT_COLOR == prefs.getInt(AppConstants.RIGHT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR)){
                        editor.putInt(AppConstants.RIGHT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR);
                    }
                    if(AppConstants.OLD_DEFAULT_COLOR == prefs.getInt(AppConstants.CORNER_BOTTOM_LEFT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR)){
                        editor.putInt(AppConstants.CORNER_BOTTOM_LEFT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR);
                    }
                    if(AppConstants.OLD_DEFAULT_COLOR == prefs.getInt(AppConstants.CORNER_BOTTOM_RIGHT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR)){
                        editor.putInt(AppConstants.CORNER_BOTTOM_RIGHT_COLOR_KEY, AppConstants.OLD_DEFAULT_COLOR);
                    }

                    // In the same way, each border size that is missing or 0 is written as an
                    // explicit 0.
                    if(prefs.getInt(AppConstants.BRIGHTNESS_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.BRIGHTNESS_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.CORNER_TOP_LEFT_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.CORNER_TOP_LEFT_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.CORNER_TOP_RIGHT_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.CORNER_TOP_RIGHT_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.BOTTOM_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.BOTTOM_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.LEFT_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.LEFT_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.RIGHT_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.RIGHT_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY, 0);
                    }
                    if(prefs.getInt(AppConstants.CORNER_BOTTOM_RIGHT_BORDER_SIZE_KEY, 0) == 0){
                        editor.putInt(AppConstants.CORNER_BOTTOM_RIGHT_BORDER_SIZE_KEY, 0);
                    }
                }
            }
        }

        // OnePlus 5T 제스처 바 환불 안내
        if (prefs.getBoolean("showOnePlus5T", true)) {
            // The notice flag defaults to true. On a device whose lowercased model equals the
            // literal below, the dialog is shown and its OK button clears the flag. Every other
            // device clears the flag here, so the model check is not repeated.
            String model = Build.MODEL.toLowerCase();
            if (StringUtils.equals(model, "oneplus a5010")) {
                showInfoDialog(R.string.oneplus5t_title, R.string.oneplus5t_message);
            } else {
                editor.putBoolean("showOnePlus5T", false);
            }
        }

        // Commits everything queued above. Until this line, the version keys, migrated values and
        // notice flag exist only in the editor.
        editor.commit();
    }

    /**
     * Runs each time the screen returns, including after the settings screens opened by
     * requestPermission. It asks again for the overlay permission while it is missing, unless a
     * permission dialog is already up. It then sets the service switch from whether the service's
     * static context is set, which replaces any flip left over from leaving for settings.
     */
    @Override protected void onResume(){
        // context is inherited. It is reassigned here so that toasts and intents in this class use
        // this activity.
        context = this;

        if(!canDrawOverlay() && !permissionDialogShown){
            showPermissionDialog(1);
        }
        if(GestureAccessibilityService.context != null){
            serviceRunning = true;
        } else {
            serviceRunning = false;
        }
        serviceSwitch.setChecked(serviceRunning);

        super.onResume();
    }
    /**
     * prefix is assigned first. migrateSettings reads prefs and editor, so it runs after
     * initPrefs. initViews runs last so the controls show migrated values.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefix = AppConstants.MAIN_ACTIVITY_NAME;

        initPrefs();
        migrateSettings();

        initViews();
    }
    /**
     * Long-pressing a settings row shows its help text; the ids here match the rows given
     * long-click listeners in initViews. It returns true for every view, which consumes the long
     * press so no click follows it.
     */
    @Override public boolean onLongClick(View view) {
        switch (view.getId()){
            case R.id.linear_disable: {
                showMessageDialog(R.string.disable_application, R.string.disable_application_message);
                break;
            }
            case R.id.linear_fullscreen_hide: {
                showMessageDialog(R.string.gesture_bar_hide_on_fullscreen, R.string.gesture_bar_hide_on_fullscreen_message);
                break;
            }
            case R.id.linear_longtime: {
                showMessageDialog(R.string.gesture_bar_wait_time, R.string.gesture_bar_wait_time_message);
                break;
            }
            case R.id.linear_service: {
                showMessageDialog(R.string.gesture_bar_start, R.string.gesture_bar_start_message);
                break;
            }
            case R.id.linear_storage:{
                showMessageDialog(R.string.data, R.string.data_message);
                break;
            }
            case R.id.linear_toast: {
                showMessageDialog(R.string.gesture_bar_toast, R.string.gesture_bar_toast_message);
                break;
            }
            case R.id.linear_touch_priority: {
                showMessageDialog(R.string.gesture_bar_improve_gesture_recognition, R.string.gesture_bar_improve_gesture_recognition_message);
                break;
            }
            case R.id.linear_vibrate: {
                showMessageDialog(R.string.gesture_bar_vibration, R.string.gesture_bar_vibration_message);
                break;
            }
        }
        return true;
    }
    /**
     * Dismisses any progress dialog still showing when the screen pauses. The tasks' own later
     * dismiss calls are wrapped in try blocks.
     */
    @Override protected void onPause() {
        super.onPause();

        try {
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Routes every click by view id. A row's case flips its switch and then falls through, with no
     * break, into the switch's own case. A direct tap on a switch arrives already flipped by the
     * widget, so both paths act on the new checked state.
     */
    @Override public void onClick(View view) {
        switch (view.getId()){
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            // The switch does not start or stop the service itself. It shows the permission
            // dialog, level 2 when now checked and 0 when unchecked, which leads to accessibility
            // settings; onResume later shows the real state.
            case R.id.switch_service:{
                if(serviceSwitch.isChecked()){
                    showPermissionDialog(2);
                } else {
                    showPermissionDialog(0);
                }
                break;
            }
            case R.id.linear_fullscreen_hide:
                fullscreenSwitch.setChecked(!fullscreenSwitch.isChecked());
            case R.id.switch_fullscreen_hide:{
                // Below Lollipop the option cannot be used: the switch is turned back off, a toast
                // explains why, and nothing is stored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean hide = fullscreenSwitch.isChecked();
                    editor.putBoolean(AppConstants.FULL_SCREEN_HIDE_KEY, hide).commit();
                    applyFullscreenHide(hide);
                } else {
                    fullscreenSwitch.setChecked(false);
                    Toast.makeText(context, getResources().getString(R.string.gesture_bar_hide_on_fullscreen) + " " + getResources().getString(R.string.action_impossible), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.linear_touch_priority:
                touchPrioritySwitch.setChecked(!touchPrioritySwitch.isChecked());
            case R.id.switch_touch_priority: {
                // Turning priority mode on also stores false for the top-priority key and shows a
                // confirm dialog. Turning it off only shows an explanation.
                boolean enabled = touchPrioritySwitch.isChecked();
                editor.putBoolean(AppConstants.TOUCH_PRIORITY_MODE_KEY, enabled).commit();
                if (enabled) {
                    editor.putBoolean(AppConstants.TOUCH_TOP_PRIORITY_MODE_KEY, false).commit();
                    showConfirmDialog(R.string.gesture_bar_improve_gesture_recognition,
                            R.string.gesture_bar_improve_gesture_recognition_message,
                            R.string.gesture_bar_gesture_recognition_top_priority);
                } else {
                    showMessageDialog(R.string.gesture_bar_reduce_gesture_recognition,
                            R.string.gesture_bar_reduce_gesture_recognition_message);
                }
                break;
            }
            // The toast setting is stored and then pushed live to the running service when there
            // is one.
            case R.id.linear_toast:
                toastSwitch.setChecked(!toastSwitch.isChecked());
            case R.id.switch_toast:{
                boolean enabled = toastSwitch.isChecked();
                editor.putBoolean(AppConstants.ACTION_TOAST_KEY, enabled).commit();

                try {
                    if(GestureAccessibilityService.context != null){
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setToastsEnabled(enabled);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case R.id.linear_brightness_bar:
                startActivity(new Intent(context, BarBrightnessActivity.class));
                break;
            case R.id.linear_bottom_bar:
                startActivity(new Intent(context, BarBottomActivity.class));
                break;
            // The left and right bar screens open only when the inherited enabled flag is true.
            // Otherwise the in-app dialog appears, unless a permission dialog is already showing.
            case R.id.linear_left_bar:
                if(enabled){
                    startActivity(new Intent(context, BarLeftActivity.class));
                } else if(!permissionDialogShown){
                    showInAppDialog(this);
                }
                break;
            case R.id.linear_right_bar:
                if(enabled){
                    startActivity(new Intent(context, BarRightActivity.class));
                } else if(!permissionDialogShown){
                    showInAppDialog(this);
                }
                break;
            case R.id.linear_top_left_corner:
                startActivity(new Intent(context, CornerTopLeftActivity.class));
                break;
            case R.id.linear_top_right_corner:
                startActivity(new Intent(context, CornerTopRightActivity.class));
                break;
            case R.id.linear_bottom_left_corner:
                startActivity(new Intent(context, CornerBottomLeftActivity.class));
                break;
            case R.id.linear_bottom_right_corner:
                startActivity(new Intent(context, CornerBottomRightActivity.class));
                break;
            // Starts the app list only when none is open. appListOpen goes back to true when the
            // list dialog closes.
            case R.id.linear_disable:
                if(appListOpen){
                    appListOpen = false;
                    new AppListTask().execute(new Void[0]);
                }
                break;
            case R.id.linear_samsungpay:{
                showMessageDialog(R.string.q_samsungpay, R.string.a_samsungpay);
                break;
            }
            case R.id.linear_softkey:{
                showMessageDialog(R.string.q_softkey_remove, R.string.a_softkey_remove);
                break;
            }
            // The FAQ rows show fixed text, or a custom layout for the two showCustomDialog rows,
            // and store nothing.
            case R.id.linear_round_corner:{
                showCustomDialog(R.string.q_round_corner, R.layout.dialog_faq_corner_round);
                break;
            }
            case R.id.linear_bottombar:{
                showMessageDialog(R.string.q_bottom_bar_problem, R.string.a_bottom_bar_problem);
                break;
            }
            case R.id.linear_hide:{
                showMessageDialog(R.string.q_gesture_bar_auto_removed, R.string.a_gesture_bar_auto_removed);
                break;
            }
            case R.id.linear_edgescreen:{
                showMessageDialog(R.string.q_left_right_bar_problem, R.string.a_left_right_bar_problem);
                break;
            }
            case R.id.linear_corner_faq:{
                showMessageDialog(R.string.q_corner, R.string.a_corner);
                break;
            }
            case R.id.linear_transparent:{
                showCustomDialog(R.string.q_gesture_bar_transparent, R.layout.dialog_faq_transparent);
                break;
            }
            case R.id.linear_voice_command:{
                showMessageDialog(R.string.q_google_assistant, R.string.a_google_assistant);
                break;
            }
            case R.id.linear_forward:{
                showMessageDialog(R.string.q_forward, R.string.a_forward);
                break;
            }
            case R.id.linear_double_tap:{
                showMessageDialog(R.string.q_double_tap, R.string.a_double_tap);
                break;
            }
            case R.id.linear_screenshot:{
                showMessageDialog(R.string.q_screenshot, R.string.a_screenshot);
                break;
            }
            case R.id.linear_app_kill:{
                showMessageDialog(R.string.q_app_kill, R.string.a_app_kill);
                break;
            }
            case R.id.linear_delete:{
                showConfirmDialog(R.string.q_delete, R.string.a_delete, R.string.device_administrator);
                break;
            }
            case R.id.linear_other_device:{
                showMessageDialog(R.string.q_other_device, R.string.a_other_device);
                break;
            }
            // The video rows open the same video at different start offsets.
            case R.id.linear_brightnessvideo:{
                openUrl("https://youtu.be/rXRMD8VZ--s?t=3m33s");
                break;
            }
            case R.id.linear_gesturevideo:{
                openUrl("https://youtu.be/rXRMD8VZ--s?t=2m40s");
                break;
            }
            case R.id.linear_gesturebarvideo:{
                openUrl("https://youtu.be/rXRMD8VZ--s?t=3s");
                break;
            }
            case R.id.linear_handsonvideo:{
                openUrl("https://youtu.be/rXRMD8VZ--s?t=5m10s");
                break;
            }
            case R.id.linear_kakao:{
                showMessageDialog(R.string.q_kakao, R.string.a_kakao);
                break;
            }
            // With read permission the backup/restore dialog opens at once. Otherwise the level 10
            // prompt leads to the runtime request, and onRequestPermissionsResult opens the dialog
            // after a grant.
            case R.id.linear_storage:{
                if(hasStoragePermission()){
                    showStorageDialog();
                } else {
                    showPermissionDialog(10);
                }
                break;
            }
            // Shares the app's store link as plain text through a chooser.
            case R.id.linear_share:{
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Gesture Bar\n");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.app.skillist.gesturebar");
                startActivity(Intent.createChooser(shareIntent, "Share"));
                break;
            }
            case R.id.linear_review:{
                showRateDialog();
                break;
            }
            case R.id.linear_other:{
                openUrl("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                break;
            }
            case R.id.linear_dev_info:{
                showMessageDialog(R.string.dev_info, R.string.dev_info_message);
                break;
            }
            case R.id.linear_update:{
                showMessageDialog(R.string.q_update, R.string.a_update);
                break;
            }
            // The version row shows the same update notes that migrateSettings shows after an
            // upgrade.
            case R.id.linear_version:{
                showUpdateInfo();
                break;
            }
            case R.id.linear_beta: {
                openUrl("https://play.google.com/apps/testing/com.app.skillist.gesturebar");
                break;
            }
        }
    }
    /**
     * Stores the stop value 20 before opening the store page, so checkReviewPrompt and the review
     * prompt after a backup both stay silent from then on.
     */
    void goToReviewPage(){
        editor.putInt(AppConstants.OPEN_COUNT_KEY, 20).commit();
        openUrl("https://play.google.com/store/apps/details?id=com.app.skillist.gesturebar");
    }
    void showUpdateInfo(){
        showMessageDialog(R.string.update, R.string.update_info);
    }

    /**
     * Applies each change at once without saving it; saving waits for onStopTrackingTouch.
     * Vibration gives a sample buzz of level × 5 milliseconds, for example 20 ms at level 4, and
     * none at 0. Both values are sent to the running service when it exists, and exceptions are
     * only printed.
     */
    @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()){
            case R.id.seekbar_vibration: {
                vibrationLevel = progress;
                vibrationText.setText(String.valueOf(vibrationLevel));

                if(vibrationLevel > 0){
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(vibrationLevel * 5);
                }

                try {
                    if(GestureAccessibilityService.context != null){
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setVibrateLevel(progress);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case R.id.seekbar_wait_time: {
                waitTimeLevel = progress;
                // The label shows progress minus 6, so progress 10 reads 4.
                waitTimeText.setText(String.valueOf(waitTimeLevel - 6));

                try {
                    if (GestureAccessibilityService.context != null) {
                        ((GestureAccessibilityService) GestureAccessibilityService.context).setLongPressLevel(progress);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                break;
            }
        }
    }
    @Override public void onStartTrackingTouch(SeekBar seekBar) {}
    /**
     * Saves the last level when the finger lifts off the bar, so a drag writes once rather than on
     * every step. A change that does not end a touch, such as setProgress during a reload, is not
     * saved here.
     */
    @Override public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()){
            case R.id.seekbar_vibration: {
                editor.putInt(AppConstants.VIBRATION_LEVEL_KEY, vibrationLevel).commit();
                break;
            }
            case R.id.seekbar_wait_time: {
                editor.putInt(AppConstants.WAIT_TIME_LEVEL_KEY, waitTimeLevel).commit();
                break;
            }
        }
    }

    /**
     * Below Marshmallow permissions are granted at install time, so this returns true. From
     * Marshmallow on, only the read permission is checked, although requestPermission asks for
     * both write and read.
     */
    boolean hasStoragePermission(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * grantResults[0] belongs to the first permission in the request array from requestPermission,
     * which is write storage. A denial or an empty result shows nothing.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 10){
            showStorageDialog();
        }
    }

    /**
     * Offers backup on the negative button and restore on the positive one. Restore starts only
     * while serviceRunning, refreshed in onResume, is false; otherwise the level 3 dialog sends
     * the user to accessibility settings first.
     */
    void showStorageDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_popup);
        TextView title = (TextView) dialog.findViewById(R.id.textview_dialog_title);
        title.setText(R.string.data);
        TextView message = (TextView) dialog.findViewById(R.id.textview_dialog);
        message.setText(R.string.storage_message);
        Button negative = (Button) dialog.findViewById(R.id.button_negative);
        negative.setText(R.string.storage_backup);
        Button positive = (Button) dialog.findViewById(R.id.button_positive);
        positive.setText(R.string.storage_restore);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    dialog.dismiss();
                    new BackupTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                if(serviceRunning){
                    showPermissionDialog(3);
                } else {
                    try {
                        new RestoreTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }
    /**
     * Writes every preference as one JSON object to a fixed file in the external Download folder,
     * replacing any earlier file. The result is true on success and false on an I/O error.
     */
    private class BackupTask extends AsyncTask<Void, Void, Boolean> {
        protected void onPreExecute(){
            try {
                super.onPreExecute();

                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.backing_up));
                progressDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * putOpt skips null values. A JSONException for one entry is printed and that entry is
         * left out, so a backup can be partial without failing.
         */
        protected Boolean doInBackground(Void... params) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                try {
                    jsonObject.putOpt(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 추가 복원 방지
            try {
                // ADDITIONAL_GESTURE_KEY is taken out so a restore never brings it back.
                // RestoreTask also skips this key when its value is a string.
                jsonObject.remove(AppConstants.ADDITIONAL_GESTURE_KEY);
            } catch (Exception e){
                e.printStackTrace();
            }

            String jsonString = jsonObject.toString();

            try {
                // The path is external storage, then /Download, then BACKUP_FILE_NAME. RestoreTask
                // builds the same path, so the two must change together.
                File downloadFolder = new File(Environment.getExternalStorageDirectory(), "/Download");
                File jsonFileDestination = new File(downloadFolder + "/" + AppConstants.BACKUP_FILE_NAME);

                // The stream is closed in finally, so a failed write still releases the file
                // before the IOException turns the result into false.
                FileOutputStream fileOutputStream = new FileOutputStream(jsonFileDestination);
                try {
                    // getBytes uses the platform default charset, and RestoreTask's
                    // InputStreamReader also uses the default, so both sides agree on a given
                    // device.
                    fileOutputStream.write(jsonString.getBytes());
                } finally {
                    fileOutputStream.close();
                }

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            }
        }
        /**
         * Runs on the main thread and hands off to onBackupResult, which dismisses the shared
         * progress dialog and reports the result.
         */
        protected void onPostExecute(final Boolean result) {
            onBackupResult(result);
        }
        protected void onBackupResult(final Boolean result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }

            // After a successful backup, if the inherited enabled flag is set and the review count
            // is below 10, the count is reset to 0 and the review dialog is shown. The stop value
            // 20, and any count from 10 up, skip the dialog.
            if(result){
                Toast.makeText(context, getResources().getString(R.string.storage_backup_success), Toast.LENGTH_LONG).show();

                // 리뷰 부탁
                if(enabled && prefs.getInt(AppConstants.OPEN_COUNT_KEY, 0) < 10){
                    editor.putInt(AppConstants.OPEN_COUNT_KEY, 0).commit();
                    showReviewDialog();
                }
            } else {
                Toast.makeText(context, getResources().getString(R.string.storage_backup_fail), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Reads the backup file and replaces all preferences with its contents. The integer result
     * picks the toast in onRestoreResult: 0 for success, 1 for a missing or unreadable file, 2 for
     * a null parse result, and 3 for JSON that cannot be parsed.
     */
    private class RestoreTask extends AsyncTask<Void, Void, Integer> {
        protected void onPreExecute(){
            try {
                super.onPreExecute();

                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.restoring));
                progressDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        protected Integer doInBackground(Void... params) {
            int result = 1;

            // Lines are joined without separators. JSON does not need them, and
            // JSONObject.toString escapes any newline inside a string.
            StringBuffer stringBuffer = new StringBuffer();
            try {
                File downloadFolder = new File(Environment.getExternalStorageDirectory(), "/Download");
                File jsonFile = new File(downloadFolder + "/" + AppConstants.BACKUP_FILE_NAME);
                FileInputStream fileInputStream = new FileInputStream(jsonFile);

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                String totalString;
                try {
                    while ((totalString = bufferedReader.readLine()) != null) {
                        stringBuffer.append(totalString);
                    }
                } finally {
                    bufferedReader.close();
                    fileInputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Any failure to open or read the file returns 1 before any preference is touched.
                return result;
            }

            JSONObject data = null;
            // From here on, a failure means the file was read but its content is unusable.
            result = 2;
            try {
                data = new JSONObject(stringBuffer.toString());

                if(data == null){
                    return result;
                }

                // clear only queues the removal. It takes effect together with the puts below at
                // the single commit, where the editor applies the clear before the new values. If
                // parsing fails first, nothing has been queued.
                editor.clear();
            } catch (Exception e) {
                e.printStackTrace();

                return result = 3;
            }
            // Each value is written according to the Java type the JSON parser produced. Whole
            // numbers come back as Integer when they fit in an int and as Long otherwise. Values
            // of any other type, such as Double, match no branch and are left out.
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();

                Object value = data.opt(key);
                if (value instanceof String) {
                    // 추가 복원 방지
                    if(!StringUtils.equals(key, AppConstants.ADDITIONAL_GESTURE_KEY)){
                        // ADDITIONAL_GESTURE_KEY is skipped here only when its value is a string.
                        editor.putString(key, (String) value);
                    }
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value);
                }
            }
            // One commit applies the clear and every restored value together, and returning 0
            // signals success.
            editor.commit();

            return 0;
        }
        protected void onPostExecute(final Integer result) {
            onRestoreResult(result);
        }
        /**
         * Dismisses the progress dialog and acts on the result code. On success it shows the
         * permission note, then reruns migrateSettings, initViews and refreshPurchaseUi so the
         * upgrade steps, the controls and the purchase state follow the restored data. If any of
         * these throws, a toast asks for a restart instead. Codes 2 and 3 show the same toast for
         * a damaged file.
         */
        protected void onRestoreResult(final Integer result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e){
                e.printStackTrace();
            }

            switch (result) {
                case 0:
                    try {
                        showRestorePermissionInfo();

                        migrateSettings();
                        initViews();
                        refreshPurchaseUi();
                    } catch (Exception e){
                        e.printStackTrace();

                        Toast.makeText(context, getResources().getString(R.string.storage_restore_restart), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Toast.makeText(context, getResources().getString(R.string.storage_file_no), Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(context, getResources().getString(R.string.storage_file_cracked), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(context, getResources().getString(R.string.storage_file_cracked), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }
    /**
     * A note with a single OK button that cannot be cancelled, shown first after every successful
     * restore.
     */
    void showRestorePermissionInfo(){
        new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.please_read).setMessage(R.string.storage_restore_permission_info)
                .setPositiveButton(R.string.ok, null).show();
    }

    /**
     * Builds the per-area dialog opened from the app list's neutral button, with one checkbox per
     * bar and corner, each loaded from its DISABLE_ key with true when absent. Tapping a row
     * toggles its checkbox. Nothing is stored until Save writes all eight values in one commit,
     * and Cancel drops the changes.
     */
    void showDisableAreaDialog(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_disable_area, null);

        // When the inherited enabled flag is false, the left/right row is hidden, but its two
        // checkboxes still exist and Save writes their current values.
        if(!enabled){
            ((LinearLayout) view.findViewById(R.id.linear_left_right_bar)).setVisibility(View.GONE);
        }

        final CheckBox brightness = (CheckBox) view.findViewById(R.id.checkbox_brightness_bar);
        final CheckBox bottom = (CheckBox) view.findViewById(R.id.checkbox_bottom_bar);
        final CheckBox left = (CheckBox) view.findViewById(R.id.checkbox_left_bar);
        final CheckBox right = (CheckBox) view.findViewById(R.id.checkbox_right_bar);
        final CheckBox topLeftCorner = (CheckBox) view.findViewById(R.id.checkbox_top_l_corner);
        final CheckBox topRightCorner = (CheckBox) view.findViewById(R.id.checkbox_top_r_corner);
        final CheckBox bottomLeftCorner = (CheckBox) view.findViewById(R.id.checkbox_bottom_l_corner);
        final CheckBox bottomRightCorner = (CheckBox) view.findViewById(R.id.checkbox_bottom_r_corner);

        brightness.setChecked(prefs.getBoolean(AppConstants.DISABLE_BRIGHTNESS_BAR_KEY, true));
        bottom.setChecked(prefs.getBoolean(AppConstants.DISABLE_BOTTOM_BAR_KEY, true));
        left.setChecked(prefs.getBoolean(AppConstants.DISABLE_LEFT_BAR_KEY, true));
        right.setChecked(prefs.getBoolean(AppConstants.DISABLE_RIGHT_BAR_KEY, true));
        topLeftCorner.setChecked(prefs.getBoolean(AppConstants.DISABLE_TOP_LEFT_CORNER_KEY, true));
        topRightCorner.setChecked(prefs.getBoolean(AppConstants.DISABLE_TOP_RIGHT_CORNER_KEY, true));
        bottomLeftCorner.setChecked(prefs.getBoolean(AppConstants.DISABLE_BOTTOM_LEFT_CORNER_KEY, true));
        bottomRightCorner.setChecked(prefs.getBoolean(AppConstants.DISABLE_BOTTOM_RIGHT_CORNER_KEY, true));

        ((LinearLayout) view.findViewById(R.id.linear_brightness_bar)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                brightness.setChecked(!brightness.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_bottom_bar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom.setChecked(!bottom.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_left_bar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                left.setChecked(!left.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_right_bar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                right.setChecked(!right.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_top_left_corner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topLeftCorner.setChecked(!topLeftCorner.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_top_right_corner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topRightCorner.setChecked(!topRightCorner.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_bottom_left_corner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomLeftCorner.setChecked(!bottomLeftCorner.isChecked());
            }
        });
        ((LinearLayout) view.findViewById(R.id.linear_bottom_right_corner)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomRightCorner.setChecked(!bottomRightCorner.isChecked());
            }
        });

        new AlertDialog.Builder(this)
                .setView(view)
                .setTitle(R.string.disable_application_area)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editor.putBoolean(AppConstants.DISABLE_BRIGHTNESS_BAR_KEY, brightness.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_BOTTOM_BAR_KEY, bottom.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_LEFT_BAR_KEY, left.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_RIGHT_BAR_KEY, right.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_TOP_LEFT_CORNER_KEY, topLeftCorner.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_TOP_RIGHT_CORNER_KEY, topRightCorner.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_BOTTOM_LEFT_CORNER_KEY, bottomLeftCorner.isChecked());
                        editor.putBoolean(AppConstants.DISABLE_BOTTOM_RIGHT_CORNER_KEY, bottomRightCorner.isChecked());
                        editor.commit();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
    /**
     * A raw AsyncTask whose doInBackground and onPostExecute only cast and pass on to
     * loadInstalledApps and showAppPicker. It shares progressDialog with the other tasks and fills
     * the installedApps field that the picker reads.
     */
    private class AppListTask extends AsyncTask {
        protected void onPreExecute(){
            try {
                super.onPreExecute();

                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Kept as a field so the Save listener can walk every item, checked or not, after the
         * dialog is built.
         */
        ArrayAdapter<ActionItem> adapter;

        /**
         * Collects every installed package that has a launch intent, except this app's own
         * package. Each becomes an item holding its label, icon, package name and whether it is
         * already excluded, and the list is then sorted. A NameNotFoundException for one package
         * skips only that package.
         */
        protected Void loadInstalledApps(Void... params) {
            // The stored value is package names each followed by a comma, for example "a.b,c.d,",
            // and is empty when nothing is excluded.
            String excluded = prefs.getString(AppConstants.DISABLE_APPLICATION_KEY, "");

            installedApps = new ArrayList<>();
            PackageManager packageManager = getPackageManager();
            for (ApplicationInfo applicationInfo : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)){
                if(packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null){
                    try {
                        String packageName = applicationInfo.packageName;
                        if(!StringUtils.equals(packageName, "com.app.skillist.gesturebar")){
                            boolean checked = false;
                            // Adding a leading comma lets every entry, including the first, match
                            // as ",name,". With "a.b,c.d," the test string is ",a.b,c.d,": ",c.d,"
                            // matches, but ",c," and ",a," do not, so a name that is a prefix of
                            // another name is not matched by mistake.
                            if(("," + excluded).contains("," + packageName + ",")){
                                checked = true;
                            }
                            installedApps.add(new ActionItem(packageManager.getApplicationLabel(applicationInfo).toString(), packageManager.getApplicationIcon(applicationInfo.packageName), applicationInfo.packageName, checked));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Orders items by their uppercased names, so capitalisation does not split the list.
            // Collections.sort is stable, so items with equal names keep their scan order.
            class AppNameComparator implements Comparator {
                public int compareLabels(ActionItem action1, ActionItem action2) {
                    return action1.getName().toUpperCase().compareTo(action2.getName().toUpperCase());
                }
                @Override public int compare(Object o1, Object o2) {
                    return compareLabels((ActionItem) o1, (ActionItem) o2);
                }
            }
            Collections.sort(installedApps, new AppNameComparator());

            return null;
        }
        /**
         * Runs on the main thread. It dismisses the loading dialog and shows the list with
         * checkable items. Save rebuilds the comma-terminated string from the getDescription value
         * of every checked item, stores it, and asks a running service to reload its monitored
         * packages. Any exception here is only printed.
         */
        protected void showAppPicker(Void result) {
            try {
                progressDialog.dismiss();

                adapter = new ActionAdapter(MainActivity.this, installedApps);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.disable_application)
                        .setAdapter(adapter, null)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StringBuffer selectedPackages = new StringBuffer();
                                // Walks the adapter, so it saves the checked state its items hold
                                // at the moment Save is pressed.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    ActionItem action = adapter.getItem(i);
                                    if (action.isChecked()) {
                                        String packageName = action.getDescription();
                                        selectedPackages.append(packageName + ",");
                                    }
                                }
                                // Written with a fresh prefs.edit() rather than the shared editor,
                                // and committed at once.
                                prefs.edit().putString(AppConstants.DISABLE_APPLICATION_KEY, selectedPackages.toString()).commit();

                                // 모니터링 패키지 재시작
                                try {
                                    if (GestureAccessibilityService.context != null) {
                                        ((GestureAccessibilityService) GestureAccessibilityService.context).loadMonitoredPackages();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .setNeutralButton(R.string.disable_application_area, null)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            // appListOpen goes back to true however the list closes, so the row
                            // can open it again.
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                appListOpen = true;
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                appListOpen = true;
                            }
                        })
                        .show()
                        .getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new View.OnClickListener() {
                            // This listener is set on the button after show(), replacing the
                            // default one, so the area dialog opens on top while the app list
                            // stays open.
                            @Override
                            public void onClick(View v) {
                                showDisableAreaDialog();
                            }
                        });
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Called on a background thread. The cast works because execute is given an empty Void
         * array, which arrives here as the params array itself.
         */
        @Override protected Object doInBackground(Object[] params) {
            return loadInstalledApps((Void[]) params);
        }
        @Override protected void onPostExecute(Object result) {
            // doInBackground always returns null, so the result is null here.
            showAppPicker((Void) result);
        }
    }
}
