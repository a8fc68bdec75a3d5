/*
 * Edits a numeric score preference in a custom dialog whose field hints at a 0 to 90 range.
 * onClick builds the dialog and recolors the text as the user types. On confirmation, applyInput
 * stores the text if it parses as a float. getSummary shows the stored number, or a fixed resource
 * text when nothing or zero is stored.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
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

public class CustomConfidenceScorePreference extends EditTextPreference
{

	public CustomConfidenceScorePreference(Context context)
	{
		super(context);
	}

	public CustomConfidenceScorePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomConfidenceScorePreference(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public CustomConfidenceScorePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onClick()
	{

		View customLayout = View.inflate(getContext(), 2131493052, null);

		TextInputEditText inputEditText = customLayout.findViewById(R.id.inputText);
		final TextInputLayout inputLayout = customLayout.findViewById(R.id.inputTextLayout);

		inputEditText.setText(getText());
		inputEditText.setHint(null);
		// Runs after every edit. Text that does not parse, such as an empty field or a lone minus
		// sign, keeps whichever color was set last.
		inputEditText.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// values outside 0~90 are shown in a warning color
					try
					{
						float value = Float.parseFloat(s.toString());
						// The non-short-circuit | evaluates both comparisons. For example, 95 and
						// -1 get the warning color, while 0, 45 and 90 do not.
						if (0 > value | 90 < value)
						{
							inputEditText.setTextColor(customLayout.getResources().getColor(2131100452, null));
						}
						else
						{
							inputEditText.setTextColor(customLayout.getResources().getColor(2131100438, null));
						}
					}
					catch (NumberFormatException e)
					{};
				}
			});

		inputLayout.setHelperText(null);
		inputLayout.setHint("0~90");
		// The dialog is built here instead of using the preference's standard dialog. The positive
		// button hands the field to applyInput, and the negative button only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(customLayout).setPositiveButton(2131886237, (dialogInterface, which) -> applyInput(inputEditText, dialogInterface, which)).setNegativeButton(2131886179, null).create();

		View titleView = View.inflate(getContext(), 2131492932, null);
		TextView title = (TextView) titleView.findViewById(R.id.dialogTitle);
		TextView summary = (TextView) titleView.findViewById(R.id.dialogSummary);

		ScrollView layout = (ScrollView) titleView.findViewById(R.id.summaryContainer);
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();

		title.setText(getTitle());
		summary.setText(getDialogMessage());
		dialog.setCustomTitle(titleView);

		dialog.show();

	}

	@Override
	public CharSequence getSummary()
	{
		String storedValue = getText();
		String summaryValue;
		// Null, empty, and any text that parses to zero, such as "0" or "0.0", all show the same
		// resource text. Anything else, e.g. "75", is shown exactly as stored.
		if (storedValue == null || storedValue.length() == 0)
		{
			summaryValue = getContext().getString(2131886324);
		}
		else
		{
			if (Float.parseFloat(storedValue) == 0)
			{
				summaryValue = getContext().getString(2131886324);
			}
			else
			{
				summaryValue = getText();
			}
		}
		return summaryValue;
	}

	private void applyInput(TextInputEditText inputEditText, DialogInterface dialog, int which)
	{
		// Values outside 0 to 90 can be stored; text that is not a number is dropped.
		String inputString = inputEditText.getText().toString();
		try
		{
			// An empty string skips the parse and is stored as it is; getSummary then shows it as
			// the resource text for no value.
			if (inputString.length() > 0) Float.parseFloat(inputString);
			setText(inputString);
		}
		catch (NumberFormatException ignored)
		{
		}
	}
}
