/*
 * Shows macro lines as numbered check rows, where a tap flips the line's selected flag and redraws
 * the list. release drops the list, after which the list shows no rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.welrovio.database.MacroLine;

import java.util.List;

/**
 * Rows of macro lines, each with a check box that selects it.
 */
public class MacroLineAdapter<T> extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MacroLine> lines;

    public MacroLineAdapter(Context context, List<MacroLine> lines) {
        this.inflater = LayoutInflater.from(context);
        this.lines = lines;
    }

    @Override
    public int getCount() {
        // A released or null list counts as empty.
        return lines == null ? 0 : lines.size();
    }

    @Override
    public MacroLine getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        MacroLine line = getItem(position);
        String[] f = line.info.fields;
        // At position 2 with fields ["tap", "100", "200"] the row reads "3. tap (100, 200)"; with
        // fewer than three fields the whole line, as joined by MacroInfo, follows the number.
        row.setText((position + 1) + ". " + (f.length > 2 ? f[0] + " (" + f[1] + ", " + f[2] + ")" : line.info.toString()));
        row.setChecked(line.selected);
        // The listener is set on each bind, so a recycled row toggles the line now shown in it.
        row.setOnClickListener(v -> {
            line.selected = !line.selected;
            notifyDataSetChanged();
        });
        return row;
    }

    public void release() {
        lines = null;
    }
}
