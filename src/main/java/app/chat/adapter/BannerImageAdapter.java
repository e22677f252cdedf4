/*
 * Feeds a banner carousel from a list of Integers, one page per entry. Each page is a bare
 * ImageView built in code that fills the banner with centre-crop scaling. At bind time the Integer
 * for that page goes straight to ImageLoader.loadResourceImage together with the stored context.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;

import app.util.ImageLoader;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<Integer, BannerImageAdapter.BannerViewHolder> {
    public Context context;

    public BannerImageAdapter( List<Integer> datas, Context context) {
        super(datas);
        this.context = context;
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Built from the parent's context instead of inflating a layout, so the holder is nothing
        // but this one ImageView.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, Integer data, int position, int size) {
        // The position and size arguments are ignored; only the page's Integer decides which image
        // is shown.
        ImageLoader.loadResourceImage(context, data, holder.imageView);
    }

    /**
     * Holds the ImageView that is also its item view, so binding needs no findViewById lookup.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerViewHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}
