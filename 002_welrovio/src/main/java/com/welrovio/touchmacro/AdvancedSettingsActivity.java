/*
 * Lets the user edit four macro settings held as static fields on MacroSettings: transparency,
 * hiding the overlay window, the image match percent and the delay before screen capture. mOnClick
 * opens a MacroSettings dialog with a slider or choice preset to the current value. Its onChanged
 * callback writes the new value back, saves the settings and, for three of them, refreshes the
 * label. onCreate fills those three labels and sets context, which the dialogs and save need, so
 * clicks rely on onCreate having run.
 */
package com.welrovio.touchmacro;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovio.touchmacro.pro.R;

import macro.MacroSettings;

public class AdvancedSettingsActivity extends AppCompatActivity {

	Context context;

	/**
	 * The tapped view's ID picks the setting, and any other ID does nothing.
	 */
	public void mOnClick(View v) {

		switch (v.getId()) {

			case R.id.layoutTransparency: {
				final MacroSettings.SliderOptions sliderOptions = new MacroSettings.SliderOptions();
				sliderOptions.setValue(MacroSettings.transparency);
				// Transparency may only range from 0 through 90.
				sliderOptions.setRange(0, 90);

				MacroSettings.showSettingDialog(context, sliderOptions, getString(R.string.setting_transparency), new MacroSettings.OnSettingChanged() {

				@Override
				public void onChanged() {
					MacroSettings.transparency = sliderOptions.getValue();
					MacroSettings.save(context);
					TextView textView = findViewById(R.id.tvSettingTransparency);
					textView.setText("" + MacroSettings.transparency);
					}

				});
			} break;

			case R.id.layoutHideWindow: {
				// Index 0 is "no" and index 1 is "yes", so true maps to selection 1 and is read
				// back as selection == 1.
				final String[] values = new String[]{
					getString(R.string.confirm_no), getString(R.string.confirm_yes)
				};
				final MacroSettings.ChoiceOptions choiceOptions = new MacroSettings.ChoiceOptions(values);

				choiceOptions.setSelection(MacroSettings.hideOverlay ? 1 : 0);
				MacroSettings.showSettingDialog(context, choiceOptions, getString(R.string.setting_hide_overlay), new MacroSettings.OnSettingChanged() {

				@Override
				public void onChanged() {
					MacroSettings.hideOverlay = choiceOptions.getSelection() == 1;
					MacroSettings.save(context);
					int resId = (MacroSettings.hideOverlay) ? R.string.confirm_yes : R.string.confirm_no;
					TextView textView = findViewById(R.id.tvHideOverlayWindow);
					textView.setText(resId);
					}

				});
			} break;

			case R.id.layout_image_match_percent: {
				final MacroSettings.SliderOptions sliderOptions = new MacroSettings.SliderOptions();
				sliderOptions.setValue(MacroSettings.imageMatchPercent);
				sliderOptions.setRange(0, 100);

				// No label is refreshed for this setting, matching onCreate, which shows none for
				// it.
				MacroSettings.showSettingDialog(context, sliderOptions, getString(R.string.image_match_percent), new MacroSettings.OnSettingChanged() {

				@Override
				public void onChanged() {
					MacroSettings.imageMatchPercent = sliderOptions.getValue();
					MacroSettings.save(context);
					}

				});
			} break;

			case R.id.layout_screencap_delay: {
				final MacroSettings.SliderOptions sliderOptions = new MacroSettings.SliderOptions();
				sliderOptions.setValue(MacroSettings.captureDelay);
				// The capture delay may only range from 0 through 3, and the saved value is shown
				// as plain text.
				sliderOptions.setRange(0, 3);
				MacroSettings.showSettingDialog(context, sliderOptions, getString(R.string.delay_screen_cap), new MacroSettings.OnSettingChanged() {

				@Override
				public void onChanged() {
					MacroSettings.captureDelay = sliderOptions.getValue();
					MacroSettings.save(context);
					TextView textView = findViewById(R.id.tvDelaysBeforeScreenCapture);
					textView.setText("" + MacroSettings.captureDelay);
					}

				});
			} break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanded_settings);
		TextView textView = findViewById(R.id.tvSettingTransparency);
		textView.setText("" + MacroSettings.transparency);
		int resId = (MacroSettings.hideOverlay) ? R.string.confirm_yes : R.string.confirm_no;
		textView = findViewById(R.id.tvHideOverlayWindow);
		textView.setText(resId);
		textView = findViewById(R.id.tvDelaysBeforeScreenCapture);
		textView.setText("" + MacroSettings.captureDelay);
		// context is set last; every dialog and save call in mOnClick uses it.
		context = this;

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
