/*
 * Settings panel whose checkboxes mirror four GameSettings flags: keys, swipe, tilt and swapped
 * tilt axes. After inflation it reads each flag to set the box's state, then writes every later
 * toggle straight back to the settings, so the panel and the settings stay in step. The back
 * button hands control to the activity's intro screen. The view works only inside MainActivity,
 * since it casts its context to that class.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class ControlsView extends LinearLayout {
	private MainActivity activity;
	
	public ControlsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Inflating this view with any context other than MainActivity throws ClassCastException
		// here.
		activity = (MainActivity) context;
	}

	@Override
	public void onFinishInflate() {
		// Child views can be looked up only after inflation, so all wiring happens here rather
		// than in the constructor.
		super.onFinishInflate();
		final GameSettings settings = activity.getSettings();
		
		final CheckBox keys = (CheckBox) findViewById(R.id.control_keys);
		// The state is set before the listener is attached, so this first sync does not write back
		// to the settings.
		keys.setChecked(settings.isKeysEnabled());
		keys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setKeysEnabled(isChecked);
			}
		});

		final CheckBox swipe = (CheckBox) findViewById(R.id.control_swipe);
		swipe.setChecked(settings.isSwipeEnabled());
		swipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setSwipeEnabled(isChecked);
			}
		});

		final CheckBox tilt = (CheckBox) findViewById(R.id.control_tilt);
		tilt.setChecked(settings.isTiltEnabled());
		tilt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setTiltEnabled(isChecked);
			}
		});

		final CheckBox swapTiltAxes = (CheckBox) findViewById(R.id.control_swap_tilt_axes);
		// Unlike the three boxes above, this one fetches the settings from the activity again both
		// here and on each toggle, instead of using the captured settings.
		swapTiltAxes.setChecked(activity.getSettings().isTiltRotated());
		swapTiltAxes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.getSettings().setTiltRotated(isChecked);
			}
		});

		final ImageButton back = (ImageButton) findViewById(R.id.button_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showIntro();
			}
		});
	}
}
