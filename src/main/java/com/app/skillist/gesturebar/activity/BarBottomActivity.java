package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class BarBottomActivity extends GestureBarSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
    TextView longpressText, swipeupWaitText, swipeleftWaitText, swiperightWaitText;
    ImageView lockImage1, lockImage2, lockImage3, lockImage4;

    @Override
    public void onColorSelected(int id, int color) {
        switch (id) {
            case 0://Background color
                try {
                    oldColor = color;
                    oldColorPanel.setColor(oldColor);
                    editor.putInt(AppConstants.BOTTOM_COLOR_KEY, oldColor).commit();
                    applySetting(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1://Border color
                try {
                    borderColor = color;
                    borderColorPanel.setColor(borderColor);
                    editor.putInt(AppConstants.BOTTOM_BORDER_COLOR_KEY, borderColor).commit();
                    applySetting(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    void applyOption(TextView textview, String shared_key, int action, int mode) {

        editor.putInt(prefix + shared_key, action).commit();
        if ((0 <= mode && mode <= 3)) {
            try {
                if (GestureService.instance != null)
                    ((GestureService) GestureService.instance).loadActionPreferences(AppConstants.PREFIX_BOTTOM, mode);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ((5 <= mode && mode <= 8)) {
            try {
                if (GestureService.instance != null)
                    ((GestureService) GestureService.instance).loadBarActions(enabled, AppConstants.PREFIX_BOTTOM, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    void applyEnabled(boolean enabled) {
        TextView singletapText = (TextView) findViewById(R.id.textview_singletap_text);
        TextView swipeupText = (TextView) findViewById(R.id.textview_swipeup_text);
        TextView swipeleftText = (TextView) findViewById(R.id.textview_swipeleft_text);
        TextView swiperightText = (TextView) findViewById(R.id.textview_swiperight_text);

        //Load single action texts
        singletapText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SINGLE_TAP, 12));
        swipeupText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_UP, 1));
        swipeleftText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_LEFT, 2));
        swiperightText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT, 3));

        if (enabled) { //Show all texts
            //Display bar action texts
            longpressText.setText(getSavedLabel(prefix + AppConstants.GESTURE_LONG_PRESS, 0));
            swipeupWaitText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_UP_WAIT, 0));
            swipeleftWaitText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_LEFT_WAIT, 0));
            swiperightWaitText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0));
            //Show pro label
            TextView proText = (TextView) findViewById(R.id.textview_pro);
            proText.setVisibility(View.VISIBLE);
            //Hide lock images
            lockImage1.setVisibility(View.GONE);
            lockImage2.setVisibility(View.GONE);
            lockImage3.setVisibility(View.GONE);
            lockImage4.setVisibility(View.GONE);
        } else { //Show the first label for locked actions
            String label = labels[0];
            longpressText.setText(label);
            swipeupWaitText.setText(label);
            swipeleftWaitText.setText(label);
            swiperightWaitText.setText(label);
            //Hide pro label
            TextView proText = (TextView) findViewById(R.id.textview_pro);
            proText.setVisibility(View.GONE);
            //Show lock images
            lockImage1.setVisibility(View.VISIBLE);
            lockImage2.setVisibility(View.VISIBLE);
            lockImage3.setVisibility(View.VISIBLE);
            lockImage4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    void applySetting(int level) {// barColor, barHeight, barWidth, barY, barX
        boolean started = serviceSwitch.isChecked();
        if (!started) return;

        try {
            if (GestureService.instance != null) {
                if (level == 0)
                    ((GestureService) GestureService.instance).applyBarBackground(prefix, oldColor, borderColor, borderSize);
                else if (level == 1)
                    ((GestureService) GestureService.instance).setBarHeight(prefix, height);
                else if (level == 2)
                    ((GestureService) GestureService.instance).setBarWidth(prefix, width);
                else if (level == 3)
                    ((GestureService) GestureService.instance).setBarY(prefix, yPosition);
                else if (level == 4)
                    ((GestureService) GestureService.instance).setBarX(prefix, xPosition);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    void initViews() {
        initServiceSwitch(AppConstants.BOTTOM_START_KEY, true);
        initKeyboardSwitch(AppConstants.BOTTOM_KEYBOARD_HIDE_KEY, true);
        initOldColorPanel(AppConstants.BOTTOM_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE);
        initHeightSeekBar(AppConstants.BOTTOM_HEIGHT_KEY, 80);
        initWidthSeekBar(AppConstants.BOTTOM_WIDTH_KEY, 50);
        initYSeekBar(AppConstants.BOTTOM_POSITION_Y_KEY, 0);
        initXSeekBar(AppConstants.BOTTOM_POSITION_X_KEY, 50);

        initBorderColorPanel(AppConstants.BOTTOM_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK);
        initBorderSizeSeekBar(AppConstants.BOTTOM_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE);

        ((LinearLayout) findViewById(R.id.linear_singletap)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeup)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeleft)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swiperight)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_longpress)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeup_wait)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeleft_wait)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swiperight_wait)).setOnClickListener(this);
        longpressText = (TextView) findViewById(R.id.textview_longpress_text);
        swipeupWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
        swipeleftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);
        swiperightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
        lockImage1 = (ImageView) findViewById(R.id.imageview_lock1);
        lockImage2 = (ImageView) findViewById(R.id.imageview_lock2);
        lockImage3 = (ImageView) findViewById(R.id.imageview_lock3);
        lockImage4 = (ImageView) findViewById(R.id.imageview_lock4);
    }

    @Override
    void refreshPurchaseUi() {
        billing = new PurchaseManager(this, prefix);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_color:
            case R.id.cpv_color_panel_old:
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(oldColor).setShowAlphaSlider(true).show(this);
                break;
            case R.id.imageview_back:
                finish();
                break;
            case R.id.linear_keyboard:
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
                // falls through to store the new state
            case R.id.switch_keyboard:
                boolean isChecked = keyboardSwitch.isChecked();
                editor.putBoolean(AppConstants.BOTTOM_KEYBOARD_HIDE_KEY, isChecked).commit();
                int id = isChecked ? R.string.keyboard_hide_on : R.string.keyboard_hide_off;
                Toast.makeText(this, id, Toast.LENGTH_LONG).show();
                try {
                    if (GestureService.instance != null)
                        ((GestureService) GestureService.instance).setBarFocusable(prefix, isChecked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.linear_longpress:
                if (!enabled) {
                    showInAppDialog(this);
                    break;
                }
                TextView longpress_text = (TextView) findViewById(R.id.textview_longpress_text);
                showActionDialog(AppConstants.GESTURE_LONG_PRESS, longpress_text, 5);
                break;
            case R.id.linear_border_color:
            case R.id.panel_border_color:
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
                break;
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
                // falls through to store the new state
            case R.id.switch_service:
                boolean isServiceChecked = serviceSwitch.isChecked();
                editor.putBoolean(AppConstants.BOTTOM_START_KEY, isServiceChecked).commit();
                try {
                    if (GestureService.instance != null)
                        ((GestureService) GestureService.instance).createBottomBar(enabled);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_singletap:
                TextView singleTapText = (TextView) findViewById(R.id.textview_singletap_text);
                showActionDialog(AppConstants.GESTURE_SINGLE_TAP, singleTapText, 0);
                break;
            case R.id.linear_swipeleft:
                TextView swipeLeftText = (TextView) findViewById(R.id.textview_swipeleft_text);
                showActionDialog(AppConstants.GESTURE_SWIPE_LEFT, swipeLeftText, 2);
                break;
            case R.id.linear_swipeleft_wait:
                if (!enabled) {
                    showInAppDialog(this);
                    break;
                }
                TextView swipeleftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);
                showActionDialog(AppConstants.GESTURE_SWIPE_LEFT_WAIT, swipeleftWaitText, 7);
                break;
            case R.id.linear_swiperight:
                TextView swiperight_text = (TextView) findViewById(R.id.textview_swiperight_text);
                showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT, swiperight_text, 3);
                break;
            case R.id.linear_swiperight_wait:
                if (!enabled) {
                    showInAppDialog(this);
                    break;
                }
                TextView swiperightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
                showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT_WAIT, swiperightWaitText, 8);
                break;
            case R.id.linear_swipeup:
                TextView swipeupText = (TextView) findViewById(R.id.textview_swipeup_text);
                showActionDialog(AppConstants.GESTURE_SWIPE_UP, swipeupText, 1);
                break;
            case R.id.linear_swipeup_wait:
                if (!enabled) {
                    showInAppDialog(this);
                    break;
                }
                TextView swipeupWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
                showActionDialog(AppConstants.GESTURE_SWIPE_UP_WAIT, swipeupWaitText, 6);
                break;
            default:
                break;
        }
    }

    /*********** Activity methods *************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_bottom);
        context = BarBottomActivity.this;
        prefix = AppConstants.PREFIX_BOTTOM;

        initPrefs();
        initLabels();
        initViews();
    }


    /********Handle SeekBar events ****************/
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_height:
                height = progress;
                heightText.setText("" + height);
                applySetting(1);
                break;
            case R.id.seekbar_bar_width:
                width = progress;
                widthText.setText("" + width);
                applySetting(2);
                break;
            case R.id.seekbar_bar_x:
                xPosition = progress;
                xText.setText("" + (xPosition - 50));
                applySetting(4);
                break;
            case R.id.seekbar_bar_y:
                yPosition = progress;
                yText.setText("" + (yPosition));
                applySetting(3);
                break;
            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeText.setText("" + (borderSize));
                applySetting(0);
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_height:
                editor.putInt(AppConstants.BOTTOM_HEIGHT_KEY, height).commit();
                break;
            case R.id.seekbar_bar_width:
                editor.putInt(AppConstants.BOTTOM_WIDTH_KEY, width).commit();
                break;
            case R.id.seekbar_bar_x:
                editor.putInt(AppConstants.BOTTOM_POSITION_X_KEY, xPosition).commit();
                break;
            case R.id.seekbar_bar_y:
                editor.putInt(AppConstants.BOTTOM_POSITION_Y_KEY, yPosition).commit();
                break;
            case R.id.seekbar_border_size:
                editor.putInt(AppConstants.BOTTOM_BORDER_SIZE_KEY, borderSize).commit();
                break;
        }
    }

}
