package l2;

import android.view.LayoutInflater;
import android.view.View;

import com.welrovio.touchmacro.pro.R;

/**
 * View binding of add_macro_items: its root and its eleven item buttons, b to l in id order.
 */
public final class AddMacroItemsBinding {
    private final View root;
    public final View b;
    public final View c;
    public final View d;
    public final View e;
    public final View f;
    public final View g;
    public final View h;
    public final View i;
    public final View j;
    public final View k;
    public final View l;

    private AddMacroItemsBinding(View root) {
        this.root = root;
        b = root.findViewById(R.id.item_image);
        c = root.findViewById(R.id.item_block);
        d = root.findViewById(R.id.item_wait);
        e = root.findViewById(R.id.item_goto);
        f = root.findViewById(R.id.item_condition);
        g = root.findViewById(R.id.item_counter);
        h = root.findViewById(R.id.item_swipe);
        i = root.findViewById(R.id.item_sound);
        j = root.findViewById(R.id.item_text);
        k = root.findViewById(R.id.item_key);
        l = root.findViewById(R.id.item_tap);
    }

    public static AddMacroItemsBinding inflate(LayoutInflater inflater) {
        return new AddMacroItemsBinding(inflater.inflate(R.layout.add_macro_items, null, false));
    }

    public View getRoot() {
        return root;
    }
}
