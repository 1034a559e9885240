/*
 * Settings screen for the brightness gesture bar. Every control writes its value to shared
 * preferences and, when the accessibility service's static context is non-null, pushes the change
 * to that running service. Seek bars update the bar live while dragging and save only when the
 * drag ends. Colours, switches and gesture actions are saved at once. Every call into the service
 * sits behind a null check and a try/catch that only prints the stack trace, so a missing service
 * leaves just the stored preference changed.
 */
package com.app.skillist.gesturebar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class BarBrightnessActivity extends GestureBarSettingsActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener,ColorPickerDialogListener {

    /**
     * Kept as a field so the confirmation dialog's callback can switch it on after the user
     * accepts.
     */
    Switch softwareLevelSwitch;
    Switch brightnessSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_brightness);

        // Assigned before the init calls below because the later dialogs and the toast use this
        // context.
        context = this;

        // Set before any init method runs. The later code here builds preference keys, the
        // purchase manager and service calls from this prefix.
        prefix = AppConstants.PREFIX_TOP;

        initPrefs();

        initLabels();

        initViews();
    }

    /**
     * Connects each control to its stored value with a default. Each seek bar default is in the
     * progress units that onProgressChanged later stores.
     */
    @Override
    void initViews(){

        // the stored value is read but the pro label is always shown
        prefs.getBoolean(AppConstants.ADDITIONAL_GESTURE_KEY, false);

        ((TextView)findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);

        // The service switch defaults to off until the user turns it on.
        initServiceSwitch(AppConstants.BRIGHTNESS_START_KEY, false);

        setupSoftwareLevelSwitch();

        // The bar colour defaults to white and the border colour defaults to black.
        initOldColorPanel(AppConstants.BRIGHTNESS_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE);

        // An x default of 50 is the centre. The x label shows it as 0 because onProgressChanged
        // subtracts 50.
        initHeightSeekBar(AppConstants.BRIGHTNESS_HEIGHT_KEY, 60);
        initWidthSeekBar(AppConstants.BRIGHTNESS_WIDTH_KEY, 40);
        initYSeekBar(AppConstants.BRIGHTNESS_POSITION_Y_KEY, 0);
        initXSeekBar(AppConstants.BRIGHTNESS_POSITION_X_KEY, 50);

        initBorderColorPanel(AppConstants.BRIGHTNESS_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK);
        initBorderSizeSeekBar(AppConstants.BRIGHTNESS_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE);

        setupBrightnessSwitch();

        ((LinearLayout)findViewById(R.id.linear_singletap)).setOnClickListener(this);

        ((LinearLayout)findViewById(R.id.linear_swiperight)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.linear_swipeleft)).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.linear_swipedown)).setOnClickListener(this);
    }

    /**
     * Builds a new purchase manager for this activity, bound to the top-bar prefix.
     */
    @Override
    void refreshPurchaseUi(){

        billing = new PurchaseManager(this, prefix);
    }

    /**
     * Unlike the software-level option, the brightness gesture defaults to enabled (true) when
     * nothing is stored.
     */
    void setupBrightnessSwitch(){

        boolean brightnessEnabled = prefs.getBoolean(AppConstants.BRIGHTNESS_GESTURE_KEY,true);

        brightnessSwitch = (Switch) findViewById(R.id.switch_brightness);
        brightnessSwitch.setChecked(brightnessEnabled);
        brightnessSwitch.setOnClickListener(this);

        ((LinearLayout)findViewById(R.id.linear_brightness)).setOnClickListener(this);
    }

    /**
     * Software-level scaling stays off unless the user confirmed it earlier through
     * showSoftwareLevelDialog.
     */
    void setupSoftwareLevelSwitch(){

        boolean softwareLevelEnabled = prefs.getBoolean(AppConstants.BRIGHTNESS_SOFTWARE_LEVEL_KEY,false);

        softwareLevelSwitch = (Switch) findViewById(R.id.switch_software_level);
        softwareLevelSwitch.setChecked(softwareLevelEnabled);
        softwareLevelSwitch.setOnClickListener(this);

        ((LinearLayout)findViewById(R.id.linear_software_level)).setOnClickListener(this);
    }

    /**
     * Saves a seek bar's value once the user lifts their finger. The value was already copied into
     * the matching field by onProgressChanged, so one drag causes only one commit.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        switch (seekBar.getId()){

            case R.id.seekbar_bar_height:

                editor.putInt(AppConstants.BRIGHTNESS_HEIGHT_KEY, height).commit();

                break;

            case R.id.seekbar_bar_width:

                editor.putInt(AppConstants.BRIGHTNESS_WIDTH_KEY, width).commit();

                break;

            case R.id.seekbar_bar_x:

                editor.putInt(AppConstants.BRIGHTNESS_POSITION_X_KEY, xPosition).commit();

                break;

            case R.id.seekbar_bar_y:

                editor.putInt(AppConstants.BRIGHTNESS_POSITION_Y_KEY, yPosition).commit();

                break;

            case R.id.seekbar_border_size:

                editor.putInt(AppConstants.BRIGHTNESS_BORDER_SIZE_KEY, borderSize).commit();

                break;
        }
    }

    /**
     * Copies the progress into the matching field, updates its label and pushes that single
     * property to the service. These live updates are not saved; onStopTrackingTouch saves them.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        switch (seekBar.getId()){

            case R.id.seekbar_bar_height:

                height = progress;
                heightText.setText(String.valueOf(height));

                // applySetting codes: 0 applies colour, border colour and border size together, 1
                // height, 2 width, 3 y and 4 x.
                applySetting(1);

                break;

            case R.id.seekbar_bar_width:

                width = progress;
                widthText.setText(String.valueOf(width));

                applySetting(2);

                break;

            case R.id.seekbar_bar_x:

                // Example: progress 30 displays as -20 and progress 50 displays as 0, while the
                // raw progress is what gets stored and sent.
                xPosition = progress;
                // shown as an offset from the centre
                xText.setText(String.valueOf(xPosition - 50));

                applySetting(4);

                break;

            case R.id.seekbar_bar_y:

                yPosition = progress;
                yText.setText(String.valueOf(yPosition));

                applySetting(3);

                break;

            case R.id.seekbar_border_size:

                borderSize = progress;
                borderSizeText.setText(String.valueOf(borderSize));

                // Border size has no code of its own, so the whole background is re-applied with
                // code 0.
                applySetting(0);

                break;
        }
    }

    /**
     * Dialog id 0 is the bar colour and id 1 is the border colour, matching the setDialogId values
     * in onClick. Both cases save at once and re-apply the background.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {

            case 0:

                try {
                    oldColor = color;
                    oldColorPanel.setColor(color);

                    editor.putInt(AppConstants.BRIGHTNESS_COLOR_KEY, color).commit();

                    applySetting(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 1:

                try {
                    borderColor = color;
                    borderColorPanel.setColor(color);

                    editor.putInt(AppConstants.BRIGHTNESS_BORDER_COLOR_KEY, color).commit();

                    applySetting(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Row and switch ids share handlers. A row click flips its switch and then deliberately falls
     * through into the switch's case, so both paths save and apply the same way.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case (R.id.imageview_back):

                this.finish();

                break;

            case (R.id.cpv_color_panel_old):
            case (R.id.linear_color):

                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(oldColor).setShowAlphaSlider(true).show(this);

                break;

            case (R.id.linear_border_color):
            case (R.id.panel_border_color):

                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);

                break;

            // No break here: after the flip, execution continues into the switch_service case
            // below.
            case (R.id.linear_service):

                serviceSwitch.setChecked(!serviceSwitch.isChecked());

            case (R.id.switch_service):

                // Read after any flip so the row and the switch itself store the same state.
                boolean checked = serviceSwitch.isChecked();

                editor.putBoolean(AppConstants.BRIGHTNESS_START_KEY, checked).commit();

                try {
                    // Asks a running service to rebuild the top bar so it reflects the new enabled
                    // flag.
                    if (GestureAccessibilityService.context != null) {
                        ((GestureAccessibilityService)GestureAccessibilityService.context).setupTopBar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The explanatory dialog appears only when the bar is turned on, not when it is
                // turned off.
                if(checked) {

                    String title = getResources().getString(R.string.brightness);
                    String message = getResources().getString(R.string.watch_brightness_message);

                    showBrightnessDialog(title, message);
                }

                break;

            // Falls through to switch_brightness in the same way as the service row.
            case (R.id.linear_brightness):

                brightnessSwitch.setChecked(!brightnessSwitch.isChecked());

            case (R.id.switch_brightness):

                boolean brightnessChecked = brightnessSwitch.isChecked();
                editor.putBoolean(AppConstants.BRIGHTNESS_GESTURE_KEY, brightnessChecked).commit();

                try {
                    if (GestureAccessibilityService.context != null) {
                        ((GestureAccessibilityService)GestureAccessibilityService.context).loadBrightnessSetting();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Falls through to switch_software_level. By the time the shared code runs, isChecked
            // already reflects the requested state.
            case (R.id.linear_software_level):

                softwareLevelSwitch.setChecked(!softwareLevelSwitch.isChecked());

            case (R.id.switch_software_level):

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // A request to turn it on is reverted at once and only confirmed in the
                    // dialog's OK handler. Dismissing the dialog leaves the option off and
                    // unsaved.
                    if(softwareLevelSwitch.isChecked()){

                        // only switched on after the user confirms the dialog
                        softwareLevelSwitch.setChecked(false);

                        String title = getResources().getString(R.string.software_level);
                        String message = getResources().getString(R.string.software_level_message);

                        showSoftwareLevelDialog(title, message);

                    } else {

                        editor.putBoolean(AppConstants.BRIGHTNESS_SOFTWARE_LEVEL_KEY, false).commit();
                        try {
                            if (GestureAccessibilityService.context != null) {
                                ((GestureAccessibilityService) GestureAccessibilityService.context).setBrightnessScaled(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }else{

                    // Below Lollipop the option cannot be enabled, so the switch is forced back
                    // off and a toast explains why.
                    softwareLevelSwitch.setChecked(false);

                    String message = getResources().getString(R.string.software_level) + " " + getResources().getString(R.string.action_impossible);

                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                }

                break;

            // The last argument becomes applyOption's actionCode. Here it is 0, 2, 3 or 4, all
            // inside the range that makes the service reload the action.
            case (R.id.linear_singletap):

                showActionDialog(AppConstants.GESTURE_SINGLE_TAP, (TextView) findViewById(R.id.textview_singletap_text), 0);

                break;

            case (R.id.linear_swipedown):

                showActionDialog(AppConstants.GESTURE_SWIPE_DOWN, (TextView) findViewById(R.id.textview_swipedown_text), 2);

                break;

            case (R.id.linear_swipeleft):

                showActionDialog(AppConstants.GESTURE_SWIPE_LEFT, (TextView) findViewById(R.id.textview_swipeleft_text), 3);

                break;

            case (R.id.linear_swiperight):

                showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT, (TextView) findViewById(R.id.textview_swiperight_text), 4);

                break;
        }
    }

    /**
     * Checked on every resume, so on API 23 and above the permission dialog keeps appearing until
     * the app is allowed to write system settings.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // system settings cannot be written yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            showPermissionDialog(37);
        }
    }

    /**
     * Sends one changed property to the service, chosen by whichValue as listed above. Unknown
     * codes do nothing.
     */
    @Override
    void applySetting(int whichValue){

        // With the bar service switched off, live changes are not pushed. The seek bars still save
        // their values on release.
        if(serviceSwitch.isChecked()) {

            try {
                if (GestureAccessibilityService.context != null) {

                    if (whichValue == 0) {

                        ((GestureAccessibilityService) GestureAccessibilityService.context).applyBackground(prefix, oldColor, borderColor, borderSize);

                    } else if (whichValue == 1) {

                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopHeight(prefix, height);

                    } else if (whichValue == 2) {

                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopWidth(prefix, width);

                    } else if (whichValue == 3) {

                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopY(prefix, yPosition);

                    } else if (whichValue == 4) {

                        ((GestureAccessibilityService) GestureAccessibilityService.context).setTopX(prefix, xPosition);

                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the four gesture labels from their saved values, each looked up by prefix plus
     * gesture key with 0 as the default. The enable argument does not change what is shown.
     */
    @Override
    void applyEnabled(boolean enable) {

        ((TextView)findViewById(R.id.textview_singletap_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SINGLE_TAP, 0));

        ((TextView)findViewById(R.id.textview_swipedown_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_DOWN, 0));
        ((TextView)findViewById(R.id.textview_swipeleft_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_LEFT, 0));
        ((TextView)findViewById(R.id.textview_swiperight_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT, 0));

    }

    /**
     * Stores the chosen action under prefix plus the gesture key.
     */
    @Override
    void applyOption(TextView textView, String actionKey, int actionGesture, int actionCode) {

        editor.putInt(prefix + actionKey, actionGesture).commit();

        // Only codes 0 to 4 make the service reload a top-bar action. Any other code is saved but
        // not pushed.
        if(actionCode >=0 && actionCode <= 4){

            try {
                if (GestureAccessibilityService.context != null) {
                    ((GestureAccessibilityService) GestureAccessibilityService.context).loadTopAction(actionCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The OK handler is the only place that turns the software level on. It sets the switch, saves
     * true and enables scaled brightness in the service.
     */
    void showSoftwareLevelDialog(String title, String message){

        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                softwareLevelSwitch.setChecked(true);

                editor.putBoolean(AppConstants.BRIGHTNESS_SOFTWARE_LEVEL_KEY, true).commit();

                try {
                    if (GestureAccessibilityService.context != null) {
                        ((GestureAccessibilityService)GestureAccessibilityService.context).setBrightnessScaled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * OK simply closes the dialog. The negative button opens an external video instead of
     * cancelling.
     */
    void showBrightnessDialog(String title, String message){

        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

            }

        }).setNegativeButton(R.string.watch_brightness_button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String url = "https://youtu.be/rXRMD8VZ--s?t=3m33s";

                // ACTION_VIEW lets whichever app handles the address open it, and NEW_TASK starts
                // it as a separate task.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(i);

            }

        }).show();
    }
}
