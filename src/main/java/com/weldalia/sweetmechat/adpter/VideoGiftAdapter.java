package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;

import app.model.ItemListResponse;

import java.util.List;

/**
 * The in-call gift grid: GiftAdapter's rows plus one selected gift, which the send button reads
 * through getSelectedGift. A tap selects the row and tells the listener, which refreshes the grid.
 */
public class VideoGiftAdapter extends GiftAdapter {

    public int selectedPosition = -1;
    public GiftClickListener giftClickListener;

    public interface GiftClickListener {
        void onGiftClick(int position, ItemListResponse.PayItem item);
    }

    public VideoGiftAdapter(Context context, List<ItemListResponse.PayItem> gifts) {
        super(context, gifts);
    }

    public void setOnItemClickListener(GiftClickListener giftClickListener) {
        this.giftClickListener = giftClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.itemView.setBackgroundColor(position == selectedPosition
                ? ContextCompat.getColor(context, R.color.gift_selected_bg) : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = position;
                if (giftClickListener != null) {
                    giftClickListener.onGiftClick(position, gifts.get(position));
                }
            }
        });
    }

    /**
     * The selected gift, or null when none is selected (or the list no longer holds it).
     */
    public ItemListResponse.PayItem getSelectedGift() {
        if (selectedPosition < 0 || selectedPosition >= gifts.size()) {
            return null;
        }
        return gifts.get(selectedPosition);
    }
}
