/*
 * Edits a single text value in a custom dialog. Its input type, numeric bounds, helper text and
 * summary suffix are set through setters. onClick reads those fields each time it builds the
 * dialog, so a setter takes effect at the next opening, not in a dialog already shown. applyInput
 * stores the typed text, and getSummary shows the stored value with the suffix appended.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.welrovio.touchmacro.pro.R;

import filter.MinMaxInputFilter;

import k2.RangeInputFilter;

public class CustomEditTextPreference extends EditTextPreference
{
	CharSequence summaryFormat;
	int inputType = InputType.TYPE_CLASS_TEXT;
	/**
	 * The extreme int values mean that side has no bound; onClick tests against them to choose the
	 * input filter.
	 */
	int maxValue = Integer.MAX_VALUE, minValue = Integer.MIN_VALUE;
	String helperText = null;
	String suffix = null;

	public CustomEditTextPreference(Context context)
	{
		super(context);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public CustomEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onClick()
	{

		View customLayout = View.inflate(getContext(), 2131493052, null);

		TextInputEditText inputEditText = customLayout.findViewById(R.id.inputText);
		TextInputLayout inputLayout = customLayout.findViewById(R.id.inputTextLayout);

		inputEditText.setText(getText());
		inputEditText.setHint(null);
		// TYPE_NULL would leave the field without keyboard input, so it falls back to plain text.
		inputEditText.setInputType(inputType == InputType.TYPE_NULL ? InputType.TYPE_CLASS_TEXT : inputType);

		// With both bounds set the filter checks the two limits; with only a minimum,
		// RangeInputFilter is used, and with only a maximum the two-limit filter from the lowest int.
		if (minValue != Integer.MIN_VALUE && maxValue != Integer.MAX_VALUE)
		{
			InputFilter filterRange = new MinMaxInputFilter(minValue, maxValue);
			inputEditText.setFilters(new InputFilter[]{
				filterRange
				});
		}
		else if (minValue != Integer.MIN_VALUE)
		{
			InputFilter filterRange = new RangeInputFilter(minValue);
			inputEditText.setFilters(new InputFilter[]{
				filterRange
				});
		}
		else if (maxValue != Integer.MAX_VALUE)
		{
			InputFilter filterRange = new MinMaxInputFilter(minValue, maxValue);
			inputEditText.setFilters(new InputFilter[]{
				filterRange
				});
		}
		else
		{
			inputLayout.setHelperText(null);
		}

		inputLayout.setHelperText(helperText);
		inputLayout.setHint(null);
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(customLayout).setPositiveButton(2131886237, (dialogInterface, which) -> applyInput(inputEditText, dialogInterface, which)).setNegativeButton(2131886179, null).create();

		// When there is a dialog message, the title area is a custom view holding both title and
		// message; otherwise only the plain title is set.
		if (getDialogMessage() != null && getDialogMessage().length() > 0)
		{
			View titleView = View.inflate(getContext(), 2131492932, null);
			TextView title = (TextView) titleView.findViewById(R.id.dialogTitle);
			TextView summary = (TextView) titleView.findViewById(R.id.dialogSummary);

			ScrollView layout = (ScrollView) titleView.findViewById(R.id.summaryContainer);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

			title.setText(getTitle());
			summary.setText(getDialogMessage());
			dialog.setCustomTitle(titleView);
		}
		else
		{
			dialog.setTitle(getTitle());
		}

		dialog.show();

	}

	@Override
	public CharSequence getSummary()
	{
		if (summaryFormat == null)
		{
			summaryFormat = super.getSummary();
		}
		String preferenceValue = getText();
		// With suffix "ms" and value "500", this gives "500 ms". Without a suffix the raw value is
		// returned, and a null value stays null.
		String preferenceSummary = (suffix != null && preferenceValue != null) ? preferenceValue + " " + suffix : preferenceValue;
		return preferenceSummary;
	}

	public void setHelperText(String text)
	{
		helperText = text;
	}

	public void setInputType(int type)
	{
		inputType = type;
	}

	/**
	 * Passing Integer.MIN_VALUE or Integer.MAX_VALUE for one side leaves that side unbounded.
	 */
	public void setRange(int min, int max)
	{
		this.minValue = min;
		this.maxValue = max;
	}

	public void setSuffix(String string)
	{
		suffix = string;
	}

	private void applyInput(TextInputEditText inputEditText, DialogInterface dialog, int which)
	{
		String inputString = inputEditText.getText().toString();
		// Confirming an empty field stores the current value again, so this dialog cannot clear
		// the preference.
		if (inputString.isEmpty())
		{
			setText(getText());
		}
		else
		{
			setText(inputString);
		}
	}
}
