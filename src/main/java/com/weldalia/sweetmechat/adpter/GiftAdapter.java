/*
 * Shows a grid or list of purchasable gifts. Each row displays a PayItem's price as plain text and
 * its icon loaded by URL. A tap on the row passes that PayItem to the optional click listener. The
 * list passed in is kept by reference and read directly for both the count and every bind.
 */
package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.weldalia.sweetmechat.R;

import app.model.ItemListResponse;
import app.util.ImageLoader;

import java.util.List;

public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.ViewHolder> {

    public Context context;
    /**
     * Not copied; getItemCount and onBindViewHolder read this list directly.
     */
    public List<ItemListResponse.PayItem> gifts;
    public OnGiftClickListener onItemClickListener;

    public interface OnGiftClickListener {
        public void onGiftClick(ItemListResponse.PayItem mediaItem);
    }

    public GiftAdapter(Context context, List<ItemListResponse.PayItem> gifts) {
        this.context = context;
        this.gifts = gifts;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public void setOnItemClickListener(OnGiftClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_gift_logo)
        public ImageView ivGiftLogo;
        @BindView(R.id.tv_price)
        public TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @NonNull
    @Override
    public GiftAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout root's params are not applied by inflation.
        View itemView = View.inflate(context, R.layout.item_rv_gifts, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final lets the click listener capture the item bound at this position; each rebind
        // installs a new listener with the new item.
        final ItemListResponse.PayItem item = gifts.get(position);
        holder.tvPrice.setText(String.valueOf(item.getPrice()));

        ImageLoader.loadImage(context, item.getIcon(), holder.ivGiftLogo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so taps are ignored until setOnItemClickListener supplies a
                // listener.
                if (onItemClickListener != null) {
                    onItemClickListener.onGiftClick(item);
                }
            }
        });
    }
}
