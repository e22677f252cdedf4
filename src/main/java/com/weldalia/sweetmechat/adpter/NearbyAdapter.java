/*
 * Binds each nearby user to a row inflated from item_rv_nearby. The hello flag is read from the
 * user settings at bind time. Row and hi-button taps go to one optional listener that can be set
 * after construction. The list is the caller's own, so its size and contents drive the rows
 * directly.
 */
package com.weldalia.sweetmechat.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;

import app.chat.adapter.BabyListAdapter;
import app.model.UserListResponse;
import app.util.ImageLoader;
import session.UserSession;

import java.util.List;

/**
 * Rows of nearby users: avatar, name, age, distance, online status and a hi button. The button
 * shows the chat icon once a hello was sent to the user (UserStore.isUserFlagged), else the say-hi
 * icon. A row tap reports the user and its status, a button tap the user, that flag and the row.
 */
public class NearbyAdapter extends RecyclerView.Adapter<NearbyAdapter.ViewHolder> {

    public Context context;
    /**
     * This must not be null, because getItemCount reads its size.
     */
    public List<UserListResponse.NearbyUser> users;
    public NearbyItemListener onItemClickListener;

    public interface NearbyItemListener {
        /**
         * type receives the raw userStatus string, which may be null or some value other than
         * online or busy.
         */
        void onItemClick(UserListResponse.NearbyUser item, String type);

        /**
         * position is the holder's adapter position at tap time, which is RecyclerView.NO_POSITION
         * (-1) if the row is being removed.
         */
        void onHiClick(UserListResponse.NearbyUser item, boolean isMessaged, int position);
    }

    public NearbyAdapter(Context context, List<UserListResponse.NearbyUser> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnItemClickListener(NearbyItemListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating without a parent means the layout_width and layout_height on the row's root
        // are not applied.
        return new ViewHolder(View.inflate(context, R.layout.item_rv_nearby, null));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final UserListResponse.NearbyUser item = users.get(position);
        ImageLoader.loadImageWithPlaceholder(context, item.getAvatar(), R.drawable.icon_defult_photo, holder.ivPhoto);
        holder.tvName.setText(item.getNickName());
        holder.tvAge.setText(String.valueOf(item.getAge()));
        holder.tvDistance.setText(context.getString(R.string.nearby_distance_format, item.getDistance()));

        String status = item.getUserStatus();
        boolean online = BabyListAdapter.STATUS_ONLINE.equals(status);
        // The equals calls start from the constants, so a null status is safe. Online gets the
        // online dot, busy gets the busy dot, and anything else shows offline with no dot.
        if (online || BabyListAdapter.STATUS_BUSY.equals(status)) {
            holder.tvStatus.setText(online ? R.string.status_online : R.string.status_busy);
            Drawable dot = context.getResources().getDrawable(online ? R.drawable.shape_circle_online : R.drawable.shape_circle_busy);
            // setCompoundDrawables draws nothing visible without bounds, so the dot is sized to
            // its intrinsic minimum.
            dot.setBounds(0, 0, dot.getMinimumWidth(), dot.getMinimumHeight());
            holder.tvStatus.setCompoundDrawables(dot, null, null, null);
        } else {
            holder.tvStatus.setText(R.string.status_offline);
            holder.tvStatus.setCompoundDrawables(null, null, null, null);
        }

        // The flag is read once per bind. If a hello is sent later, the row keeps the old icon and
        // passes the old isMessaged until it is rebound.
        final boolean isMessaged = UserSession.getSettings().isUserFlagged(String.valueOf(item.getUserId()));
        holder.ivHi.setImageResource(isMessaged ? R.drawable.baby_info_chat : R.drawable.ic_sayhi);

        // The listener is checked at tap time, so it can be set or replaced after rows are bound.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, status);
            }
        });
        holder.ivHi.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // The holder's current position is used instead of the bound one, so a row that
                // moved since binding reports where it is now.
                onItemClickListener.onHiClick(item, isMessaged, holder.getAdapterPosition());
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivPhoto, ivHi;
        public TextView tvName, tvAge, tvDistance, tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
            ivHi = itemView.findViewById(R.id.iv_hi);
            tvName = itemView.findViewById(R.id.tv_name);
            tvAge = itemView.findViewById(R.id.tv_age);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }
}
