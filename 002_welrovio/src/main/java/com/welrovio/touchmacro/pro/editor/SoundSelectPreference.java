/*
 * Lets the user pick an alarm sound from a dialog list and stores the choice as encoded text. Each
 * click reloads the system alarm sounds into the shared ringtones list, wraps it in a
 * RingtoneAdapter and flags one row in advance. That row is the one matching the saved URI, else
 * the system default alarm matched by title, else the first row. Rows carry a selected flag, and
 * each selection path clears the currently selected index before flagging the new row. Save
 * encodes the flagged item's title and URI through RingtoneSelection, and dismissing the dialog
 * stops any preview that is playing.
 */
package com.welrovio.touchmacro.pro.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import com.welrovio.touchmacro.pro.R;

import sound.RingtoneSelection;

import java.util.ArrayList;

public class SoundSelectPreference extends EditTextPreference {
    /**
     * Holds RingtoneItem objects. The adapter built in onClick is backed by this same list, and
     * loadRingtones clears it first so reopening the dialog does not duplicate rows.
     */
    ArrayList ringtones = new ArrayList();

    public SoundSelectPreference(Context context) {
        super(context);
    }

    public SoundSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SoundSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Called when the selection dialog is dismissed.
    public static void onDialogDismiss(RingtoneAdapter ringtoneAdapter, DialogInterface dialog) {
        stopPlayback(ringtoneAdapter, dialog);
    }

    // Called when a row of the ringtone list is clicked.
    public static void onListItemClick(RingtoneAdapter ringtoneAdapter, AdapterView parent, View view, int position, long id) {
        selectListItem(ringtoneAdapter, parent, view, position, id);
    }

    private void loadRingtones(Context context) {
        RingtoneManager ringtoneMgr = new RingtoneManager(context);
        // Limits the cursor to alarm sounds.
        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);

        Cursor cursor = ringtoneMgr.getCursor();

        ringtones.clear();
        while (cursor.moveToNext()) {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            // The cursor position is also the index for getRingtoneUri, so title and URI come from
            // the same entry.
            Uri uri = ringtoneMgr.getRingtoneUri(cursor.getPosition());
            RingtoneItem ringtone = new RingtoneItem();
            ringtone.title = title;
            ringtone.uri = uri;

            ringtones.add(ringtone);

            Log.d("RingTone", "Title:" + title);
            Log.d("RingTone", "Uri:" + uri.toString());
            // Logs a round trip that maps the URI back to a position and then to a URI again.
            Log.d("RingTone", "Uri Result:" + ringtoneMgr.getRingtoneUri(ringtoneMgr.getRingtonePosition(Uri.parse(uri.toString()))).toString());
        }
        cursor.close();
    }

    private static void selectListItem(RingtoneAdapter adapter, AdapterView parent, View view, int position, long id) {
        // Clears whatever getSelectedIndex reports before flagging the clicked row; when nothing
        // is flagged that is row 0, and clearing it changes nothing.
        adapter.setItemSelected(adapter.getSelectedIndex(), false);
        adapter.setItemSelected(position, true);
        // Redraws the rows so the checkboxes show the new flags.
        adapter.notifyDataSetChanged();
    }

    private void saveSelection(RingtoneAdapter adapter, DialogInterface dialog, int which){
        // getSelectedIndex falls back to 0, so with nothing flagged the first ringtone is saved;
        // with no ringtones nothing is saved.
        if (adapter.isEmpty()) return;
        // Takes the first flagged row, or row 0 if none is flagged.
        RingtoneItem selectedItem = adapter.getSelectedItem();
        RingtoneSelection selectedRingtone = new RingtoneSelection();
        selectedRingtone.title = selectedItem.title;
        selectedRingtone.uri = selectedItem.uri;
        // The encoded text becomes the stored value; getSummary decodes it through the
        // RingtoneSelection string constructor.
        String ringtoneSelection = selectedRingtone.encode();
        setText(ringtoneSelection);
    }

    private static void stopPlayback(RingtoneAdapter adapter, DialogInterface dialog) {
        // Stops only the ringtone that the play button last started.
        adapter.stopPlaying();
    }

    /**
     * Static entry point that forwards a save click to saveSelection.
     */
    public static void onPositiveClick(SoundSelectPreference soundSelectPreference, RingtoneAdapter ringtoneAdapter, DialogInterface dialog, int which) {
        soundSelectPreference.saveSelection(ringtoneAdapter, dialog, which);
    }

    @Override
    public CharSequence getSummary() {
        String stringValue = getText();
        RingtoneSelection ringtoneSelection = new RingtoneSelection(stringValue);
        // A missing or empty title, as for an unset preference, shows the default ringtone string.
        if (ringtoneSelection.title == null || ringtoneSelection.title.isEmpty()) return getContext().getString(R.string.ringtone_default);
        return ringtoneSelection.title;
    }

    static class RingtoneItem {
        String title;
        Uri uri;
        /**
         * Stays set until another selection clears it or the list is reloaded.
         */
        boolean selected  = false;
    }

    static class RingtoneAdapter extends ArrayAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        /**
         * Ringtone started by the last play tap, kept so it can be stopped before the next one
         * starts and when the dialog closes.
         */
        Ringtone playingRingtone;
        int itemLayout = R.layout.sound_select_list_item;

        RingtoneAdapter(Context context, ArrayList ringtone) {
            super(context, R.layout.sound_select_list_item, ringtone);
        }

        private void handleItemTag(View v){
            // The tag holds the adapter position set in getView.
            int m = (int) v.getTag();
            int prevSelected = getSelectedIndex();

            setItemSelected(prevSelected, false);
            setItemSelected(m, true);
            notifyDataSetChanged();
        }

        public static void onRowClick(RingtoneAdapter ringtoneAdapter, View view) {
            ringtoneAdapter.handleItemTag(view);
        }

        @Override
        public void onClick(View v) {
            int m = (int) v.getTag();
        }

        /**
         * Returns the first flagged index or 0. Flags [false, true, false] give 1, all false give
         * 0, and an empty list also gives 0.
         */
        int getSelectedIndex() {
            for (int i = 0; i < getCount(); i ++) {
                RingtoneItem ri = (RingtoneItem) getItem(i);
                if (ri.selected) {
                    return i;
                }
            }
            return 0;
        }

        public RingtoneItem getSelectedItem() {
            return (RingtoneItem) getItem(getSelectedIndex());
        }

        void setItemSelected(int index, boolean selected){
            // index must be within 0..getCount()-1, since getItem throws otherwise.
            RingtoneItem rtItem = (RingtoneItem) getItem(index);
            rtItem.selected = selected;
        }

        public void selectRingtone(Uri uri, String title) {
            // URIs are compared as strings. The title fallback below dereferences title, so title
            // must not be null; onClick passes an empty string when there is no default alarm.
            if (uri != null) {
                for (int i = 0; i < getCount(); i ++) {
                    RingtoneItem ri = (RingtoneItem) getItem(i);
                    if (uri.toString().equals(ri.uri.toString())) {
                        ri.selected = true;
                        return;
                    }
                }
            }

            for (int i = 0; i < getCount(); i ++) {
                RingtoneItem ri = (RingtoneItem) getItem(i);
                if (title.toString().equals(ri.title)) {
                    ri.selected = true;
                    return;
                }
            }

            // An empty list has nothing to flag.
            if (isEmpty()) return;
            RingtoneItem ri = (RingtoneItem) getItem(0);
            ri.selected = true;
        }

        void stopPlaying() {
            if (playingRingtone != null) {
                playingRingtone.stop();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Context c = parent.getContext();

            View v = convertView;

            // A row is inflated only when no view is offered for reuse. Recycled rows are rebound
            // in place, so each view below is reset and its listeners are attached again.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(itemLayout, parent, false);
            }

            TextView textView = v.findViewById(R.id.rint_title);

            RingtoneItem ri = (RingtoneItem) getItem(position);
            textView.setText(ri.title);


            LinearLayout group = (LinearLayout) v.findViewById(R.id.list_item);
            // The position tag is read by the row, play button and checkbox handlers.
            group.setTag(position);
            group.setOnClickListener(new RingtoneRowClickListener(this));

            Button playBtn = (Button) v.findViewById(R.id.play_btn);
            playBtn.setTag(position);
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int m = (int) view.getTag();
                    RingtoneItem rItem = (RingtoneItem) getItem(m);

                    // Stops the previous preview so only one plays at a time.
                    if (playingRingtone != null) {
                        playingRingtone.stop();
                    }
                    playingRingtone = RingtoneManager.getRingtone(c.getApplicationContext(), rItem.uri);
                    // getRingtone can return null when the URI cannot be played, and then nothing
                    // plays.
                    if (playingRingtone != null) {
                        playingRingtone.play();
                    }
                }
            });

            CheckBox cb = (CheckBox) v.findViewById(R.id.rint_checkbox);
            // The tag is set before setChecked, so any check callback fired on a recycled row
            // reads this row's position.
            cb.setTag(position);
            cb.setChecked(ri.selected);
            cb.setOnCheckedChangeListener(this);


            return v;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int m = (int) compoundButton.getTag();

            int prevSelected = getSelectedIndex();
            // Only checking a box moves the selection; unchecking leaves the item's flag set until
            // another row is chosen.
            if (isChecked) {
                setItemSelected(prevSelected, false);
                setItemSelected(m, true);
                notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onClick() {
        final View view = View.inflate(getContext(), R.layout.sound_select_list, null);
        final ListView listView = view.findViewById(R.id.list_view);

        // The reload must happen before the adapter is built, because the adapter is backed by
        // this list.
        loadRingtones(getContext());
        final RingtoneAdapter adapter = new RingtoneAdapter(getContext(), ringtones);

        // Decodes the stored text so its URI can be flagged in advance.
        RingtoneSelection ringtoneSelection = new RingtoneSelection(getText());

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        Ringtone defaultSysRingTone = RingtoneManager.getRingtone(getContext(), uri);


        // With no saved URI, the system default alarm is matched by title; without a default
        // alarm sound the title is empty.
        adapter.selectRingtone(ringtoneSelection.uri, defaultSysRingTone == null ? "" : defaultSysRingTone.getTitle(getContext()));

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RingtoneItemClickListener(adapter));

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(view)
                .setPositiveButton(R.string.select, new RingtoneSelectListener(this, adapter))
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Bound to the adapter because the adapter owns any preview still playing when the dialog
        // closes.
        dialog.setOnDismissListener(new RingtoneDismissListener(adapter));
        dialog.setTitle(getTitle());
        dialog.show();
    }
}
