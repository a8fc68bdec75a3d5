/*
 * Click listener tied to one PreferenceCategoryRemove, handing that category and the clicked view
 * to the static onRemoveClick, where the handling lives.
 */
package listener;

import android.view.View;

import com.welrovio.touchmacro.pro.editor.PreferenceCategoryRemove;

/**
 * Forwards the remove button's click to PreferenceCategoryRemove.onRemoveClick.
 */
public final class RemoveClickListener implements View.OnClickListener {
    private final PreferenceCategoryRemove category;

    public RemoveClickListener(PreferenceCategoryRemove category) {
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        PreferenceCategoryRemove.onRemoveClick(category, view);
    }
}
