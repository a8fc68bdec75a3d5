/*
 * Fills a single-choice list: the base adapter puts each string into android.R.id.text1, and an
 * icon at the same index, when given, goes into the row's icon view.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welrovio.touchmacro.pro.R;

import java.util.List;

/**
 * Rows of a single-choice list, each with its icon and its text.
 */
public class ChoiceAdapter extends ArrayAdapter<String> {
    /**
     * Set after construction and matched by index to the items; null or a shorter list leaves the
     * extra rows' icon untouched.
     */
    public List<Integer> icons;

    public ChoiceAdapter(Context context, int layout, String[] items) {
        super(context, layout, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        if (icons != null && position < icons.size()) {
            ((ImageView) row.findViewById(R.id.choice_icon)).setImageResource(icons.get(position));
        }
        return row;
    }
}
