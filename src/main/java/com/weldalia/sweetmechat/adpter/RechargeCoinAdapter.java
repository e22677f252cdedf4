package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.weldalia.sweetmechat.R;

import app.model.RechargeProduct;

import java.util.List;

/**
 * Coin products of the in-call "balance not enough" dialog: the wallet's product cells (coins, bonus
 * coins and price) as list rows. A tap hands the product to the listener.
 */
public class RechargeCoinAdapter extends PayListAdapter {

    public interface RechargeProductListener {
        void onProductClick(RechargeProduct product);
    }

    public RechargeCoinAdapter(Context context, List<RechargeProduct> products) {
        super(context, products);
    }

    public void setOnItemClickListener(RechargeProductListener onItemClickListener) {
        setOnInItemClickListener(onItemClickListener::onProductClick);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_recharge_coin, parent, false));
    }
}
