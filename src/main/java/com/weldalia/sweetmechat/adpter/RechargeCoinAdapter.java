package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;

import app.model.RechargeProduct;

import java.util.List;

/**
 * Coin products of the in-call "balance not enough" dialog: coins, bonus coins and price (the store
 * price once the caller has copied it onto the product). A tap hands the product to the listener.
 */
public class RechargeCoinAdapter extends RecyclerView.Adapter<RechargeCoinAdapter.ViewHolder> {

    public Context context;
    public List<RechargeProduct> products;
    public RechargeProductListener onItemClickListener;

    public interface RechargeProductListener {
        void onProductClick(RechargeProduct product);
    }

    public RechargeCoinAdapter(Context context, List<RechargeProduct> products) {
        this.context = context;
        this.products = products;
    }

    public void setOnItemClickListener(RechargeProductListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_recharge_coin, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final RechargeProduct product = products.get(position);
        holder.tvCoin.setText(String.valueOf(product.coin));
        holder.tvGive.setVisibility(product.give > 0 ? View.VISIBLE : View.GONE);
        holder.tvGive.setText(context.getString(R.string.meet_common_plus_format, String.valueOf(product.give)));
        holder.tvPrice.setText(product.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onProductClick(product);
                }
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
    }
}
