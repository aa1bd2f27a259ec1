/*
 * Binds a plain list of Idphoto specs to ListView rows. item_home_idphoto is inflated once per
 * recycled row, and its two TextViews are filled on each getView.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.database.Idphoto;
import cc.idphoto.ai.app.R;

/**
 * Rows of the home list: each spec's name and its size in millimetres.
 */
public class IdphotoAdapter extends BaseAdapter {
    /**
     * The adapter holds this list by reference, so changes to it show only after
     * notifyDataSetChanged is called.
     */
    public List<Idphoto> items;

    public IdphotoAdapter(List<Idphoto> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back a scrapped row when it has one; inflating only when it is null
        // keeps scrolling cheap.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_idphoto, parent, false);
        }
        Idphoto idphoto = items.get(position);
        ((TextView) convertView.findViewById(R.id.id_photo_name_text)).setText(idphoto.getName());
        ((TextView) convertView.findViewById(R.id.id_photo_size_text)).setText(idphoto.getWidth() + "×" + idphoto.getHeight() + "mm");
        return convertView;
    }
}
