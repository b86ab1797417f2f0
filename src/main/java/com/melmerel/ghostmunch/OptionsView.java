/*
 * Wires the options screen's four checkboxes to the activity's GameSettings, and its back button
 * to showIntro. The view must be inflated inside MainActivity, since the constructor casts its
 * context to that class. All lookups wait for onFinishInflate because the child views do not exist
 * while the constructor runs.
 */
package com.melmerel.ghostmunch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class OptionsView extends LinearLayout {
	private MainActivity activity;

	public OptionsView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		activity = (MainActivity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Captured once, and every listener below writes to this same settings object.
		final GameSettings settings = activity.getSettings();

		final CheckBox sound = (CheckBox) findViewById(R.id.option_sound);
		// Each box is set from the stored value before its listener is attached, so this first
		// sync does not write back into settings.
		sound.setChecked(settings.isSoundEnabled());
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setSoundEnabled(isChecked);
			}
		});

		final CheckBox vibrate = (CheckBox) findViewById(R.id.option_vibrate);
		vibrate.setChecked(settings.isVibrateEnabled());
		vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setVibrateEnabled(isChecked);
			}
		});

		final CheckBox arrows = (CheckBox) findViewById(R.id.option_arrows);
		arrows.setChecked(settings.isShowArrows());
		arrows.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setShowArrows(isChecked);
			}
		});

		// The whole-maze option is stored as the fitToWidth setting.
		final CheckBox wholeMaze = (CheckBox) findViewById(R.id.option_whole_maze);
		wholeMaze.setChecked(settings.isFitToWidth());
		wholeMaze.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				settings.setFitToWidth(isChecked);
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
