/*
 * Supplies banner pages built in code. Each holder is a full-size, centre-cropped ImageView, and
 * each bind asks Glide to load that page's URL into it.
 */
package cc.idphoto.ai.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * Banner pages of shooting tips: each page is a picture, loaded from the address the backend serves.
 */
public class StrategyAdapter extends BannerAdapter<String, StrategyAdapter.ViewHolder> {
    public Context context;

    public StrategyAdapter(List<String> urls, Context context) {
        super(urls);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Centre crop fills the whole page and cuts off the overflow instead of leaving empty
        // bands.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindView(ViewHolder holder, String url, int position, int size) {
        // Glide ties the request to the context's lifecycle and replaces any earlier load on a
        // recycled view, so an old image does not land on a reused page.
        Glide.with(context).load(url).into((ImageView) holder.itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull ImageView itemView) {
            super(itemView);
        }
    }
}
