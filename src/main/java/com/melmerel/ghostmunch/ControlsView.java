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
	
	/**
	 * The hosting context must be a MainActivity; any other context throws ClassCastException
	 * here.
	 */
	public ControlsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		final GameSettings settings = activity.getSettings();
		
		final CheckBox keys = (CheckBox) findViewById(R.id.control_keys);
		// The checked state is set before the listener is attached, so the initial value is not
		// written back to the settings.
		keys.setChecked(settings.isSoundEnabled());
		keys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setSoundEnabled(isChecked);
			}
		});

		final CheckBox swipe = (CheckBox) findViewById(R.id.control_swipe);
		swipe.setChecked(settings.isMusicEnabled());
		swipe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setMusicEnabled(isChecked);
			}
		});

		final CheckBox tilt = (CheckBox) findViewById(R.id.control_tilt);
		tilt.setChecked(settings.isPaused());
		tilt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setPaused(isChecked);
			}
		});

		final CheckBox swapTiltAxes = (CheckBox) findViewById(R.id.control_swap_tilt_axes);
		swapTiltAxes.setChecked(activity.getSettings().isHintsEnabled());
		swapTiltAxes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				activity.getSettings().setHintsEnabled(isChecked);
			}
		});

		final ImageButton back = (ImageButton) findViewById(R.id.button_back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.goBack();
			}
		});
	}
}
