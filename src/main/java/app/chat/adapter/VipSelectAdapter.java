/*
 * Lists subscription products as selectable rows, using a different layout for the row at
 * selectedPosition. A tap reports its position to the listener and moves selectedPosition, but
 * only when a listener is set. Nothing here notifies the adapter, so the caller must trigger a
 * rebind before the highlight moves. Each bind also reloads VipPriceConfig to decide whether the
 * total price appears.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.candyme.talk.R;

import app.model.RechargeProduct;
import app.config2.VipPriceConfig;

import java.util.List;

public class VipSelectAdapter extends
        RecyclerView.Adapter<VipSelectAdapter.VipViewHolder> {
    public List<RechargeProduct> vipList;
    public Context context;
    public OnVipSelectListener onItemClickListener;
    /**
     * Compared with the position in getItemViewType; a value outside the list, e.g. -1, leaves
     * every row in the unselected layout.
     */
    public int selectedPosition;
    public static final int TYPE_SELECTED = 0;
    public static final int TYPE_UNSELECTED = 1;

    public VipSelectAdapter(Context context, List<RechargeProduct> data, int selectPosition) {
        this.context = context;
        this.vipList = data;
        this.selectedPosition = selectPosition;
    }

    @Override
    public int getItemCount() {
        return vipList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The selected row gets its own view type, so RecyclerView keeps selected and unselected
        // holders apart and never binds one layout to the other row.
        return position == selectedPosition ? TYPE_SELECTED : TYPE_UNSELECTED;
    }

    public void setOnItemClickListener(OnVipSelectListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public
    @NonNull
    VipViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case TYPE_SELECTED:
                view = View.inflate(context, R.layout.item_rv_select_vip, null);
                break;
            case TYPE_UNSELECTED:
            // Any other type falls back to the unselected layout.
            default:
                view = View.inflate(context, R.layout.item_rv_select_vip_unselect, null);
                break;
        }
        return new VipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VipViewHolder holder, final int position) {
        RechargeProduct product = vipList.get(position);
        holder.vipTypeView.setText(product.title);
        holder.priceView.setText(product.getSubsPriceDesc());
        // A zero discount hides the label as INVISIBLE, which keeps its space, while the text is
        // still set, e.g. discount 20 shows "save 20%".
        holder.discountView.setVisibility(product.discount==0 ? View.INVISIBLE: View.VISIBLE);
        holder.discountView.setText("save "+product.discount+"%");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            // The position captured at bind time is reported and stored; the listener receives it
            // before selectedPosition changes.
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onVipSelected(position);
                    selectedPosition = position;
                }
            }
        });

        // The config is loaded again on every bind, so the total price follows whatever the config
        // holds at the moment a row is bound.
        if(VipPriceConfig.load().showVipTotalPrice){
            holder.totalPriceView.setVisibility(View.VISIBLE);
            holder.totalPriceView.setText(product.getPrice());
        }else{
            holder.totalPriceView.setVisibility(View.GONE);
        }

        // Only a hot value of exactly 1 shows the "best" label; any other value hides it but keeps
        // its space.
        holder.bestView.setVisibility(product.hot == 1 ? View.VISIBLE: View.INVISIBLE);
    }

    /**
     * Changes only the field; rows show the new selection once the caller notifies the adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class VipViewHolder extends RecyclerView.ViewHolder {

        public TextView
                discountView,
                totalPriceView,
                priceView,
                vipTypeView;

        public TextView bestView;

        public VipViewHolder(
                @NonNull View itemView) {
            super(itemView);

            discountView = itemView.findViewById(R.id.tv_discount);
            priceView = itemView.findViewById(R.id.tv_price);
            totalPriceView = itemView.findViewById(R.id.tv_price_total);
            vipTypeView = itemView.findViewById(R.id.tv_vip_type);
            bestView = itemView.findViewById(R.id.tv_best);
        }
    }

    public interface OnVipSelectListener {
        void onVipSelected(int position);
    }
}
