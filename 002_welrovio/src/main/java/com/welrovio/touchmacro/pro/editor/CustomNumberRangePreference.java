/*
 * Edits a numeric range stored as one text value of the form "min~max", through a dialog with two
 * fields. onClick splits the stored text into the fields and keeps both inputs in fields that
 * applyInput reads on confirmation, so applyInput depends on onClick having run first. Each field
 * shows its number, reformatted by MacroGroups.formatNumber, as helper text and updates it while
 * typing. getSummary shows both ends reformatted, or an error text when the lower end is larger.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.welrovio.touchmacro.pro.R;

import java.math.BigDecimal;
import java.util.Objects;

import macro.MacroGroups;

public class CustomNumberRangePreference extends EditTextPreference
{
	CharSequence summaryFormat;
	int inputType = InputType.TYPE_CLASS_TEXT;
	int maxValue = Integer.MAX_VALUE, minValue = Integer.MIN_VALUE;
	String helperText = null;
	String suffix = null;

	TextInputLayout minLayout;
	TextInputLayout maxLayout;
	TextInputEditText minInput;
	/**
	 * Set in onClick and read back in applyInput; they point at the views of the dialog opened
	 * most recently.
	 */
	TextInputEditText maxInput;

	public CustomNumberRangePreference(Context context)
	{
		super(context);
	}

	public CustomNumberRangePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomNumberRangePreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public CustomNumberRangePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onClick()
	{

		View customLayout = View.inflate(getContext(), 2131493053, null);

		// This local variable shadows the field of the same name; the field is set to the same
		// view a few lines below.
		TextInputLayout minLayout = (TextInputLayout) customLayout.findViewById(R.id.minLayout);
		minLayout.setHelperText("");
		minLayout.setHint(2131886490);

		TextInputLayout maxLayout = (TextInputLayout) customLayout.findViewById(R.id.maxLayout);
		maxLayout.setHelperText("");
		maxLayout.setHint(2131886489);


		this.minLayout = (TextInputLayout) customLayout.findViewById(R.id.minLayout);
		this.maxLayout = (TextInputLayout) customLayout.findViewById(R.id.maxLayout);

		minInput = (TextInputEditText) customLayout.findViewById(R.id.minInput);
		maxInput = (TextInputEditText) customLayout.findViewById(R.id.maxInput);

		String preferenceValue = getText();
		Objects.requireNonNull(preferenceValue);
		// Only text that splits into exactly two parts fills the fields. "5~10" gives 5 and 10,
		// while an empty value or "5~" splits into one part and leaves both fields blank.
		String[] rangeString = preferenceValue.split("~");
		if (rangeString.length == 2)
		{
			minInput.setText(rangeString[0]);
			minLayout.setHelperText(MacroGroups.formatNumber(rangeString[0]));
			maxInput.setText(rangeString[1]);
			maxLayout.setHelperText(MacroGroups.formatNumber(rangeString[1]));
		}

		minInput.addTextChangedListener(new HelperTextWatcher(minLayout));
		maxInput.addTextChangedListener(new HelperTextWatcher(maxLayout));

		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(customLayout).setPositiveButton(2131886237, (dialogInterface, which) -> applyInput(dialogInterface, which)).setNegativeButton(2131886179, null).create();
		if (getDialogMessage() != null && getDialogMessage().length() > 0)
		{
			View titleView = View.inflate(getContext(), 2131492932, null);
			TextView title = (TextView) titleView.findViewById(R.id.dialogTitle);
			TextView summary = (TextView) titleView.findViewById(R.id.dialogSummary);

			ScrollView layout = (ScrollView) titleView.findViewById(R.id.summaryContainer);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			// Setting the message container's height to wrap its content keeps the custom title
			// only as tall as the message.
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			layout.setLayoutParams(layoutParams);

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
		Objects.requireNonNull(preferenceValue);
		String[] rangeValue = preferenceValue.split("~");
		String preferenceSummary = summaryFormat.toString();
		// Any value that does not split into two parts shows the original summary text instead.
		if (rangeValue.length == 2)
		{
			preferenceSummary = MacroGroups.formatNumber(rangeValue[0]) + "~" + MacroGroups.formatNumber(rangeValue[1]);
			// The ends are compared as numbers, not as text. "9.5~10" is valid, while "20~5" shows
			// the error resource.
			if (new BigDecimal(rangeValue[0]).compareTo(new BigDecimal(rangeValue[1])) > 0)
			{
				preferenceSummary = getContext().getString(2131886280);
			}
		}
		return preferenceSummary;
	}

	private void applyInput(DialogInterface dialog, int which)
	{
		String minInputString = Objects.requireNonNull(minInput.getText()).toString();
		boolean empty = false;

		if (minInputString.length() <= 0)
		{
			empty = true;
		}

		String maxInputString = Objects.requireNonNull(maxInput.getText()).toString();

		// If either field is empty the value is cleared; both must be filled to save "min~max",
		// and a part that is not a number keeps the old value.
		if (maxInputString.length() > 0 ? empty : true)
		{
			setText("");
		}
		else
		{
			String preferenceValue = minInputString + "~" + maxInputString;
			try
			{
				// Each end is checked by BigDecimal parsing, so decimals like "1.5" and negatives
				// like "-3" are accepted. The minimum is not compared with the maximum here;
				// getSummary reports that case.
				new BigDecimal(minInputString);
				new BigDecimal(maxInputString);
				setText(preferenceValue);
			}
			catch (NumberFormatException ignored)
			{
			}
		}
	}

	/**
	 * Attached to one input field and its layout. After each edit, it replaces the layout's helper
	 * text with the formatted form of the current text.
	 */
	class HelperTextWatcher implements TextWatcher
	{

		TextInputLayout layout;

		HelperTextWatcher(TextInputLayout magicNumberLayout)
		{
			layout = magicNumberLayout;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int countRange)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
			s.toString();
			layout.setHelperText(MacroGroups.formatNumber(s.toString()));
		}

	}
}
