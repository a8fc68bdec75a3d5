package com.welrovio.touchmacro.pro.editor;

import android.view.View;

/**
 * Forwards a tap on a sound row to the list's adapter.
 */
final class RingtoneRowClickListener implements View.OnClickListener {
    private final SoundSelectPreference.RingtoneAdapter adapter;

    RingtoneRowClickListener(SoundSelectPreference.RingtoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        SoundSelectPreference.RingtoneAdapter.onRowClick(adapter, view);
    }
}
