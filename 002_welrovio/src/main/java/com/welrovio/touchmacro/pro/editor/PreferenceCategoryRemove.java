/*
 * Shows a preference category in a custom layout with an icon, a title and a remove button, and
 * reports remove clicks by key. Title and icon are cached in fields at construction and updated by
 * the setter overrides, which call notifyChanged so the row rebinds. onBindViewHolder copies the
 * cached values into the views and wires the remove button. notifyRemove passes getKey() to the
 * registered OnRemoveListener.
 */
package com.welrovio.touchmacro.pro.editor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import com.welrovio.touchmacro.pro.R;

import listener.RemoveClickListener;

public class PreferenceCategoryRemove extends PreferenceCategory {
    private Drawable icon;
    private CharSequence title;
    private OnRemoveListener removeListener;

    public PreferenceCategoryRemove(Context context) {
        // The constructors chain down to the four-argument one, defaulting to the category style
        // attribute and no style resource.
        this(context, null);
    }

    public PreferenceCategoryRemove(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.preference.R.attr.preferenceCategoryStyle);
    }

    public PreferenceCategoryRemove(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PreferenceCategoryRemove(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout should provide the ids looked up in onBindViewHolder; each lookup is
        // null-checked, so a missing view is just skipped.
        setLayoutResource(R.layout.remove_preference_category);
        // Captures the values that the super constructor already applied from XML.
        title = getTitle();
        icon = getIcon();
    }

    private void notifyRemove(View v) {
        // With no registered listener, a remove click does nothing.
        if (removeListener != null) {
            removeListener.onRemove(getKey());
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
        // Triggers a rebind so the custom title view shows the new text.
        notifyChanged();
    }

    /**
     * Static entry point that forwards a remove click to notifyRemove.
     */
    public static void onRemoveClick(PreferenceCategoryRemove preferenceCategoryRemove, View view) {
        preferenceCategoryRemove.notifyRemove(view);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        ImageView iconImageView = (ImageView)holder.findViewById(R.id.category_icon);
        ImageButton removeImageButton = (ImageButton)holder.findViewById(R.id.category_remove_button);
        if (icon == null) {
            // Falls back to the base icon when the cached one is null.
            icon = getIcon();
        }
        if (iconImageView != null) {
            iconImageView.setImageDrawable(icon);
        }


        TextView titleTextView = (TextView) holder.findViewById(R.id.category_title);
        if (titleTextView != null) {
            // Falls back to the base title when the cached one is null.
            titleTextView.setText(title==null?getTitle():title);
        }


        if (removeImageButton != null) {
            // A new listener is attached on each bind and replaces any listener left on a recycled
            // view.
            removeImageButton.setOnClickListener(new RemoveClickListener(this));
        }
    }

    public void setOnRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }


    @Override
    public void setIcon(Drawable icon) {
        super.setIcon(icon);
        this.icon = icon;
        notifyChanged();
    }

    public interface OnRemoveListener {
        /**
         * Receives the key of the category whose remove button was clicked; this is null if no key
         * was set.
         */
        void onRemove(String key);
    }
}
