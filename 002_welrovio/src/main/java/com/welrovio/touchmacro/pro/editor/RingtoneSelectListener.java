/*
 * Hands the sound dialog's button click to a static handler of SoundSelectPreference, passing the
 * preference and adapter fixed at construction along with the dialog and the button pressed.
 */
package com.welrovio.touchmacro.pro.editor;

import android.content.DialogInterface;

/**
 * Forwards the sound dialog's select button to SoundSelectPreference.onPositiveClick.
 */
final class RingtoneSelectListener implements DialogInterface.OnClickListener {
    private final SoundSelectPreference preference;
    private final SoundSelectPreference.RingtoneAdapter adapter;

    RingtoneSelectListener(SoundSelectPreference preference, SoundSelectPreference.RingtoneAdapter adapter) {
        this.preference = preference;
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SoundSelectPreference.onPositiveClick(preference, adapter, dialog, which);
    }
}
