/*
 * Settings screen for the bottom-left corner gesture area. Saved values are loaded through the
 * inherited init helpers, and each change is committed to SharedPreferences through the shared
 * editor. When a GestureService instance exists, the change is also pushed to it at once. The
 * prefix field is set to the bottom-left prefix before the init calls in onCreate run, so that
 * keys built from prefix plus a gesture name point at this corner. The three extra bar gestures
 * are gated by the enabled flag, and every service call is wrapped so that a failure only prints a
 * stack trace.
 */
package com.app.skillist.gesturebar.activity;

import static com.app.skillist.gesturebar.etc.AppConstants.*;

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
import com.app.skillist.gesturebar.purchase.PurchaseManager;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class CornerBottomLeftActivity extends GestureBarSettingsActivity
		implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
	
	@Override
	public void onColorSelected(int dialogId, int color) {
		// The dialogId values match the setDialogId values used in onClick: 0 is the bar fill
		// color and 1 is the border color. Any other id is ignored.
		switch (dialogId) {
		case 0:
			try {
				// The field is updated before applySetting runs, so the service receives the newly
				// picked color rather than the previous one.
				oldColor = color;
				oldColorPanel.setColor(color);
				editor.putInt(CORNER_BOTTOM_LEFT_COLOR_KEY, color).commit();
				// Index 0 in applySetting resends the fill color, border color and border size
				// together, so both color cases reuse it.
				applySetting(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			try {
				borderColor = color;
				borderColorPanel.setColor(color);
				editor.putInt(CORNER_BOTTOM_LEFT_BORDER_COLOR_KEY, color)
						.commit();
				applySetting(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	// for corner gesture settings specifically
	@Override
	void applyOption(TextView view, String name, int option, int index) {
		// save the chosen action to SharedPreferences
		editor.putInt(prefix + name, option).commit();

		// 0, 1, 2 mean it is from one of 3 simple gestures
		if (0 <= index && index <= 2) {
			// Indices 0 to 2 are the three simple gestures (single tap, swipe up, swipe right),
			// the same numbers onClick passes to showActionDialog. Only that gesture's action is
			// reloaded for this corner.
			try {
				// With no service instance, the choice is only stored in preferences.
				if (GestureService.instance != null) {
					((GestureService) GestureService.instance)
							.loadActionPreferences(PREFIX_BOTTOM_LEFT, index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (5 <= index && index <= 7) {
			// 5, 6, 7 mean it is from a bar gesture
			try {
				// Indices 5 to 7 are the bar gestures, and loadBarActions also receives the
				// enabled field. Indices 3 and 4, or any other value, reach neither branch, so the
				// choice is saved but nothing is reloaded.
				if (GestureService.instance != null) {
					((GestureService) GestureService.instance)
							.loadBarActions(enabled, PREFIX_BOTTOM_LEFT, index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The three simple-gesture labels are always refreshed from saved values with default 0. The
	 * three bar-gesture labels, the pro text and the lock icons depend on the enabled parameter,
	 * which shadows the field of the same name.
	 */
	@Override
	void applyEnabled(boolean enabled) {
		((TextView) findViewById(R.id.textview_singletap_text))
				.setText(getSavedLabel(prefix + GESTURE_SINGLE_TAP, 0));
		((TextView) findViewById(R.id.textview_swipeup_text))
				.setText(getSavedLabel(prefix + GESTURE_SWIPE_UP, 0));
		((TextView) findViewById(R.id.textview_swiperight_text))
				.setText(getSavedLabel(prefix + GESTURE_SWIPE_RIGHT, 0));

		// When enabled, the locks hide and the saved bar actions show. Otherwise each bar row
		// shows labels[0], whatever action is saved, and the locks appear.
		if (enabled) {
			longpressText.setText(getSavedLabel(prefix + GESTURE_LONG_PRESS, 0));
			swipeUpWaitText
					.setText(getSavedLabel(prefix + GESTURE_SWIPE_UP_WAIT, 0));
			swipeRightWaitText.setText(getSavedLabel(prefix
					+ GESTURE_SWIPE_RIGHT_WAIT, 0));

			((TextView) findViewById(R.id.textview_pro))
					.setVisibility(View.VISIBLE);

			lockIcon1.setVisibility(View.GONE);
			lockIcon2.setVisibility(View.GONE);
			lockIcon3.setVisibility(View.GONE);
		} else {
			String disabled = labels[0];
			longpressText.setText(disabled);
			swipeUpWaitText.setText(disabled);
			swipeRightWaitText.setText(disabled);

			((TextView) findViewById(R.id.textview_pro))
					.setVisibility(View.GONE);

			lockIcon1.setVisibility(View.VISIBLE);
			lockIcon2.setVisibility(View.VISIBLE);
			lockIcon3.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Live preview only: nothing reaches the service unless the service switch is checked and an
	 * instance exists. Index 0 sends background and border, index 4 sends corner size, and other
	 * indices do nothing.
	 */
	@Override
	void applySetting(int index) {
		if (serviceSwitch.isChecked()) {
			if (GestureService.instance != null) {
				try {
					if (index == 0) {
						((GestureService) GestureService.instance)
								.applyBarBackground(prefix, oldColor,
										borderColor, borderSize);
					} else if (index == 4) {
						((GestureService) GestureService.instance)
								.setCornerSize(prefix, cornerSize);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Defaults when nothing is saved: service off, round corner off, keyboard hiding on, white
	 * fill, corner size 60, black border, default border size.
	 */
	@Override
	void initViews() {
		initServiceSwitch(CORNER_BOTTOM_LEFT_START_KEY, false);
		initRoundCornerSwitch(CORNER_BOTTOM_LEFT_ROUND_KEY,
				false);
		initKeyboardSwitch(CORNER_BOTTOM_LEFT_KEYBOARD_HIDE_KEY,
				true);

		initOldColorPanel(CORNER_BOTTOM_LEFT_COLOR_KEY, DEFAULT_COLOR_WHITE);
		initCornerSizeSeekBar(CORNER_BOTTOM_LEFT_SIZE_KEY, 60);
		initBorderColorPanel(CORNER_BOTTOM_LEFT_BORDER_COLOR_KEY, COLOR_BLACK);
		initBorderSizeSeekBar(CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY,
				DEFAULT_BORDER_SIZE);

		// corner gesture action chooser
		((LinearLayout) findViewById(R.id.linear_singletap))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeup))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swiperight))
				.setOnClickListener(this);
		// bar gesture action chooser
		((LinearLayout) findViewById(R.id.linear_longpress))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swipeup_wait))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.linear_swiperight_wait))
				.setOnClickListener(this);

		// views for bar gesture actions
		longpressText = (TextView) findViewById(R.id.textview_longpress_text);
		// These view fields are read by applyEnabled, so they must be assigned before it runs, or
		// it would hit null references.
		swipeUpWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
		swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
		lockIcon1 = (ImageView) findViewById(R.id.imageview_lock1);
		lockIcon2 = (ImageView) findViewById(R.id.imageview_lock2);
		lockIcon3 = (ImageView) findViewById(R.id.imageview_lock3);
	}

	@Override
	void refreshPurchaseUi() {
		// A new PurchaseManager bound to this corner's prefix is created on each call.
		billing = new PurchaseManager(this, prefix);
	}

	@Override
	public void onClick(View view) {
		// Each setting has a switch and a surrounding row sharing one case. A tap on the row flips
		// the switch by hand, while a tap on the switch has already flipped it.
		switch (view.getId()) {
		case R.id.imageview_back:
			finish();
			break;
		case R.id.switch_service:
		case R.id.linear_service:
			if (view.getId() == R.id.linear_service) {
				serviceSwitch.setChecked(!serviceSwitch.isChecked());
			}
			boolean serviceChecked = serviceSwitch.isChecked();
			editor.putBoolean(CORNER_BOTTOM_LEFT_START_KEY, serviceChecked)
					.commit();

			try {
				// The start flag is committed before the bar is rebuilt. createBottomLeftBar runs
				// whether the switch was turned on or off.
				if (GestureService.instance != null) {
					((GestureService) GestureService.instance)
							.createBottomLeftBar(enabled);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.switch_round_corner:
		case R.id.linear_round_corner:
			if (view.getId() == R.id.linear_round_corner) {
				roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
			}

			final LinearLayout borderView = (LinearLayout) findViewById(R.id.linear_border);
			boolean roundChecked = roundCornerSwitch.isChecked();
			// Turning round corners on fades the border section out over 400 ms. It is INVISIBLE
			// during the fade, keeping its space, and GONE only when the animation ends, so the
			// layout collapses after the fade.
			if (roundChecked) {
				Toast.makeText(this, R.string.round_corner_disable,
						Toast.LENGTH_LONG).show();

				Animation animation = new AlphaAnimation(1.0f, 0.0f);
				animation.setDuration(400);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						borderView.setVisibility(View.GONE);
					}
				});
				borderView.setAnimation(animation);
				borderView.setVisibility(View.INVISIBLE);
			} else {
				// Turning round corners off fades the border section back in over 400 ms and makes
				// it visible immediately.
				Animation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setDuration(400);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						borderView.setVisibility(View.VISIBLE);
					}
				});
				borderView.setAnimation(animation);
				borderView.setVisibility(View.VISIBLE);
			}
			editor.putBoolean(CORNER_BOTTOM_LEFT_ROUND_KEY, roundChecked)
					.commit();

			try {
				// Unlike applySetting, this resend is not gated by the service switch; it runs
				// whenever an instance exists.
				if (GestureService.instance != null) {
					((GestureService) GestureService.instance)
							.applyBarBackground(prefix, oldColor,
									borderColor, borderSize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.switch_keyboard:
		case R.id.linear_keyboard:
			if (view.getId() == R.id.linear_keyboard) {
				keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
			}

			boolean keyboardChecked = keyboardSwitch.isChecked();
			editor.putBoolean(CORNER_BOTTOM_LEFT_KEYBOARD_HIDE_KEY,
					keyboardChecked).commit();
			Toast.makeText(
					this,
					keyboardChecked ? R.string.keyboard_hide_on
							: R.string.keyboard_hide_off, Toast.LENGTH_LONG)
					.show();

			try {
				// The bar's focusability is updated to follow the keyboard-hide choice.
				if (GestureService.instance != null) {
					((GestureService) GestureService.instance).setBarFocusable(
							prefix, keyboardChecked);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cpv_color_panel_old:
		case R.id.linear_color:
			// Dialog id 0 routes the result to the fill case of onColorSelected. The alpha slider
			// lets the chosen color carry transparency.
			ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(0).setColor(oldColor)
					.setShowAlphaSlider(true).show(this);
			break;
		case R.id.panel_border_color:
		case R.id.linear_border_color:
			// Dialog id 1 routes the result to the border case of onColorSelected.
			ColorPickerDialog.newBuilder().setDialogType(0).setAllowPresets(false).setDialogId(1)
					.setColor(borderColor).setShowAlphaSlider(true).show(this);
			break;
		case R.id.linear_singletap:
			// The final argument follows the numbering applyOption checks: 0, 1 and 2 for the
			// simple gestures, and 5, 6 and 7 for the bar gestures below.
			showActionDialog(
					GESTURE_SINGLE_TAP,
					(TextView) findViewById(R.id.textview_singletap_text),
					0);
			break;
		case R.id.linear_swipeup:
			showActionDialog(GESTURE_SWIPE_UP,
					(TextView) findViewById(R.id.textview_swipeup_text),
					1);
			break;
		case R.id.linear_swiperight:
			showActionDialog(GESTURE_SWIPE_RIGHT,
					(TextView) findViewById(R.id.textview_swiperight_text),
					2);
			break;
		case R.id.linear_longpress:
			// Bar gestures are locked until enabled is true. Until then, a tap opens the in-app
			// purchase dialog instead of the action chooser.
			if (!enabled) {
				showInAppDialog(this);
			} else {
				showActionDialog(GESTURE_LONG_PRESS,
						(TextView) findViewById(R.id.textview_longpress_text),
						5);
			}
			break;
		case R.id.linear_swipeup_wait:
			if (!enabled) {
				showInAppDialog(this);
			} else {
				showActionDialog(
						GESTURE_SWIPE_UP_WAIT,
						(TextView) findViewById(R.id.textview_swipeup_wait_text),
						6);
			}
			break;
		case R.id.linear_swiperight_wait:
			if (!enabled) {
				showInAppDialog(this);
			} else {
				showActionDialog(GESTURE_SWIPE_RIGHT_WAIT,
						(TextView) findViewById(R.id.textview_swiperight_wait_text),
						7);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_corner_bottom_left);
		context = this;
		// The prefix is set before initPrefs, initLabels and initViews, so anything they build
		// from prefix refers to the bottom-left corner.
		prefix = PREFIX_BOTTOM_LEFT;
		initPrefs();
		initLabels();
		initViews();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// This callback runs on every progress step and does not check fromUser. It updates the
		// field, label and live preview but saves nothing.
		switch (seekBar.getId()) {
		case R.id.seekbar_corner_size:
			cornerSize = progress;
			cornerSizeText.setText(String.valueOf(cornerSize));
			applySetting(4);
			break;
		case R.id.seekbar_border_size:
			borderSize = progress;
			borderSizeText.setText(String.valueOf(borderSize));
			applySetting(0);
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The value is saved only when a drag ends. For example, dragging the corner size from 60
		// to 80 sends every step to the service but commits 80 once.
		switch (seekBar.getId()) {
		case R.id.seekbar_corner_size:
			editor.putInt(CORNER_BOTTOM_LEFT_SIZE_KEY,
					cornerSize).commit();
			break;
		case R.id.seekbar_border_size:
			editor.putInt(CORNER_BOTTOM_LEFT_BORDER_SIZE_KEY,
					borderSize).commit();
			break;
		}
	}
	
	/**
	 * These are assigned in initViews and used by applyEnabled to show the bar-gesture actions or
	 * their locked state.
	 */
	TextView longpressText;
	TextView swipeUpWaitText;
	TextView swipeRightWaitText;
	ImageView lockIcon1;
	ImageView lockIcon2;
	ImageView lockIcon3;
	
}
