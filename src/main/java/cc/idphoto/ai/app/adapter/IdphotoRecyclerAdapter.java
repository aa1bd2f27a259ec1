/*
 * Binds Idphoto specs to RecyclerView rows through a ViewHolder that looks up its two TextViews
 * once. Clicks and long clicks pass the view and the row's current position to the
 * ItemActionListener.
 */
package cc.idphoto.ai.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.database.Idphoto;
import cc.idphoto.ai.app.R;
import listener.ItemActionListener;

/**
 * Rows of ID photo specs: name, size in mm and in px. Taps go to the ItemActionListener.
 */
public class IdphotoRecyclerAdapter extends RecyclerView.Adapter<IdphotoRecyclerAdapter.ViewHolder> {
    public List<Idphoto> items;
    public Context context;
    public ItemActionListener listener;

    public IdphotoRecyclerAdapter(List<Idphoto> items, Context context, ItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_idphoto_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Idphoto idphoto = items.get(position);
        holder.nameText.setText(idphoto.getName());
        // Format trace: width 35, height 45, dpi 295 and printType 413 give "35×45mm  295×413px".
        holder.sizeText.setText(idphoto.getWidth() + "×" + idphoto.getHeight() + "mm  " + idphoto.getDpi() + "×" + idphoto.getPrintType() + "px");
        // getAdapterPosition is read at tap time, so the listener gets the row's current position
        // after moves; it is NO_POSITION (-1) while a change is still waiting for layout.
        holder.itemView.setOnClickListener(view -> listener.onItemClick(view, holder.getAdapterPosition()));
        holder.itemView.setOnLongClickListener(view -> {
            listener.onItemLongClick(view, holder.getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, sizeText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_idphoto_name);
            sizeText = itemView.findViewById(R.id.item_idphoto_size);
        }
    }
}
