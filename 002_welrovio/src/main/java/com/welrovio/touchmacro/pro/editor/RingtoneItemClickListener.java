/*
 * Hands each click on the sound list to a static handler of SoundSelectPreference, adding the
 * adapter fixed at construction to the list's own click arguments.
 */
package com.welrovio.touchmacro.pro.editor;

import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards a click on the sound list to SoundSelectPreference.onListItemClick.
 */
final class RingtoneItemClickListener implements AdapterView.OnItemClickListener {
    private final SoundSelectPreference.RingtoneAdapter adapter;

    RingtoneItemClickListener(SoundSelectPreference.RingtoneAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SoundSelectPreference.onListItemClick(adapter, parent, view, position, id);
    }
}
