/*
 * Lets a preference category show its summary over up to ten lines instead of one. After the
 * normal binding, it looks up the standard summary TextView and, if the layout has one, turns off
 * single-line mode.
 */
package com.welrovio.touchmacro.pro.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

// Category 영역에 Summary 전체 표시 지원
public class LongSummaryPreferenceCategory extends PreferenceCategory {
	public LongSummaryPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LongSummaryPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		TextView summaryTextView = (TextView) holder.findViewById(android.R.id.summary);
		if (summaryTextView != null) {
			summaryTextView.setSingleLine(false);
			summaryTextView.setMaxLines(10);
		}
	}
}
