/*
 * Abstract base for settings screens that load stored values into switches, seek bars and color
 * panels, and let the user assign an action to a key through nested single-choice dialogs.
 * showActionDialog opens a category; the sub-dialogs turn the chosen entry into a numeric action
 * id and hand it, with the key and slot, to the subclass's applyOption. Picking an app or a
 * shortcut leaves this screen, so the target text view, key and slot wait in shared fields until
 * onActivityResult finishes the assignment. Choices that need a permission raise
 * showPermissionDialog, whose confirm button calls requestPermission with the same id, and
 * onResume raises it again while overlay drawing is not allowed. initLabels must run before any
 * dialog or getSavedLabel, because they read labels and isKorean.
 */
package com.app.skillist.gesturebar.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Being abstract, this class leaves to subclasses the listener methods it does not write here;
 * onStartTrackingTouch and onDialogDismissed are empty here.
 */
public abstract class GestureBarSettingsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
	
	Switch serviceSwitch, keyboardSwitch, roundCornerSwitch;
	TextView heightText, widthText, xText, yText, actionText, borderSizeText, cornerSizeText;
	ColorPanelView oldColorPanel, borderColorPanel;
	/**
	 * Values read from preferences by the init methods; pendingSlot is the slot that an app or
	 * shortcut pick will be assigned to once its activity result arrives.
	 */
	int oldColor, height, width, yPosition, xPosition, borderColor, borderSize, pendingSlot, cornerSize;
	/**
	 * Distinct request codes let onActivityResult tell the app pick, the shortcut-creator pick and
	 * the shortcut result apart.
	 */
	int pickRequest = 1, shortcutRequest = 3, shortcutResultRequest = 4;
	/**
	 * pendingKey, pendingSlot and actionText are written together just before an app or shortcut
	 * picker starts, and read back in onActivityResult.
	 */
	String pendingKey;
	String[] labels;
	/**
	 * Set by initLabels from the default locale's language; it selects which name arrays
	 * AppConstants returns.
	 */
	boolean isKorean;
	
	/**
	 * Returns the display text for the action id stored under key. The id indexes labels, so an id
	 * outside that array throws. For example, a stored 14 yields the name saved under key + "
	 * Name" when one exists, and labels[14] when it does not. The name lookup uses key as given,
	 * with no prefix added.
	 */
	String getSavedLabel(String key, int defaultValue){
		
		int row = prefs.getInt(key, defaultValue);
		String text = labels[row];
		
		// Rows 14 and 15 are a picked app or shortcut, whose label is stored separately
		if (row == 14 || row == 15) {
			text = prefs.getString(key + " Name", text);
		}
		return text;
	}
	
	/**
	 * Implemented by subclasses; the dialogs below call it with the chosen action id, and
	 * onActivityResult calls it with 14 or 15 once a pick completes.
	 */
	abstract void applyOption(TextView textView, String key, int row, int slot);
	
	/**
	 * Opens the top-level category list. Some entries apply an id at once (0, 24, 47, 60, 61).
	 * Others open a sub-dialog or start a picker. Exceptions thrown while the dialog is built or
	 * shown are printed and reported with a toast.
	 */
	void showActionDialog(final String key, final TextView textView, final int slot){
		
		try {
			final String[] actions = AppConstants.getActionTypeNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This dialog closes before any branch runs, so a sub-dialog opened by a
					// branch replaces it rather than stacking on it.
					dialog.dismiss();
					switch (which) {
					case 0:
						textView.setText(actions[which]);
						applyOption(textView, key, 0, slot);
						break;
					case 1:
						showSystemActionDialog(key, textView, slot);
						break;
					case 2:
						showToggleDialog(key, textView, slot);
						break;
					case 3:
						// Holds the target so that onActivityResult can assign id 14 after the
						// launcher-activity picker returns.
						actionText = textView;
						pendingKey = key;
						pendingSlot = slot;
						Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
						mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
						pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
						pickIntent.putExtra(Intent.EXTRA_TITLE, actions[which]);
			            startActivityForResult(pickIntent, pickRequest);
			            // A four-second non-cancelable loading dialog is shown while the picker
			            // starts.
			            showLoadingDialog(4000);
						break;
					case 4:
						// The shortcut flow has two steps: a picker for apps that answer
						// ACTION_CREATE_SHORTCUT, then that app's own screen, handled under
						// shortcutResultRequest.
						actionText = textView;
						pendingKey = key;
						pendingSlot = slot;
						Intent shortcutIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
						shortcutIntent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
						shortcutIntent.putExtra(Intent.EXTRA_TITLE, actions[which]);
			            startActivityForResult(shortcutIntent, shortcutRequest);
			            showLoadingDialog(2000);
						break;
					case 5:
						showPauseActionDialog(key, textView, slot);
						break;
					case 6:
						showVolumeActionDialog(key, textView, slot);
						break;
					case 7:
						showMediaActionDialog(key, textView, slot);
						break;
					case 8:
						textView.setText(actions[which]);
						applyOption(textView, key, 24, slot);
						break;
					case 9:
						showSearchActionDialog(key, textView, slot);
						break;
					case 10:
						textView.setText(actions[which]);
						applyOption(textView, key, 47, slot);
						// On Android M and later, this raises the permission dialog for id 47 when
						// the app may not write system settings.
						checkWriteSettings(47);
						break;
					case 11:
					case 12:
					    // Entries 11 and 12 share one path: they map to ids 60 and 61
					    // respectively.
					    int permissionId = 60;
						if (which == 12) {
							permissionId = 61;
						}
						
						int callPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
						int contactsPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
						// The id is applied even when a permission is missing. If CALL_PHONE or
						// READ_CONTACTS is denied, and write-settings access is also absent on M
						// and later, two permission dialogs can appear.
						if (callPermission == PackageManager.PERMISSION_DENIED || contactsPermission == PackageManager.PERMISSION_DENIED) {
							showPermissionDialog(permissionId);
						}
						textView.setText(actions[which]);
						applyOption(textView, key, permissionId, slot);
						checkWriteSettings(permissionId);
						break;
					}
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}
	
	/**
	 * Shows "<label of row> <action_impossible text>" as a long toast, then reopens the top-level
	 * action dialog so the user can choose again. row must index labels.
	 */
	void showActionWarning(String key, TextView textView, int slot, int row){
		
		Toast.makeText(context, labels[row] + " " + getResources().getString(R.string.action_impossible), Toast.LENGTH_LONG).show();
		
		try {
			showActionDialog(key, textView, slot);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the back image, the service switch and its row to this activity's click handling. The
	 * switch starts at the stored boolean, or defaultValue when nothing is stored.
	 */
	void initServiceSwitch(String action, boolean defaultValue) {
		
		ImageView backImage = (ImageView) findViewById(R.id.imageview_back);
		backImage.setOnClickListener(this);
    	boolean serviceOn = prefs.getBoolean(action, defaultValue);
    	serviceSwitch = (Switch) findViewById(R.id.switch_service);
    	serviceSwitch.setChecked(serviceOn);
    	serviceSwitch.setOnClickListener(this);
    	LinearLayout serviceLayout = (LinearLayout) findViewById(R.id.linear_service);
    	serviceLayout.setOnClickListener(this);
	}
	
	/**
	 * Shows the stored color, or defaultValue, in the color panel. A click is handled by this
	 * activity, and a long press on the row opens an info dialog.
	 */
	void initOldColorPanel(String action, int defaultValue){
		
		oldColor = prefs.getInt(action, defaultValue);
		oldColorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
		oldColorPanel.setColor(oldColor);
		oldColorPanel.setOnClickListener(this);
		LinearLayout colorLayout = (LinearLayout) findViewById(R.id.linear_color);
		colorLayout.setOnClickListener(this);
        colorLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCustomDialog(R.string.color, R.layout.dialog_info_color);
				return true;
			}
		});
	}
	
	/**
	 * Maps the system-action entries to ids: 0 to 2 map to 1 to 3, 3 and 4 to 4 and 5, 5 and 6 to
	 * 6 and 7, 7 to 8, 8 to 56, 9 to 10, 10 to 34, 11 to 37, 12 to 59, and 13 to 52.
	 */
	void showSystemActionDialog(final String key, final TextView textView, final int slot) {
		
		try {
			final String[] actions = AppConstants.getSystemActionNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						textView.setText(actions[which]);
						applyOption(textView, key, 1, slot);
						break;
					case 1:
						textView.setText(actions[which]);
						applyOption(textView, key, 2, slot);
						break;
					case 2:
						textView.setText(actions[which]);
						applyOption(textView, key, 3, slot);
						break;
					case 3:
						// Ids 4 and 5 need Android N or later. On older devices the warning toast
						// names the id and the top-level dialog reopens instead.
						if (VERSION.SDK_INT >= VERSION_CODES.N) {
							textView.setText(actions[which]);
							applyOption(textView, key, 4, slot);
						}else{
							showActionWarning(key, textView, slot, 4);
						}
						break;
					case 4:
						if (VERSION.SDK_INT >= VERSION_CODES.N) {
							textView.setText(actions[which]);
							applyOption(textView, key, 5, slot);
						}else{
							showActionWarning(key, textView, slot, 5);
						}
						break;
					case 5:
						textView.setText(actions[which]);
						applyOption(textView, key, 6, slot);
						break;
					case 6:
						textView.setText(actions[which]);
						applyOption(textView, key, 7, slot);
						break;
					case 7:
						if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
							textView.setText(actions[which]);
							applyOption(textView, key, 8, slot);
						}else{
							showActionWarning(key, textView, slot, 8);
						}
						break;
					case 8:
						// Id 56 is applied only after the user confirms the warning. Cancel leaves
						// the text view and the option unchanged.
						final String autoTurnOffText = actions[which];
						new AlertDialog.Builder(context).setTitle(autoTurnOffText).setMessage(R.string.warning_screen_off).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										textView.setText(autoTurnOffText);
										applyOption(textView, key, 56, slot);
										checkWriteSettings(56);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
						break;
					case 9:
						final String showDeviceText = actions[which];
						// Id 10 is applied on confirm. If ForceLockReceiver is not yet an active
						// device admin, the permission dialog for level 10 follows, and it leads
						// to the add-admin screen.
						new AlertDialog.Builder(context).setTitle(showDeviceText).setMessage(R.string.warning_device).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									textView.setText(showDeviceText);
									applyOption(textView, key, 10, slot);
									
									DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
									ComponentName deviceAdmin = new ComponentName(context, ForceLockReceiver.class);
									
									if (!dpm.isAdminActive(deviceAdmin)) {
										showPermissionDialog(10);
									}
								}
							}).setNegativeButton(R.string.cancel, null).show();
						break;
					case 10:
						textView.setText(actions[which]);
						applyOption(textView, key, 34, slot);
						break;
					case 11:
						textView.setText(actions[which]);
						applyOption(textView, key, 37, slot);
						checkWriteSettings(37);
						break;
					case 12:
						textView.setText(actions[which]);
						applyOption(textView, key, 59, slot);
						break;
					case 13:
						textView.setText(actions[which]);
						applyOption(textView, key, 52, slot);
						break;
					}
					// Dismissed after the branch runs, so dialogs opened by a branch appear over
					// this one as it closes.
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}
	
	/**
	 * When the stored flag is true, the border row is hidden, so border settings are not offered
	 * while round corners are on. Long-pressing the row opens an FAQ dialog.
	 */
	void initRoundCornerSwitch(String action, boolean defaultValue) {
		
    	boolean borderOn = prefs.getBoolean(action, defaultValue);
    	if (borderOn) {
    		LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);
    		borderLayout.setVisibility(View.GONE);
		}
    	roundCornerSwitch = (Switch) findViewById(R.id.switch_round_corner);
    	roundCornerSwitch.setChecked(borderOn);
    	roundCornerSwitch.setOnClickListener(this);
    	LinearLayout cornerLayout = (LinearLayout) findViewById(R.id.linear_round_corner);
    	cornerLayout.setOnClickListener(this);
    	cornerLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCustomDialog(R.string.round_corner, R.layout.dialog_faq_corner_round);
				return true;
			}
		});
	}
	
	abstract void applySetting(int level);
	
	/**
	 * Maps the nine volume entries, in order, to ids 20, 21, 44, 22, 45, 28, 50, 29 and 51.
	 */
	void showVolumeActionDialog(final String key, final TextView textView, final int slot) {
		
		try {
			final String[] actions = AppConstants.getVolumeActionNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						textView.setText(actions[which]);
						applyOption(textView, key, 20, slot);
						break;
					case 1:
						textView.setText(actions[which]);
						applyOption(textView, key, 21, slot);
						break;
					case 2:
						textView.setText(actions[which]);
						applyOption(textView, key, 44, slot);
						break;
					case 3:
						textView.setText(actions[which]);
						applyOption(textView, key, 22, slot);
						break;
					case 4:
						textView.setText(actions[which]);
						applyOption(textView, key, 45, slot);
						break;
					case 5:
						textView.setText(actions[which]);
						applyOption(textView, key, 28, slot);
						break;
					case 6:
						textView.setText(actions[which]);
						applyOption(textView, key, 50, slot);
						break;
					case 7:
						textView.setText(actions[which]);
						applyOption(textView, key, 29, slot);
						break;
					case 8:
						textView.setText(actions[which]);
						applyOption(textView, key, 51, slot);
						break;
					}
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}
	
	/**
	 * The keyboard switch starts at the stored boolean. Long-pressing its row shows an explanatory
	 * message dialog.
	 */
	void initKeyboardSwitch(String action, boolean defaultValue){
		
		boolean keyboardOn = prefs.getBoolean(action, defaultValue);
		keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
		keyboardSwitch.setChecked(keyboardOn);
		keyboardSwitch.setOnClickListener(this);
		LinearLayout keyboardLayout = (LinearLayout) findViewById(R.id.linear_keyboard);
		keyboardLayout.setOnClickListener(this);
	    keyboardLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showMessageDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
				return true;
			}
		});
	}
	
	/**
	 * The seek bar runs 0 to 100, and its progress and label both equal the stored height. SeekBar
	 * clamps any stored value above 100 to 100, but the label still shows the raw value.
	 */
	void initHeightSeekBar(String action, int defaultValue) {
	    	
		height = prefs.getInt(action, defaultValue);
		SeekBar heightBar = (SeekBar) findViewById(R.id.seekbar_bar_height);
		heightBar.setPadding(25, 0, 25, 0);
		heightBar.setMax(100);
		heightBar.setProgress(height);
		heightBar.setOnSeekBarChangeListener(this);
		heightText = (TextView) findViewById(R.id.textview_height_level);
		heightText.setText(String.valueOf(height));
	}
	
	/**
	 * Shows a non-cancelable custom dialog that explains why a permission is needed for the given
	 * id. It sets permissionDialogShown so that onResume does not open a second one while this is
	 * visible.
	 */
	@Override
	void showPermissionDialog(final int level){
		
		permissionDialogShown = true;
		final Dialog appDialog = new Dialog(context);
		appDialog.setContentView(R.layout.dialog_popup);
		appDialog.setCancelable(false);
		TextView messageText = (TextView) appDialog.findViewById(R.id.textview_dialog);
		Button cancelButton = (Button) appDialog.findViewById(R.id.button_negative);
		Button confirmButton = (Button) appDialog.findViewById(R.id.button_positive);
		TextView titleText = (TextView) appDialog.findViewById(R.id.textview_dialog_title);
		    		    		
		titleText.setText(R.string.permission_title);
		// The overlay text is the default, and the branches below replace it for known ids. For
		// example, level 1 keeps the overlay text, while 43 shows the camera text.
		messageText.setText(R.string.permission_overlay);
		
		if (level == 9 || level == 43) {
			messageText.setText(R.string.permission_camera);
		}else if(level == 10){
			messageText.setText(R.string.permission_device);
		}else if(level == 19 || level == 41){
			messageText.setText(R.string.permission_disturb);
		}else if(level == 23 || level == 42){
			messageText.setText(R.string.permission_rotate);
		}else if(level == 36){
			messageText.setText(R.string.permission_screenshot);
		}else if(level == 37 || level == 48 || level == 49){
			messageText.setText(R.string.permission_brightness);
		}else if(level == 47){
			messageText.setText(R.string.permission_control_center);
		}else if(level == 56){
			messageText.setText(R.string.permission_screen_off);
		}else if(level == 60 || level == 61){
			messageText.setText(R.string.permission_edge_screen);
		}
		
		cancelButton.setText(R.string.cancel);
		confirmButton.setText(R.string.ok);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Either button clears the flag before dismissing, so a later onResume can ask
				// again.
				permissionDialogShown = false;
				try {
					appDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Declining the overlay request (1) or the write-settings request for id 37 closes
				// this settings screen.
				if (level == 1 || level == 37) {
					finish();
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				permissionDialogShown = false;
				try {
					appDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				requestPermission(level);
			}
		});
		
		appDialog.show();
	}
	
	/**
	 * The seek bar range is 0 to 100. For keys other than the bottom and brightness widths, the
	 * progress is the stored width minus one: a stored 1 shows progress 0 while the label reads 1.
	 */
	void initWidthSeekBar(String action, int defaultValue) {
		
		width = prefs.getInt(action, defaultValue);
		SeekBar widthBar = (SeekBar) findViewById(R.id.seekbar_bar_width);
		widthBar.setPadding(25, 0, 25, 0);
		widthBar.setMax(100);
		
		if (StringUtils.equals(action, AppConstants.BOTTOM_WIDTH_KEY) || StringUtils.equals(action, AppConstants.BRIGHTNESS_WIDTH_KEY)) {
			widthBar.setProgress(width);
		}else{
			widthBar.setProgress(width - 1);
		}
		widthBar.setOnSeekBarChangeListener(this);
		widthText = (TextView) findViewById(R.id.textview_width_level);
		widthText.setText(String.valueOf(width));
	}
	
	/**
	 * Opens the system screen, or starts the runtime request, that matches the permission id. Ids
	 * not listed here do nothing.
	 */
	@Override
	void requestPermission(int level){
		
		if (level == 1) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName()));
	        startActivity(intent);
		}else if (level == 9 || level == 43) {
			// Camera uses request code 0, storage uses 36, and phone plus contacts use 1.
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 0);
		}else if(level == 10){
			ComponentName deviceAdmin = new ComponentName(context, ForceLockReceiver.class);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN).putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin).putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.permission_admin));
			startActivity(intent);
		}else if(level == 19 || level == 41){
			startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}else if(level == 23 || level == 42){
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName()));
	        startActivity(intent);
		}else if(level == 36){
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 36);
		}else if(level == 37 || level == 47 || level == 48 || level == 49 || level == 56){
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName()));
	        startActivity(intent);
		}else if(level == 60 || level == 61){
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS}, 1);
		}
	}
	
	/**
	 * Progress equals the stored value in 0 to 100. For keys other than the bottom and brightness
	 * Y keys, the label is centred on 50: a stored 30 reads -20.
	 */
	void initYSeekBar(String action, int defaultValue) {
		
		yPosition = prefs.getInt(action, defaultValue);
		SeekBar yBar = (SeekBar) findViewById(R.id.seekbar_bar_y);
		yBar.setPadding(25, 0, 25, 0);
		yBar.setMax(100);
		yBar.setProgress(yPosition);
		yBar.setOnSeekBarChangeListener(this);
		yText = (TextView) findViewById(R.id.textview_y_level);
		
		if (StringUtils.equals(action, AppConstants.BOTTOM_POSITION_Y_KEY) || StringUtils.equals(action, AppConstants.BRIGHTNESS_POSITION_Y_KEY)) {
			yText.setText(String.valueOf(yPosition));
		}else{
			yText.setText(String.valueOf(yPosition - 50));
		}
	}
	
	/**
	 * Entries come in pairs, and the odd entry of each pair maps to the higher id: 0 and 1 to 27
	 * and 62, 2 and 3 to 12 and 63, 4 and 5 to 46 and 64, 6 and 7 to 13 and 65, 8 and 9 to 35 and
	 * 66, and 10 and 11 to 11 and 67.
	 */
	void showPauseActionDialog(final String key, final TextView textView, final int slot){
		
		try {
			final String[] actions = AppConstants.getPauseActionNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
					case 1:
						final int pauseAllId = (which == 1) ? 62 : 27;
						textView.setText(actions[which]);
						applyOption(textView, key, pauseAllId, slot);
						try {
							// After ids 27 and 62 are applied, a long toast tells the user how the
							// bar can be exited.
							Toast.makeText(context, R.string.action_gesture_bar_exit, Toast.LENGTH_LONG).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2:
					case 3:
						final int pauseOneSecondId = (which == 3) ? 63 : 12;
						textView.setText(actions[which]);
						applyOption(textView, key, pauseOneSecondId, slot);
						break;
					case 4:
					case 5:
						final int pauseThreeSecondsId = (which == 5) ? 64 : 46;
						textView.setText(actions[which]);
						applyOption(textView, key, pauseThreeSecondsId, slot);
						break;
					case 6:
					case 7:
						final int pauseTenSecondsId = (which == 7) ? 65 : 13;
						textView.setText(actions[which]);
						applyOption(textView, key, pauseTenSecondsId, slot);
						break;
					case 8:
					case 9:
						int transparentId = 35;
						if (which == 9) {
							transparentId = 66;
						}
						// Ids 35 and 66 need Lollipop or later; otherwise the warning reopens the
						// top-level dialog.
						if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
							textView.setText(actions[which]);
							applyOption(textView, key, transparentId, slot);
						}else{
							showActionWarning(key, textView, slot, transparentId);
						}
						break;
					case 10:
					case 11:
						// transparentId is declared under case 8 but is in scope for the whole
						// switch. Cases 10 and 11 assign it before reading it, so no value from
						// case 8 carries over.
						transparentId = 11;
						if (which == 11) {
							transparentId = 67;
						}
						if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
							textView.setText(actions[which]);
							applyOption(textView, key, transparentId, slot);
						}else{
							showActionWarning(key, textView, slot, transparentId);
						}
						break;
					}
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}

	/**
	 * The reverse of the Y bar: only the bottom and brightness X keys show a label centred on 50,
	 * so a stored 80 reads 30, while other keys show the raw value.
	 */
	void initXSeekBar(String action, int defaultValue) {
		
		xPosition = prefs.getInt(action, defaultValue);
		SeekBar xBar = (SeekBar) findViewById(R.id.seekbar_bar_x);
		xBar.setPadding(25, 0, 25, 0);
		xBar.setMax(100);
		xBar.setProgress(xPosition);
		xBar.setOnSeekBarChangeListener(this);
		xText = (TextView) findViewById(R.id.textview_x_level);
		
		if (StringUtils.equals(action, AppConstants.BOTTOM_POSITION_X_KEY) || StringUtils.equals(action, AppConstants.BRIGHTNESS_POSITION_X_KEY)) {
			xText.setText(String.valueOf(xPosition - 50));
		}else{
			xText.setText(String.valueOf(xPosition));
		}
	}
	
	/**
	 * Two search entries map to ids 25 and 26.
	 */
	void showSearchActionDialog(final String key, final TextView textView, final int slot){
		
		try {
			final String[] actions = AppConstants.getSearchActionNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						textView.setText(actions[which]);
						applyOption(textView, key, 25, slot);
						break;
					case 1:
						textView.setText(actions[which]);
						applyOption(textView, key, 26, slot);
						break;
					}
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}
	
	/**
	 * Shows a non-cancelable progress dialog and closes it after duration milliseconds. The
	 * handler is created on the calling thread, the UI thread here. It closes on the timer alone,
	 * whether or not the picker has returned.
	 */
	void showLoadingDialog(int duration){
		
		final ProgressDialog loadingDialog = new ProgressDialog(context);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
			}
		}, duration);
	}
	
	/**
	 * The four playback entries map to ids 30 to 33 in order.
	 */
	void showMediaActionDialog(final String key, final TextView textView, final int slot){
		
		try {
			final String[] actions = AppConstants.getMediaPlaybackNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						textView.setText(actions[which]);
						applyOption(textView, key, 30, slot);
						break;
					case 1:
						textView.setText(actions[which]);
						applyOption(textView, key, 31, slot);
						break;
					case 2:
						textView.setText(actions[which]);
						applyOption(textView, key, 32, slot);
						break;
					case 3:
						textView.setText(actions[which]);
						applyOption(textView, key, 33, slot);
						break;
					}
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}
	/**
	 * The corner-size bar runs 0 to 130. Its progress and label both start at the stored size.
	 */
	void initCornerSizeSeekBar(String action, int defaultValue) {
		
		cornerSize = prefs.getInt(action, defaultValue);
		SeekBar cornerSizeBar = (SeekBar) findViewById(R.id.seekbar_corner_size);
		cornerSizeBar.setPadding(25, 0, 25, 0);
		cornerSizeBar.setMax(130);
		cornerSizeBar.setProgress(cornerSize);
		cornerSizeBar.setOnSeekBarChangeListener(this);
		cornerSizeText = (TextView) findViewById(R.id.textview_corner_size_level);
		cornerSizeText.setText(String.valueOf(cornerSize));
	}
	
	/**
	 * Raises the permission dialog for level only on Android M and later, and only when writing
	 * system settings is not allowed. On older versions it does nothing.
	 */
	void checkWriteSettings(int level){
		if (VERSION.SDK_INT >= VERSION_CODES.M) {
			if (!Settings.System.canWrite(getApplicationContext())){
				showPermissionDialog(level);
			}
		}
	}
	
    /**
     * Dismissal of the color picker needs no handling here.
     */
    @Override
    public void onDialogDismissed(int id) {}
    
    /**
     * Mirrors initOldColorPanel for the border color panel and its row, including the long-press
     * info dialog.
     */
    void initBorderColorPanel(String action, int defaultValue){
		
		borderColor = prefs.getInt(action, defaultValue);
		borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
		borderColorPanel.setColor(borderColor);
		borderColorPanel.setOnClickListener(this);
		LinearLayout borderColorLayout = (LinearLayout) findViewById(R.id.linear_border_color);
		borderColorLayout.setOnClickListener(this);
		borderColorLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showCustomDialog(R.string.color, R.layout.dialog_info_color);
				return true;
			}
		});
	}
    
    /**
     * The border-size bar runs 0 to 20. Its progress and label both start at the stored size.
     */
    void initBorderSizeSeekBar(String action, int defaultValue) {
		
		borderSize = prefs.getInt(action, defaultValue);
		SeekBar borderSizeBar = (SeekBar) findViewById(R.id.seekbar_border_size);
		borderSizeBar.setPadding(25, 0, 25, 0);
		borderSizeBar.setMax(20);
		borderSizeBar.setProgress(borderSize);
		borderSizeBar.setOnSeekBarChangeListener(this);
		borderSizeText = (TextView) findViewById(R.id.textview_border_size_level);
		borderSizeText.setText(String.valueOf(borderSize));
	}
    
    /**
     * Completes the flows started from showActionDialog, using the pending fields. Any exception
     * in these steps, such as a null data intent on the app pick, is printed and dropped.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == pickRequest) {
				if(resultCode == RESULT_OK) {
					
					// ACTION_PICK_ACTIVITY returns an intent for the chosen launcher activity. Its
					// component gives the package, the class and, through the package manager, the
					// user-visible label.
					ComponentName componentName = data.getComponent();
					ActivityInfo activityInfo = getPackageManager().getActivityInfo(componentName, 0);
					String activityName = activityInfo.loadLabel(getPackageManager()).toString();
					
					applyOption(actionText, pendingKey, 14, pendingSlot);
					// setText runs after applyOption, so the view ends up showing the app label.
					actionText.setText(activityName);
					
					// Unlike getSavedLabel, these writes add prefix in front of the key. The name,
					// package and activity class are committed together.
					editor.putString(prefix + pendingKey + " Name", activityName);
					editor.putString(prefix + pendingKey + " PackageName", activityInfo.packageName);
					editor.putString(prefix + pendingKey + " ActivityName", activityInfo.name);
					editor.commit();
				}
			}else if(requestCode == shortcutRequest) {
				if (resultCode == RESULT_OK) {
					// The returned intent targets the chosen shortcut-creating activity. Starting
					// it for a result yields the shortcut's name and intent.
					startActivityForResult(data, shortcutResultRequest);
				}
			}else if (requestCode == shortcutResultRequest) {
				if (resultCode == RESULT_OK && data != null) {
					
					// The displayed name joins label 15 in parentheses with the shortcut name, for
					// example "(<label 15>) Inbox".
					String name = "(" + labels[15] + ") " + data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
					Intent commandIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
					
					applyOption(actionText, pendingKey, 15, pendingSlot);
					actionText.setText(name);
					editor.putString(prefix + pendingKey + " Name", name);
					editor.putString(prefix + pendingKey + " URI", commandIntent.toUri(0));
					editor.commit();
					
					// A shortcut whose intent has no action throws here after the values are
					// committed. The exception is caught below.
					String action = commandIntent.getAction();
					// For shortcut intents with ACTION_CALL, a CALL_PHONE request with code 0 is
					// made.
					if (action.equals(Intent.ACTION_CALL)) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rechecks overlay permission on each resume, including the return from the overlay settings
	 * screen. The flag check prevents a second dialog while one is showing.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!canDrawOverlay() && !permissionDialogShown) {
			showPermissionDialog(1);
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}
	
	/**
	 * Loads the action labels in Korean when the default locale's language is "ko", and the other
	 * set otherwise. The labels array is indexed by action id.
	 */
	void initLabels(){
		Locale locale = Locale.getDefault();
		isKorean = locale.getLanguage().equals("ko");
		labels = AppConstants.getActionNames(isKorean);
	}
	
	/**
	 * The toast is wrapped so that a failure while reporting an error cannot throw out of the
	 * catch blocks that call it.
	 */
	void showErrorToast(){
		try {
			Toast.makeText(context, getResources().getString(R.string.error_toast), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Toggle entries come in pairs, and the odd entry maps to the alternate id: Wi-Fi 16/38,
	 * Bluetooth 17/39, sync 18/40, camera 9/43, rotation 23/42, notification 19/41 and brightness
	 * 48/49. Entry 14 maps to 58.
	 */
	void showToggleDialog(final String key, final TextView textView, final int slot){
		
		try {
			final String[] actions = AppConstants.getToggleActionNames(isKorean);
			new AlertDialog.Builder(context).setTitle(key).setSingleChoiceItems(actions, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
					case 1:
						final int wifiId = (which == 1) ? 38 : 16;
						boolean wifiSupported;
						try {
							// If the lookup throws, the warning is shown and the break leaves the
							// switch. The dialog is still dismissed after the switch.
							wifiSupported = context.getSystemService(Context.WIFI_SERVICE) != null;
						} catch (Exception e) {
							e.printStackTrace();
							showActionWarning(key, textView, slot, wifiId);
							break;
						}
						if (wifiSupported) {
							textView.setText(actions[which]);
							applyOption(textView, key, wifiId, slot);
						}else{
							showActionWarning(key, textView, slot, wifiId);
						}
						break;
					case 2:
					case 3:
						final int bluetoothId = (which == 3) ? 39 : 17;
						boolean bluetoothSupported;
						try {
							// A null default adapter means the device has no Bluetooth, so the
							// warning is shown instead of applying the id.
							bluetoothSupported = BluetoothAdapter.getDefaultAdapter() != null;
						} catch (Exception e) {
							e.printStackTrace();
							showActionWarning(key, textView, slot, bluetoothId);
							break;
						}
						if (bluetoothSupported) {
							textView.setText(actions[which]);
							applyOption(textView, key, bluetoothId, slot);
						}else{
							showActionWarning(key, textView, slot, bluetoothId);
						}
						break;
					case 4:
					case 5:
						final int syncId = (which == 5) ? 40 : 18;
						textView.setText(actions[which]);
						applyOption(textView, key, syncId, slot);
						break;
					case 6:
					case 7:
						int cameraId = 9;
						if (which == 7) {
							cameraId = 43;
						}
						textView.setText(actions[which]);
						applyOption(textView, key, cameraId, slot);
						// The id is applied first; the permission dialog appears only if the
						// camera permission is currently denied.
						if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
							showPermissionDialog(cameraId);
						}
						break;
					case 8:
					case 9:
						int rotationId = 23;
						if (which == 9) {
							rotationId = 42;
						}
						textView.setText(actions[which]);
						applyOption(textView, key, rotationId, slot);
						checkWriteSettings(rotationId);
						break;
					case 10:
					case 11:
						final int notificationId = (which == 11) ? 41 : 19;
						// On M and later, a missing notification-policy access raises the
						// permission dialog. The id is applied on both branches.
						if (VERSION.SDK_INT >= VERSION_CODES.M) {
							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							try {
								if (!notificationManager.isNotificationPolicyAccessGranted()) {
									showPermissionDialog(notificationId);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							textView.setText(actions[which]);
							applyOption(textView, key, notificationId, slot);
						}else{
							textView.setText(actions[which]);
							applyOption(textView, key, notificationId, slot);
						}
						break;
					case 12:
					case 13:
						// Brightness ids 48 and 49 also go through the write-settings check.
						int brightnessId = 48;
						if (which == 13) {
							brightnessId = 49;
						}
						textView.setText(actions[which]);
						applyOption(textView, key, brightnessId, slot);
						checkWriteSettings(brightnessId);
						break;
					case 14:
						textView.setText(actions[which]);
						applyOption(textView, key, 58, slot);
						break;
					}
					dialog.dismiss();
				}
			}).show();
		} catch (Exception e) {
			e.printStackTrace();
			showErrorToast();
		}
	}
}
