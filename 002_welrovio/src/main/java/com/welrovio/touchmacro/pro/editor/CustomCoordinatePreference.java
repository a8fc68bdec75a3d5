/*
 * Edits an x and y pair, stored as a single text preference, through two numeric fields. onClick
 * reads the stored text into a Coordinate to fill the fields. applyInput writes them back joined
 * by a vertical bar, and getSummary places the two values into the summary pattern.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.welrovio.touchmacro.pro.R;

import java.util.Locale;
import java.util.Objects;

import macro.Coordinate;

public class CustomCoordinatePreference extends EditTextPreference
{

	String xHelper = "";
	String yHelper = "";
	String xHint = "";
	String yHint = "";
	CharSequence summaryFormat;
	/**
	 * Allows digits with an optional leading sign, so negative coordinates can be typed but
	 * decimals cannot.
	 */
	int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;

	public CustomCoordinatePreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onClick()
	{

		Coordinate coordinate = new Coordinate(getText());

		View customLayout = View.inflate(getContext(), 2131493049, null);
		TextInputEditText xEditText = customLayout.findViewById(R.id.xCoordinate);
		TextInputEditText yEditText = customLayout.findViewById(R.id.yCoordinate);

		xEditText.setInputType(inputType);
		yEditText.setInputType(inputType);

		TextInputLayout xLayout = customLayout.findViewById(R.id.xCoordinateLayout);
		TextInputLayout yLayout = customLayout.findViewById(R.id.yCoordinateLayout);
		// Empty helper and hint texts leave the layout's own.
		if (!xHelper.isEmpty())
		{
			xLayout.setHelperText(xHelper);
		}
		if (!yHelper.isEmpty())
		{
			yLayout.setHelperText(yHelper);
		}
		if (!xHint.isEmpty())
		{
			xLayout.setHint(xHint);
		}
		if (!yHint.isEmpty())
		{
			yLayout.setHint(yHint);
		}

		xEditText.setText(Integer.toString(coordinate.x));
		yEditText.setText(Integer.toString(coordinate.y));

		AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(customLayout).setPositiveButton(2131886237, (dialogInterface, which) -> applyInput(xEditText, yEditText, dialogInterface, which)).setNegativeButton(2131886179, null).create();

		View titleView = View.inflate(getContext(), 2131492932, null);
		TextView title = (TextView) titleView.findViewById(R.id.dialogTitle);
		TextView summary = (TextView) titleView.findViewById(R.id.dialogSummary);

		title.setText(getTitle());
		summary.setText(getDialogMessage());

		dialog.setCustomTitle(titleView); // add custom title
		dialog.show();

	}

	@Override
	public CharSequence getSummary()
	{
		Coordinate coordinate = new Coordinate(getText());
		// The summary pattern is read once and cached, so later changes to the preference's
		// summary are not picked up.
		if (summaryFormat == null)
		{
			summaryFormat = super.getSummary();
		}
		// The pattern receives x and then y as ints. With a pattern of "%d, %d", x 120 and y 340,
		// the summary reads "120, 340".
		return String.format(Locale.getDefault(), summaryFormat.toString(), coordinate.x, coordinate.y);
	}

	private void applyInput(TextInputEditText xEditText, TextInputEditText yEditText, DialogInterface dialog, int which)
	{
		// The field texts are joined unchanged, e.g. "120|340"; an empty x field gives text such
		// as "|340".
		String preferenceValue = Objects.requireNonNull(xEditText.getText()).toString() + "|" + Objects.requireNonNull(yEditText.getText()).toString();
		setText(preferenceValue);
	}
}
