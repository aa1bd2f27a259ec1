/*
 * Receives row taps and long presses together with the tapped view.
 */
package listener;

import android.view.View;

/**
 * Taps on a list row, with the row's position in the adapter.
 */
public interface ItemActionListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
