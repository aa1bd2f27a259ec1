/*
 * Adds nothing to ArrayAdapter, so each row's TextView receives the item's toString, which is the
 * ColorItem label.
 */
package ApiService;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each ColorItem's label in the row layout, whose root is a TextView.
 */
public class ColorListAdapter extends ArrayAdapter<ColorItem> {
    public ColorListAdapter(Context context, int resource, List<ColorItem> items) {
        super(context, resource, items);
    }
}
