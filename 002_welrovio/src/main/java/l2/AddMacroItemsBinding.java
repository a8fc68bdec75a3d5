/*
 * Inflates add_macro_items with no parent and looks up each item view once. Callers then use the
 * public fields instead of calling findViewById again. inflate is the only way to build an
 * instance.
 */
package l2;

import android.view.LayoutInflater;
import android.view.View;

import com.welrovio.touchmacro.pro.R;

/**
 * View binding of add_macro_items: its root and its eleven item buttons, in id order.
 */
public final class AddMacroItemsBinding {
    private final View root;
    public final View itemImage;
    public final View itemBlock;
    public final View itemWait;
    public final View itemGoto;
    public final View itemCondition;
    public final View itemCounter;
    public final View itemSwipe;
    public final View itemSound;
    public final View itemText;
    public final View itemKey;
    public final View itemTap;

    /**
     * Private, so every binding wraps a view freshly inflated from add_macro_items.
     */
    private AddMacroItemsBinding(View root) {
        this.root = root;
        itemImage = root.findViewById(R.id.item_image);
        itemBlock = root.findViewById(R.id.item_block);
        itemWait = root.findViewById(R.id.item_wait);
        itemGoto = root.findViewById(R.id.item_goto);
        itemCondition = root.findViewById(R.id.item_condition);
        itemCounter = root.findViewById(R.id.item_counter);
        itemSwipe = root.findViewById(R.id.item_swipe);
        itemSound = root.findViewById(R.id.item_sound);
        itemText = root.findViewById(R.id.item_text);
        itemKey = root.findViewById(R.id.item_key);
        itemTap = root.findViewById(R.id.item_tap);
    }

    public static AddMacroItemsBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes in the XML are ignored until the
        // caller adds the root to a container.
        return new AddMacroItemsBinding(inflater.inflate(R.layout.add_macro_items, null, false));
    }

    public View getRoot() {
        return root;
    }
}
