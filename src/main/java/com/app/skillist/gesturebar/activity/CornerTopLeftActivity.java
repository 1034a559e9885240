/*
 * Settings screen for the top-left corner overlay. Each change is written to preferences through
 * the inherited editor and, when GestureAccessibilityService.context is set, pushed to that
 * service at once. onCreate sets the layout, context and prefix before initPrefs, initLabels and
 * initViews, so every later handler works with this corner's prefix and views. Clicks open color
 * pickers or action dialogs, and picked colors come back through onColorSelected. Seek bars update
 * fields live in onProgressChanged but save only in onStopTrackingTouch. Service calls are wrapped
 * in try/catch, so a service failure is printed without undoing the preference already written.
 */
package com.app.skillist.gesturebar.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppConstants;
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Gesture positions 0 to 2 are the free rows (single tap, swipe down, swipe right). Positions 5 to
 * 7 are the rows gated by enabled (long press, swipe down wait, swipe right wait).
 */
public class CornerTopLeftActivity extends GestureBarSettingsActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
	/**
	 * Labels of the three gated rows, cached so applyEnabled can rewrite them whenever the premium
	 * state is applied.
	 */
	TextView swipeDownWaitText, longPressText, swipeRightWaitText;
	/**
	 * Lock icons over the gated rows; initViews fills them in, so applyEnabled must not run before
	 * initViews.
	 */
	ImageView lockIcon1, lockIcon2, lockIcon3;

	@Override
	public void onColorSelected(int dialogId, int color) {
		// Dialog id 0 is the fill color and 1 the border color, as set with setDialogId in
		// onClick. Any other id is ignored.
		try {
			switch (dialogId) {
				case 0: {
					oldColor = color;
					oldColorPanel.setColor(color);
					// The color is committed before applySetting, so it persists even when the
					// service switch is off and nothing is pushed.
					editor.putInt(AppConstants.CORNER_TOP_LEFT_COLOR_KEY, oldColor).commit();
					applySetting(0);
					break;
				}
				case 1: {
					borderColor = color;
					borderColorPanel.setColor(color);
					editor.putInt(AppConstants.CORNER_TOP_LEFT_BORDER_COLOR_KEY, borderColor).commit();
					// The border color also goes through style code 0, because updateCornerStyle
					// always receives fill color, border color and border size together.
					applySetting(0);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	void applyOption(TextView view, String key, int value, int position) {
		// The value is stored under prefix plus key, for example the top-left prefix plus
		// GESTURE_SWIPE_DOWN for position 1. Positions 3 and 4 match neither range below, so they
		// are only saved.
		editor.putInt(prefix + key, value).commit();
		if (position >= 0 && position <= 2) {
			try {
				if (GestureAccessibilityService.context != null) {
					((GestureAccessibilityService) GestureAccessibilityService.context).reloadGesture(AppConstants.PREFIX_TOP_LEFT, position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (5 <= position && position <= 7) {
			try {
				if (GestureAccessibilityService.context != null) {
					((GestureAccessibilityService) GestureAccessibilityService.context).reloadProGesture(enabled, AppConstants.PREFIX_TOP_LEFT, position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	void applyEnabled(boolean isPremium) {
		((TextView) findViewById(R.id.textview_singletap_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SINGLE_TAP, 0));
		((TextView) findViewById(R.id.textview_swipedown_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_DOWN, 0));
		((TextView) findViewById(R.id.textview_swiperight_text)).setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT, 0));
		if (isPremium) {
			this.longPressText.setText(getSavedLabel(prefix + AppConstants.GESTURE_LONG_PRESS, 0));
			this.swipeDownWaitText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_DOWN_WAIT, 0));
			this.swipeRightWaitText.setText(getSavedLabel(prefix + AppConstants.GESTURE_SWIPE_RIGHT_WAIT, 0));
			((TextView) findViewById(R.id.textview_pro)).setVisibility(View.VISIBLE);
			this.lockIcon1.setVisibility(View.GONE);
			this.lockIcon2.setVisibility(View.GONE);
			this.lockIcon3.setVisibility(View.GONE);
			// Returning here keeps the non-premium branch below from overwriting the premium
			// labels and visibility.
			return;
		}
		String free = labels[0];
		this.longPressText.setText(free);
		this.swipeDownWaitText.setText(free);
		this.swipeRightWaitText.setText(free);
		((TextView) findViewById(R.id.textview_pro)).setVisibility(View.GONE);
		this.lockIcon1.setVisibility(View.VISIBLE);
		this.lockIcon2.setVisibility(View.VISIBLE);
		this.lockIcon3.setVisibility(View.VISIBLE);
	}

	@Override
	void applySetting(int setting) {
		if (serviceSwitch.isChecked() && GestureAccessibilityService.context != null) {
			if (setting == 0) {
				try {
					((GestureAccessibilityService) GestureAccessibilityService.context).updateCornerStyle(prefix, oldColor, borderColor, borderSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (setting == 4) {
				try {
					((GestureAccessibilityService) GestureAccessibilityService.context).updateCornerSize(prefix, cornerSize);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	void initViews() {
		initServiceSwitch(AppConstants.CORNER_TOP_LEFT_START_KEY, false);
		initRoundCornerSwitch(AppConstants.CORNER_TOP_LEFT_ROUND_KEY, false);
		initOldColorPanel(AppConstants.CORNER_TOP_LEFT_COLOR_KEY, AppConstants.DEFAULT_COLOR_WHITE);
		initCornerSizeSeekBar(AppConstants.CORNER_TOP_LEFT_SIZE_KEY, 60);
		initBorderColorPanel(AppConstants.CORNER_TOP_LEFT_BORDER_COLOR_KEY, AppConstants.COLOR_BLACK);
		initBorderSizeSeekBar(AppConstants.CORNER_TOP_LEFT_BORDER_SIZE_KEY, AppConstants.DEFAULT_BORDER_SIZE);
		((LinearLayout) findViewById(R.id.linear_singletap)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipedown)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swiperight)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_longpress)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipedown_wait)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swiperight_wait)).setOnClickListener(this);
		this.longPressText = (TextView) findViewById(R.id.textview_longpress_text);
		this.swipeDownWaitText = (TextView) findViewById(R.id.textview_swipedown_wait_text);
		this.swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
		this.lockIcon1 = (ImageView) findViewById(R.id.imageview_lock1);
		this.lockIcon2 = (ImageView) findViewById(R.id.imageview_lock2);
		this.lockIcon3 = (ImageView) findViewById(R.id.imageview_lock3);
	}

	@Override
	void refreshPurchaseUi() {
		// Replaces the inherited billing field with a new PurchaseManager bound to this activity
		// and corner prefix.
		billing = new PurchaseManager(this, prefix);
	}

	@Override
	public void onClick(View view) {
		// A settings row and its inner control share a case, so tapping either one has the same
		// effect.
		switch (view.getId()) {
			case R.id.linear_service: {
				serviceSwitch.setChecked(!serviceSwitch.isChecked());
			}
			// falls through to apply the toggled state
			case R.id.switch_service: {
				boolean startService = serviceSwitch.isChecked();
				// The switch state is committed first. The service is then asked to refresh the
				// top-left corner with the current enabled flag, whether the switch went on or
				// off.
				editor.putBoolean(AppConstants.CORNER_TOP_LEFT_START_KEY, startService).commit();
				try {
					if (GestureAccessibilityService.context != null) {
						((GestureAccessibilityService) GestureAccessibilityService.context).refreshTopLeftCorner(enabled);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only turning the corner on shows the lock-screen hint; both paths end the case.
				if (startService) {
					Toast.makeText(this, getResources().getString(R.string.top_left_corner) + getResources().getString(R.string.show_lockscreen), Toast.LENGTH_LONG).show();
					break;
				}
				break;
			}
			case R.id.linear_round_corner: {
				this.roundCornerSwitch.setChecked(!this.roundCornerSwitch.isChecked());
			}
			// falls through to apply the toggled state
			case R.id.switch_round_corner: {
				final LinearLayout border = (LinearLayout) findViewById(R.id.linear_border);
				boolean roundCorner = roundCornerSwitch.isChecked();
				// Turning round corners on hides the border settings, and turning them off shows
				// them again.
				if (roundCorner) {
					Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
					AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
					fadeOut.setDuration(400);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							border.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					border.setAnimation(fadeOut);
					// INVISIBLE keeps the section's space during the 400 ms fade, and the listener
					// switches to GONE only at its end, so the layout below does not jump
					// mid-animation.
					border.setVisibility(View.INVISIBLE);
				} else {
					AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setDuration(400);
					fadeIn.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(Animation animation) {
							border.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					border.setAnimation(fadeIn);
					// The section is made visible at once so the fade from alpha 0 to 1 can be
					// drawn.
					border.setVisibility(View.VISIBLE);
				}
				// The current style is resent after saving. Unlike applySetting, this push does
				// not check the service switch.
				editor.putBoolean(AppConstants.CORNER_TOP_LEFT_ROUND_KEY, roundCorner).commit();
				try {
					if (GestureAccessibilityService.context != null) {
						((GestureAccessibilityService) GestureAccessibilityService.context).updateCornerStyle(prefix, oldColor, borderColor, borderSize);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case R.id.linear_color:
			case R.id.cpv_color_panel_old: {
				// Dialog id 0 routes the result to the fill case of onColorSelected. The picker
				// opens on the current color with an alpha slider and no presets.
				ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(oldColor).setShowAlphaSlider(true).show(this);
				break;
			}
			case R.id.linear_border_color:
			case R.id.panel_border_color: {
				// Dialog id 1 routes the result to the border case of onColorSelected.
				ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
				break;
			}
			case R.id.linear_singletap:
				// The third argument is the gesture position, in the same numbering that
				// applyOption checks: 0 to 2 for free rows, 5 to 7 for gated ones.
				showActionDialog(AppConstants.GESTURE_SINGLE_TAP, (TextView) findViewById(R.id.textview_singletap_text), 0);
				break;
			case R.id.linear_swipedown:
				showActionDialog(AppConstants.GESTURE_SWIPE_DOWN, (TextView) findViewById(R.id.textview_swipedown_text), 1);
				break;
			case R.id.linear_swiperight:
				showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT, (TextView) findViewById(R.id.textview_swiperight_text), 2);
				break;
			case R.id.linear_longpress:
				// Without enabled, the gated rows open showInAppDialog instead of the action
				// picker.
				if (!enabled) {
					showInAppDialog(this);
					break;
				} else {
					showActionDialog(AppConstants.GESTURE_LONG_PRESS, (TextView) findViewById(R.id.textview_longpress_text), 5);
					break;
				}
			case R.id.linear_swipedown_wait:
				if (!enabled) {
					showInAppDialog(this);
					break;
				} else {
					showActionDialog(AppConstants.GESTURE_SWIPE_DOWN_WAIT, (TextView) findViewById(R.id.textview_swipedown_wait_text), 6);
					break;
				}
			case R.id.linear_swiperight_wait:
				if (!enabled) {
					showInAppDialog(this);
					break;
				} else {
					showActionDialog(AppConstants.GESTURE_SWIPE_RIGHT_WAIT, (TextView) findViewById(R.id.textview_swiperight_wait_text), 7);
					break;
				}
			case R.id.imageview_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up its views by id in
		// it.
		setContentView(R.layout.activity_corner_top_left);
		context = this;
		prefix = AppConstants.PREFIX_TOP_LEFT;
		initPrefs();
		initLabels();
		initViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId()) {
			case R.id.seekbar_border_size: {
				borderSize = progress;
				borderSizeText.setText(String.valueOf(borderSize));
				applySetting(0);
				break;
			}
			case R.id.seekbar_corner_size: {
				cornerSize = progress;
				cornerSizeText.setText(String.valueOf(cornerSize));
				applySetting(4);
				break;
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
			case R.id.seekbar_border_size: {
				editor.putInt(AppConstants.CORNER_TOP_LEFT_BORDER_SIZE_KEY, borderSize).commit();
				break;
			}
			case R.id.seekbar_corner_size: {
				editor.putInt(AppConstants.CORNER_TOP_LEFT_SIZE_KEY, cornerSize).commit();
				break;
			}
		}
	}
}
