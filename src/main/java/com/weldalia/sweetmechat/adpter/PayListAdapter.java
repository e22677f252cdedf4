package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;

import app.model.RechargeProduct;

import java.util.List;

/**
 * Coin products of the wallet grid: coins, bonus coins ("+N", only when there are any) and the
 * price, the store price once it has been copied onto the product. A tap hands the product to the
 * listener.
 */
public class PayListAdapter extends RecyclerView.Adapter<PayListAdapter.ViewHolder> {

    public Context context;
    public List<RechargeProduct> products;
    public OnInItemClickListener onInItemClickListener;

    public interface OnInItemClickListener {
        void onItemClick(RechargeProduct item);
    }

    public PayListAdapter(Context context, List<RechargeProduct> products) {
        this.context = context;
        this.products = products;
    }

    public void setOnInItemClickListener(OnInItemClickListener onInItemClickListener) {
        this.onInItemClickListener = onInItemClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(View.inflate(context, R.layout.item_rv_pay_list, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RechargeProduct item = products.get(position);
        holder.bind(item);
        holder.itemView.setOnClickListener(v -> {
            if (onInItemClickListener != null) {
                onInItemClickListener.onItemClick(item);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvCoin, tvGive, tvPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCoin = itemView.findViewById(R.id.tv_coin);
            tvGive = itemView.findViewById(R.id.tv_give);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }

        /** Coins, "+N" bonus coins (shown only when there are any) and the price. */
        public void bind(RechargeProduct item) {
            tvCoin.setText(String.valueOf(item.coin));
            tvGive.setVisibility(item.give > 0 ? View.VISIBLE : View.GONE);
            tvGive.setText(itemView.getContext().getString(R.string.meet_common_plus_format, String.valueOf(item.give)));
            tvPrice.setText(item.getPrice());
        }
    }
}
