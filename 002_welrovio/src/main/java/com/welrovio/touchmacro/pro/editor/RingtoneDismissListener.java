/*
 * Passes the dismissal of the sound dialog, together with the list adapter fixed at construction,
 * to a static handler of SoundSelectPreference.
 */
package com.welrovio.touchmacro.pro.editor;

import android.content.DialogInterface;

/**
 * Forwards the sound dialog's dismissal to SoundSelectPreference.onDialogDismiss.
 */
final class RingtoneDismissListener implements DialogInterface.OnDismissListener {
    private final SoundSelectPreference.RingtoneAdapter adapter;

    RingtoneDismissListener(SoundSelectPreference.RingtoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SoundSelectPreference.onDialogDismiss(adapter, dialog);
    }
}
