package com.welrovio.touchmacro.pro.editor;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceManager;

// Extends DialogPreference to create a custom coordinate picker dialog preference
public class CoordinatePreference extends DialogPreference
{
	public String value = "0,0";

	public CoordinatePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		setDialogLayoutResource(2131493049);
		
		// The stored value is read under this preference's key at construction, falling back to
		// "0,0" when nothing is stored.
		value = PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getKey(), "0,0");

	}
	
	public String getValue()
	{
		return value;
	}

	/**
	 * Updates the in-memory field first, then stores the same string.
	 */
	public void setValue(String value)
	{
		this.value = value;
		persistString(value);
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getString(index);
	}
}
