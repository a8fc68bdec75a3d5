/*
 * A dialog preference that stores a range as a string such as "2~5". The value is read from the
 * default shared preferences at construction and updated through setRange, which also persists it.
 * getSummary splits the value on "~". Fewer than two parts, or a first number larger than the
 * second, yields a resource string. Otherwise "2~5" becomes "2 ~ 5" followed by the preference's
 * own summary, which is fetched once and cached.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

/**
 * 최소값과 최대값 범위를 선택할 수 있는 다이얼로그를 제공하는 Preference입니다.
 */
public class RangeMinMaxPreference extends DialogPreference {

	public String range = "0~0";
	Context context;

	public RangeMinMaxPreference(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		setDialogLayoutResource(2131493050);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		range = sp.getString(getKey(), "0~0");
		this.context = context;
	}

	private CharSequence cachedSummary;

	@Override
	public CharSequence getSummary() {
		String[] arr = range.split("~");
		if (arr.length < 2) {
			// range가 없다는 말
			return context.getString(2131886602);
		}
		if (Float.parseFloat(arr[0]) > Float.parseFloat(arr[1])) {
			return context.getString(2131886280);
		}
		if (cachedSummary == null) {
			cachedSummary = super.getSummary();
		}
		return arr[0] + " ~ " + arr[1] + " " + cachedSummary;
	}

	public RangeMinMaxPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
		super(context, attributeSet, defStyleAttr);
	}

	public void setRange(String range) {
		this.range = range;
		persistString(range);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}
}
