/*
 * Runs the settings screen for the left gesture bar. Stored preferences drive switches, colour
 * pickers, sliders and gesture rows, and while the gesture service runs each change is also pushed
 * to it. onCreate sets the layout and the left prefix, then initViews loads stored values through
 * inherited helpers. Slider moves update shared fields and the service on every tick but write
 * preferences only when the touch ends. Colours, switches and gesture actions are committed at
 * once. Gesture rows open an action picker only while the inherited enabled flag is true;
 * otherwise they open the in-app purchase dialog.
 */
package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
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

/**
 * Serves as its own click, seek-bar and colour-dialog listener, so each callback below switches on
 * a view id or dialog id. The state it edits (colours, sizes, positions, enabled, editor, the
 * switches and labels) lives in the base class and is shared with its init helpers.
 */
public class BarLeftActivity extends GestureBarSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, because every control is looked up by id
        // and findViewById returns null before a content view exists.
        setContentView(R.layout.activity_bar_left);
        context = this;
        // The prefix is fixed before any init call, since applyOption and applyEnabled build
        // preference keys as prefix plus a gesture or option name.
        prefix = AppConstants.PREFIX_LEFT;
        initPrefs();
        initLabels();
        initViews();
    }

    /**
     * Called last from onCreate. Besides the helper calls it attaches this activity to the eight
     * gesture rows handled at the end of onClick; this bar has a swipe-right row and no swipe-left
     * row.
     */
    @Override
    void initViews() {

        // Each helper gets a left-bar key plus a value. The same keys are written again in
        // onClick, onStopTrackingTouch and onColorSelected, so renaming one here means renaming it
        // there too.
        initServiceSwitch(AppConstants.LEFT_START_KEY , false);

        initKeyboardSwitch(AppConstants.LEFT_KEYBOARD_HIDE_KEY , true);

        initOldColorPanel(AppConstants.LEFT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE);

        initHeightSeekBar(AppConstants.LEFT_HEIGHT_KEY , 50);

        initWidthSeekBar(AppConstants.LEFT_WIDTH_KEY , 50);

        // The 50 given for Y is the midpoint that onProgressChanged displays as 0.
        initYSeekBar(AppConstants.LEFT_POSITION_Y_KEY , 50);

        initXSeekBar(AppConstants.LEFT_POSITION_X_KEY , 0);

        initBorderColorPanel(AppConstants.LEFT_BORDER_COLOR_KEY , AppConstants.COLOR_BLACK);

        initBorderSizeSeekBar(AppConstants.LEFT_BORDER_SIZE_KEY , AppConstants.DEFAULT_BORDER_SIZE);

        ((LinearLayout) findViewById(R.id.linear_singletap)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeup)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipedown)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swiperight)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_longpress)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipeup_wait)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swipedown_wait)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.linear_swiperight_wait)).setOnClickListener(this);

    }

    @Override
    void refreshPurchaseUi() {
        // Each call replaces billing with a new PurchaseManager bound to this activity and the
        // left prefix.
        billing = new PurchaseManager(BarLeftActivity.this, prefix);
    }

    /**
     * Saves value under prefix plus option_name with commit, a synchronous write. For gesture
     * numbers 0 to 8 it then asks the running service to reload that single gesture's action; any
     * other number is only saved.
     */
    @Override
    void applyOption(TextView target_text, String option_name , int value, int gesture_number) {
        editor.putInt(prefix + option_name, value).commit();
        if(gesture_number >= 0 && gesture_number <= 8){
            try {
                // PREFIX_LEFT equals prefix as set in onCreate. The current enabled field is
                // passed along, and a missing service simply skips the reload.
                if(GestureService.instance != null){
                    ((GestureService) GestureService.instance).loadSideBarActions(enabled , AppConstants.PREFIX_LEFT ,  gesture_number);
                }
            }catch (Exception e){
                // Service errors are printed and swallowed, so a failed reload leaves the value
                // saved and the screen open.
                e.printStackTrace();
            }
        }
    }

    /**
     * The parameter shadows the enabled field. When true, each row shows its saved label from
     * getSavedLabel with 0 as the second argument, and the pro marker is shown. When false, all
     * eight rows show labels[0] and the marker is set to GONE, so it takes no layout space.
     */
    @Override
    void applyEnabled(boolean enabled) {
        if(enabled){
            ((TextView) findViewById(R.id.textview_singletap_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SINGLE_TAP , 0));
            ((TextView) findViewById(R.id.textview_swipeup_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_UP , 0));
            ((TextView) findViewById(R.id.textview_swipedown_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_DOWN , 0));
            ((TextView) findViewById(R.id.textview_swiperight_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT , 0));
            ((TextView) findViewById(R.id.textview_longpress_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_LONG_PRESS , 0));
            ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_UP_WAIT , 0));
            ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_DOWN_WAIT , 0));
            ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT_WAIT , 0));
            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
        }else{
            // Needs labels to hold at least one entry; an empty array would throw here.
            String Text_None = labels[0];
            ((TextView) findViewById(R.id.textview_singletap_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_swipeup_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_swipedown_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_swiperight_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_longpress_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(Text_None);
            ((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
        }
    }

    /**
     * Pushes one live change to the service, but only while the service switch is on and an
     * instance exists. Type 0 resends fill colour, border colour and border size together; 1 sets
     * height, 2 width, 3 Y and 4 X. Other values do nothing. Nothing is saved here.
     */
    @Override
    void applySetting(int type) {
        if(serviceSwitch.isChecked()) {
            if(GestureService.instance != null){
                try {
                    if (type == 0) {
                        ((GestureService) GestureService.instance).applyBarBackground(prefix, oldColor, borderColor, borderSize);
                    } else if (type == 1) {
                        ((GestureService) GestureService.instance).setBarHeight(prefix, height);
                    } else if (type == 2) {
                        ((GestureService) GestureService.instance).setBarWidth(prefix, width);
                    } else if (type == 3) {
                        ((GestureService) GestureService.instance).setBarY(prefix, yPosition);
                    } else if (type == 4) {
                        ((GestureService) GestureService.instance).setBarX(prefix, xPosition);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on every tick of a drag: it updates the field, its label and the live bar, while saving
     * waits for onStopTrackingTouch. Because fromUser is not checked, a setProgress call from code
     * also reaches the service.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeText.setText(String.valueOf(borderSize));
                // Border size shares type 0 with the colours, because the background is rebuilt
                // from all three values at once.
                applySetting(0);
                break;
            case R.id.seekbar_bar_height:
                height = progress;
                heightText.setText(String.valueOf(height));
                applySetting(1);
                break;
            case R.id.seekbar_bar_width:
                // The offset keeps width at least 1: progress 0 gives width 1, and progress 49
                // gives 50. The stored and displayed width is this shifted value.
                width = progress + 1;
                widthText.setText(String.valueOf(width));
                applySetting(2);
                break;
            case R.id.seekbar_bar_y:
                // Y is stored raw, and only its label is shifted: progress 30 stores 30 and shows
                // -20, and progress 80 shows 30.
                yPosition = progress;
                // the Y offset is shown relative to the middle value 50
                yText.setText(String.valueOf(yPosition-50));
                applySetting(3);
                break;
            case R.id.seekbar_bar_x:
                xPosition = progress;
                xText.setText(String.valueOf(xPosition));
                applySetting(4);
                break;
        }
    }

    /**
     * Saves the final value once the finger lifts, using the LEFT_* keys directly rather than
     * prefix. A slider changed only from code never reaches this path, so its value stays unsaved.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_border_size:
                editor.putInt(AppConstants.LEFT_BORDER_SIZE_KEY, borderSize).commit();
                break;
            case R.id.seekbar_bar_height:
                editor.putInt(AppConstants.LEFT_HEIGHT_KEY, height).commit();
                break;
            case R.id.seekbar_bar_width:
                editor.putInt(AppConstants.LEFT_WIDTH_KEY, width).commit();
                break;
            case R.id.seekbar_bar_y:
                editor.putInt(AppConstants.LEFT_POSITION_Y_KEY, yPosition).commit();
                break;
            case R.id.seekbar_bar_x:
                editor.putInt(AppConstants.LEFT_POSITION_X_KEY, xPosition).commit();
                break;
        }
    }

    /**
     * The dialog id comes from setDialogId in onClick: 0 is the fill colour and 1 the border
     * colour. Either case updates the field and panel, commits, then reapplies type 0 so the bar
     * redraws with both colours and the border size. Other ids are ignored.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId){
            case 0:
                try {
                    oldColor = color;
                    oldColorPanel.setColor(oldColor);
                    editor.putInt(AppConstants.LEFT_COLOR_KEY, oldColor).commit();
                    applySetting(0);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    borderColor = color;
                    borderColorPanel.setColor(borderColor);
                    editor.putInt(AppConstants.LEFT_BORDER_COLOR_KEY, borderColor).commit();
                    applySetting(0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_back:
                finish();
                break;
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                // Dialog id 0 sends the result to the fill-colour case of onColorSelected. The
                // picker starts at the current colour, with the alpha slider on and presets off.
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(oldColor).setShowAlphaSlider(true).show(this);
                break;
            case R.id.panel_border_color:
            case R.id.linear_border_color:
                // Dialog id 1 sends the result to the border-colour case.
                ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
                break;
            case R.id.switch_service:
            case R.id.linear_service:
                // A tap on the row does not toggle the switch, so it is flipped by hand here. A
                // tap on the switch itself has already changed its state before this runs.
                if (view.getId() == R.id.linear_service) {
                    serviceSwitch.setChecked(!serviceSwitch.isChecked());
                }
                boolean serviceChecked = serviceSwitch.isChecked();
                // The new state is committed before createLeftBar is called, so the write has
                // finished by the time the service rebuilds the bar.
                editor.putBoolean(AppConstants.LEFT_START_KEY, serviceChecked).commit();
                try {
                    if (GestureService.instance != null) {
                        ((GestureService) GestureService.instance).createLeftBar(enabled);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_keyboard:
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
                // falls through to store and apply the toggled state
            case R.id.switch_keyboard:
                boolean checked = keyboardSwitch.isChecked();
                editor.putBoolean(AppConstants.LEFT_KEYBOARD_HIDE_KEY, checked).commit();
                // The toast reports the new state even when no service instance is running.
                Toast.makeText(BarLeftActivity.this, checked ? R.string.keyboard_hide_on : R.string.keyboard_hide_off, Toast.LENGTH_LONG).show();
                try{
                    // The same checked value just saved is passed to the service as this bar's
                    // focusable setting.
                    if(GestureService.instance != null){
                        ((GestureService) GestureService.instance).setBarFocusable(prefix ,checked);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            // Every gesture row follows one pattern. Without enabled, it shows the purchase dialog
            // and stops. Otherwise it opens the action dialog with the gesture key, the row's text
            // view and a gesture number: tap 0, up 1, down 2, right 3, long press 5, and the three
            // wait variants 6 to 8.
            case R.id.linear_singletap:
                if(!enabled){
                    showInAppDialog(this);
                    // This break leaves the whole switch, so the action dialog is skipped.
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SINGLE_TAP,(TextView)findViewById(R.id.textview_singletap_text), 0);
                break;
            case R.id.linear_swipeup:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SWIPE_UP,(TextView)findViewById(R.id.textview_swipeup_text), 1);
                break;
            case R.id.linear_swipeup_wait:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SWIPE_UP_WAIT,(TextView)findViewById(R.id.textview_swipeup_wait_text), 6);
                break;
            case R.id.linear_swipedown:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SWIPE_DOWN,(TextView)findViewById(R.id.textview_swipedown_text), 2);
                break;
            case R.id.linear_swipedown_wait:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SWIPE_DOWN_WAIT,(TextView)findViewById(R.id.textview_swipedown_wait_text), 7);
                break;
            case R.id.linear_swiperight:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT,(TextView)findViewById(R.id.textview_swiperight_text), 3);
                break;
            case R.id.linear_swiperight_wait:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT_WAIT,(TextView)findViewById(R.id.textview_swiperight_wait_text), 8);
                break;
            case R.id.linear_longpress:
                if(!enabled){
                    showInAppDialog(this);
                    break;
                }
                // Long press uses 5, and no row in this class uses 4.
                showActionDialog(AppConstants.GESTURE_LONG_PRESS,(TextView)findViewById(R.id.textview_longpress_text), 5);
                break;
        }

    }
}
