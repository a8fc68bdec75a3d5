/*
 * Shows a ListPreference's choices as a single-choice list in a plain AlertDialog, with a custom
 * title view that carries the preference's title and dialog message. A picked item goes through
 * the change listener before the value is saved. The summary shows the label of the current entry.
 */
package com.welrovio.touchmacro.pro.editor

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.ListPreference
import com.welrovio.touchmacro.pro.R

class CustomListPreference : ListPreference {

    /**
     * A null context throws NullPointerException here because of the !! operator.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context!!, attrs, defStyleAttr, defStyleRes)

    private fun findSelectedIndex(): Int {
        // Returns -1 when value is null or is not among entryValues, and the dialog then shows no
        // item checked.
        return entryValues.indexOf(value)
    }

    /**
     * super.onClick is not called, so the base class's dialog handling never runs.
     */
    override fun onClick() {
        val dialogBuilder = AlertDialog.Builder(context)
            .setSingleChoiceItems(entries, findSelectedIndex()) { dialog, index ->
                handleItemClick(dialog, index)
            }

        buildDialog(dialogBuilder)

        dialogBuilder.create().show()
    }

    private fun handleItemClick(dialog: DialogInterface, index: Int) {
        // setValueIndex runs only when callChangeListener accepts the item. The dialog is dismissed either way.
        if (callChangeListener(entryValues[index].toString())) {
            setValueIndex(index)
        }
        dialog.dismiss()
    }

    private fun buildDialog(builder: AlertDialog.Builder) {
        val mContext = context
        val dialogTitleView = View.inflate(mContext, R.layout.dialog_preference, null)

        // Both views must exist in dialog_preference, or the !! throws when the dialog opens.
        dialogTitleView.findViewById<TextView>(R.id.dialogtitle)!!.text = title
        dialogTitleView.findViewById<TextView>(R.id.commenttext)!!.text = dialogMessage

        builder.setCustomTitle(dialogTitleView)
    }

    // Without a value there is no entry, and the summary stays empty.
    override fun getSummary(): CharSequence {
        return entry ?: ""
    }
}
