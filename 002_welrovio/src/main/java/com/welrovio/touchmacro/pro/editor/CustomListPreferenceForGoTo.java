/*
 * A list preference whose summary has three cases. It shows a fixed text for an empty or zero
 * value and an error text for a value that matches no entry. Otherwise it shows the chosen entry's
 * label.
 */
package com.welrovio.touchmacro.pro.editor;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

import com.welrovio.touchmacro.pro.R;

public final class CustomListPreferenceForGoTo extends ListPreference
{
	@Override
	public CharSequence getSummary()
	{

		// The zero check runs before the entry lookup, so "0" shows the fixed text even when it is
		// also one of the entry values.
		if (getValue() == null || getValue().length() == 0 || Integer.parseInt(getValue()) == 0)
		{
			String noelse = getContext().getString(R.string.config_value_next);
			return noelse;
		}
		else if (findIndexOfValue(getValue()) == -1)
		{
			String error_msg = getContext().getString(R.string.error_msg);
			return error_msg;
		}
		else
		{
			return String.valueOf(getEntry());
		}
	}

	public CustomListPreferenceForGoTo(Context context)
	{
		super(context);
	}

	public CustomListPreferenceForGoTo(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public CustomListPreferenceForGoTo(Context context, AttributeSet attributeSet, int defStyleAttr)
	{
		super(context, attributeSet, defStyleAttr);
	}

	public CustomListPreferenceForGoTo(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes)
	{
		super(context, attributeSet, defStyleAttr, defStyleRes);
	}

}
