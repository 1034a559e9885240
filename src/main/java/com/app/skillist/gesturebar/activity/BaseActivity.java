/*
 * Base for the app's settings screens: it holds the feature flag, the shared preferences and their
 * editor, and the billing manager, and offers dialog helpers. Subclasses supply applyEnabled,
 * initViews, refreshPurchaseUi and the permission methods. onResume calls initViews and then
 * refreshPurchaseUi before it wires the pro label. setLicensed, setServiceEnabled and
 * enableByDefault change the flag and let the subclass apply it to its UI. syncServices then
 * pushes the flag into the running gesture services through their static references. initPrefs
 * must run before anything touches prefs or editor, and the static context must point at a live
 * activity before the AlertDialog helpers run.
 */
package com.app.skillist.gesturebar.activity;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.GestureService;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Current feature flag; syncServices passes it to every bar update.
     */
    boolean enabled;

    /**
     * Static host for the AlertDialogs and toasts built here; showInAppDialog takes its own
     * context instead.
     */
    public static Context context;

    /**
     * Stays null until assigned; onPause checks for null before ending the connection.
     */
    protected PurchaseManager billing = null;

    boolean permissionDialogShown;
    String prefix;

    /**
     * Both are null until initPrefs runs; every write below uses commit, so it is stored
     * synchronously.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * OK only closes the dialog; the negative button's label and action both come from buttonId.
     * The two recognised ids each trigger an action, and any other id just closes the dialog. For
     * example, device_administrator gives a button that deactivates the admin and then opens
     * uninstall.
     */
    void showConfirmDialog(final int titleId, int messageId, final int buttonId){

        try {
            new AlertDialog.Builder(context)
                    .setTitle(titleId)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(buttonId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Stores the priority mode first, then shows a dialog explaining it.
                            if(buttonId == R.string.gesture_bar_gesture_recognition_top_priority) {

                                editor.putBoolean(AppConstants.TOUCH_TOP_PRIORITY_MODE_KEY, true).commit();

                                showMessageDialog(R.string.gesture_bar_gesture_recognition_top_priority, R.string.gesture_bar_gesture_recognition_top_priority_message);

                            } else if (buttonId == R.string.device_administrator) {

                                try {
                                    // The admin receiver is deactivated before the uninstall
                                    // screen opens, because Android will not uninstall a package
                                    // while it is an active device admin.
                                    DevicePolicyManager mDPM = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

                                    mDPM.removeActiveAdmin(new ComponentName(context, ForceLockReceiver.class));

                                    Uri packageUri = Uri.parse("package:" + "com.app.skillist.gesturebar");

                                    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);

                                    startActivity(uninstallIntent);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If deactivation or the uninstall launch throws, the user
                                    // gets a toast instead.
                                    Toast.makeText(context, getResources().getString(R.string.delete_administrator_fail), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }).show();
        } catch (Exception e) {
            // Errors from building or showing the dialog, such as a stale context, are only
            // logged.
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must tap one of the two buttons. Positive
     * dismisses the dialog and then starts the in-app purchase for ADDITIONAL_GESTURE_KEY, while
     * negative only dismisses.
     */
    void showInAppDialog(final Context context){

        final Dialog dialog = new Dialog(context);

        dialog.setContentView(R.layout.dialog_popup);

        dialog.setCancelable(false);

        TextView textViewDialogTitle = (TextView) dialog.findViewById(R.id.textview_dialog_title);
        TextView textViewMessage = (TextView) dialog.findViewById(R.id.textview_dialog);
        Button buttonNegative = (Button) dialog.findViewById(R.id.button_negative);
        Button buttonPositive = (Button) dialog.findViewById(R.id.button_positive);

        textViewDialogTitle.setText(R.string.inapp_title);
        textViewMessage.setText(R.string.inapp_message);
        buttonNegative.setText(R.string.cancel);
        buttonPositive.setText(R.string.inapp_ok);


        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                getBilling().launchPurchaseFlow(AppConstants.ADDITIONAL_GESTURE_KEY , "inapp");
            }
        });

        try {
            dialog.show();

        } catch (Exception e) {
            // If the dialog cannot be shown, the purchase flow starts directly, so the user still
            // reaches it.
            e.printStackTrace();
            getBilling().launchPurchaseFlow(AppConstants.ADDITIONAL_GESTURE_KEY , "inapp");
        }
    }

    /**
     * When the value is true, only the UI changes: nothing is persisted and no service is synced.
     * When it is false, the order info and the disabled flag are saved before the services are
     * updated.
     */
    public void setLicensed(boolean value, String orderInfo) {

        enabled = value;
        applyEnabled(enabled);
        prefs.getBoolean(AppConstants.ADDITIONAL_GESTURE_KEY , false);

        if(!enabled){

            editor.putString(AppConstants.ORDER_INFO_KEY, orderInfo);
            editor.putBoolean(AppConstants.ADDITIONAL_GESTURE_KEY , enabled).commit();

            syncServices();
        }
    }

    void showMessageDialog(int titleId, int messageId){
        try {
            new AlertDialog.Builder(context)
                    .setTitle(titleId)

                    .setMessage(messageId)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclass hook that reflects the flag in the UI; it runs before anything is persisted or
     * synced.
     */
    abstract void applyEnabled(boolean value);

    /**
     * Shows an arbitrary layout, inflated without a parent, as the body of a one-button
     * AlertDialog.
     */
    void showCustomDialog(int titleId, int layoutId){

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutId, null);
            new AlertDialog.Builder(context)
                    .setView(view)
                    .setTitle(titleId)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same path as setLicensed, but it leaves the stored order info untouched.
     */
    public void setServiceEnabled(boolean value) {

        enabled = value;

        applyEnabled(enabled);

        prefs.getBoolean(AppConstants.ADDITIONAL_GESTURE_KEY , false);

        if(!enabled){

            editor.putBoolean(AppConstants.ADDITIONAL_GESTURE_KEY , enabled).commit();

            syncServices();
        }
    }

    abstract void showPermissionDialog(int level);

    abstract void requestPermission(int level);

    abstract void refreshPurchaseUi();

    abstract void initViews();

    void initPrefs(){
        // A single editor is created here and reused by every method.
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
        editor = prefs.edit();
    }

    public PurchaseManager getBilling() {
        return billing;
    }

    /**
     * Turns the feature on and syncs the services without writing anything to preferences.
     */
    public void enableByDefault() {
        prefs.getBoolean(AppConstants.ADDITIONAL_GESTURE_KEY , false);

        enabled = true;

        applyEnabled(enabled);
        syncServices();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (billing != null) {
                // The billing connection is ended every time the activity leaves the foreground.
                getBilling().endConnection();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // initViews runs first so the layout exists before refreshPurchaseUi and the textview_pro
        // lookup, which requires that view in the current layout.
        initViews();

        refreshPurchaseUi();

        (findViewById(R.id.textview_pro)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored order info is used as the dialog title. Its text picks the message:
                // any string containing "Redeem" gets the redeem message. An empty stored value
                // gives a blank title and pro_version_message.
                String pref_order_info = prefs.getString(AppConstants.ORDER_INFO_KEY, "");

                int resId;
                if(StringUtils.contains(pref_order_info, "Redeem")) {
                    resId = R.string.pro_version_message_reddem;
                } else {
                    resId = R.string.pro_version_message;
                }

                try {
                    new AlertDialog.Builder(context)
                            .setTitle(pref_order_info)
                            .setMessage(resId)
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Pushes the current state to the running gesture services.
    void syncServices() {

        // Each service is updated in its own try, so a failure in one does not stop the other.
        try {

            // Runs only while the static instance is set. The three bottom bars are reloaded, then
            // the side bars.
            if(GestureService.instance != null) {

                ((GestureService) GestureService.instance).loadBarActions(enabled , AppConstants.PREFIX_BOTTOM , 9);
                ((GestureService) GestureService.instance).loadBarActions(enabled , AppConstants.PREFIX_BOTTOM_LEFT , 9);
                ((GestureService) GestureService.instance).loadBarActions(enabled , AppConstants.PREFIX_BOTTOM_RIGHT , 9);

                ((GestureService) GestureService.instance).updateSideBars(enabled);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // The accessibility service's top-left and top-right bars get the same flag.
            if(GestureAccessibilityService.context != null) {
                ((GestureAccessibilityService) GestureAccessibilityService.context).updateAccessibilityGestureBar(enabled , AppConstants.PREFIX_TOP_LEFT, 9);
                ((GestureAccessibilityService) GestureAccessibilityService.context).updateAccessibilityGestureBar(enabled , AppConstants.PREFIX_TOP_RIGHT, 9);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below API 23 (M) the overlay permission is granted at install time, so the method returns
     * true. From M onward it returns the result of Settings.canDrawOverlays.
     */
    boolean canDrawOverlay(){

        boolean canDrawOverlay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {

            canDrawOverlay = false;
        } else {
            canDrawOverlay = true;
        }

        return canDrawOverlay;
    }

    /**
     * Only the toast and the removal of the order info happen here; the enabled flag and
     * ADDITIONAL_GESTURE_KEY are left as they are.
     */
    public void revokePro(){
        Toast.makeText(context, R.string.remove_pro, Toast.LENGTH_LONG ).show();
        editor.remove(AppConstants.ORDER_INFO_KEY).commit();
    }
}
