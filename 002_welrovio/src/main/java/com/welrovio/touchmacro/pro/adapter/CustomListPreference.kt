/*
 * A list preference that opens its choices in a single-choice dialog whose custom title shows the
 * preference title and dialog message, and uses the chosen entry's label as its summary. Picking
 * an item first asks the change listener, stores the value only if the listener agrees, and closes
 * the dialog either way.
 */
package com.welrovio.touchmacro.pro.adapter

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.ListPreference
import com.welrovio.touchmacro.pro.R

class CustomListPreference : ListPreference {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, set: AttributeSet) : super(context, set) {}
    constructor(context: Context, set: AttributeSet, defStyleAttr: Int) : super(context, set, defStyleAttr) {}
    constructor(context: Context, set: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, set, defStyleAttr, defStyleRes) {}

    /**
     * Position of the current value in entryValues, or -1 when nothing matches, which leaves no
     * item checked when the dialog opens.
     */
    private val valueIndex: Int
        get() {
            val charSequenceArr = entryValues
            val index = listOf(*charSequenceArr).indexOf(value)
            return index
        }

    /**
     * Ignores any summary set in XML and shows the label of the current value instead.
     */
    override fun getSummary(): CharSequence {
        return getEntry()
    }

    override fun onClick() {
        val preference = this
        val builder = AlertDialog.Builder(context).setSingleChoiceItems(entries, valueIndex, DialogInterface.OnClickListener { dialogChoiceClicked, i ->
            onChoiceClicked(preference, dialogChoiceClicked, i)
        })
        val view = View.inflate(context, R.layout.custom_dialog_title, null)
        val title = view.findViewById<TextView>(R.id.tvTitle)!!
        title.setText(getTitle())
        val message = view.findViewById<TextView>(R.id.tvMessage)!!
        message.setText(getDialogMessage())
        builder.setCustomTitle(view)
        builder.create().show()
    }

    private fun onChoiceClicked(preference: CustomListPreference, dialogChoiceClicked: DialogInterface, i: Int) {
        // The listener gets the chosen entry value as a string, and a false return keeps the old
        // value.
        if (preference.callChangeListener(preference.entryValues[i].toString())) {
            preference.setValueIndex(i)
        }
        dialogChoiceClicked.dismiss()
    }

}
