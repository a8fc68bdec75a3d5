/*
 * Base for lists whose rows share one layout: getView inflates or reuses a row and hands it, with
 * the item at that position, to bind.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list of items shown in rows of one layout; subclasses fill each row.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
    protected final Context context;
    private final int layout;
    /**
     * Protected and not final, so subclasses may replace the list; it must not be null, as
     * getCount reads its size.
     */
    protected List<T> items;

    protected RowAdapter(Context context, int layout, List<T> items) {
        this.context = context;
        this.layout = layout;
        this.items = items;
    }

    protected abstract void bind(View row, T item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old content, so bind must set every view it uses.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        bind(row, getItem(position));
        return row;
    }
}
