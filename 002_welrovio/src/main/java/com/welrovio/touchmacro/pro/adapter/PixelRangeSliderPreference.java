/*
 * A dialog preference that holds one persisted int, read and written through getPixelValue and
 * setPixelValue, with 0 as the default. The summary shows the value followed by " Pixel", or a
 * string resource when the value is 0.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * 픽셀 기반의 정수 값을 입력받는 다이얼로그를 제공하는 Preference입니다.
 */
public class PixelRangeSliderPreference extends DialogPreference {

	Context context;

	public PixelRangeSliderPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setDialogLayoutResource(2131493054);
		this.context = context;
	}

	@Override
	public CharSequence getSummary() {
		if (getPixelValue() == 0) {
			return context.getString(2131886602);
		}
		else {
			return getPixelValue() + " Pixel";
		}
	}

	public PixelRangeSliderPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
	}

	public int getPixelValue() {
		return getPersistedInt(0);
	}
	public void setPixelValue(int pixelValue) {
		persistInt(pixelValue);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default value is returned as a string.
		return a.getString(index);
	}
}
