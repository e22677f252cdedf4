/*
 * Shows a list of searched users as cards, each with an avatar, an online or busy label, a country
 * and a "name , age" line. The constructor stores the caller's list and context, and every bind
 * reads the list again by position. A tap on a card reports that row's user id to the listener
 * that is set at that moment. Nothing here reads the edit-mode flag except its own getter.
 */
package app.chat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.candyme.talk.R;

import app.model.UserSearchResponse;

import app.util.ImageLoader;

import java.util.List;

public class BabyListAdapter extends
        RecyclerView.Adapter<BabyListAdapter.BabyViewHolder> {
    /**
     * Held as given and read on every count and bind, so changes the caller makes to this list
     * show only after the caller notifies the adapter.
     */
    public List<UserSearchResponse.SearchUser> dataList;
    public Context context;
    public OnItemClickListener onItemClickListener;

    /**
     * Only stored and returned by the accessors; binding never looks at it.
     */
    public boolean editMode = false;

    public BabyListAdapter(List<UserSearchResponse.SearchUser> data, Context context) {
        dataList = data;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public
    @NonNull
    BabyViewHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the card is not attached here; RecyclerView attaches it when
        // it places the holder.
        View view = View.inflate(context, R.layout.item_rv_baby_list, null);
        return new BabyViewHolder(view);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_OFFLINE = "offline";

    public static final String STATUS_BUSY = "busy";

    @Override
    public void onBindViewHolder(
            @NonNull BabyViewHolder holder, int position) {
        final UserSearchResponse.SearchUser item = dataList.get(position);
        // Until the remote avatar arrives, the loading drawable fills the view, which also covers
        // the previous row's picture on a recycled holder.
        ImageLoader.loadImageWithPlaceholder(context, item.getAvatar(), R.drawable.ic_loading_default, holder.avatarView);

        // A missing status switches on "null"; it and any other status matching no case hide the
        // label as offline does, so a recycled holder never keeps the previous row's label.
        switch (String.valueOf(item.getStatus())) {
            case STATUS_ONLINE:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(R.string.status_online);
                Drawable onlineDot = context.getResources().getDrawable(R.drawable.shape_circle_online);
                // setCompoundDrawables draws a drawable at exactly the bounds it holds, so the dot
                // gets its minimum size as bounds first; without them it would have empty bounds.
                onlineDot.setBounds(0, 0, onlineDot.getMinimumWidth(), onlineDot.getMinimumHeight());
                holder.statusView.setCompoundDrawables(onlineDot, null, null, null);
                break;
            case STATUS_BUSY:
                holder.statusView.setText(R.string.status_busy);
                holder.statusView.setVisibility(View.VISIBLE);
                Drawable busyDot = context.getResources().getDrawable(R.drawable.shape_circle_busy);
                busyDot.setBounds(0, 0, busyDot.getMinimumWidth(), busyDot.getMinimumHeight());
                holder.statusView.setCompoundDrawables(busyDot, null, null, null);
                break;
            case STATUS_OFFLINE:
            default:
                holder.statusView.setText(R.string.status_offline);
                holder.statusView.setVisibility(View.GONE);
                break;
        }

        // String.valueOf turns a missing country into the text "null" rather than throwing.
        holder.countryView.setText(String.valueOf(item.getCountry()));
        // Joins nickname and age with " , ", e.g. nickname "Mia" and age 23 give "Mia , 23".
        holder.nameView.setText(item.getNickName() + " , " + item.getAge());

        // The listener field is read when the tap happens, not when the row is bound, so a
        // listener set after binding still gets clicks.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(String.valueOf(item.getUserId()));
                }
            }
        });
    }

    public static class BabyViewHolder extends RecyclerView.ViewHolder {

        public TextView ageView, nameView, countryView, statusView;
        public ImageView avatarView;

        public BabyViewHolder(
                @NonNull View itemView) {
            super(itemView);

            // ageView is looked up but never written during binding; age appears inside the name
            // line instead.
            ageView = itemView.findViewById(R.id.tv_age);
            nameView = itemView.findViewById(R.id.tv_name);
            countryView = itemView.findViewById(R.id.tv_country);
            statusView = itemView.findViewById(R.id.tv_status);
            avatarView = itemView.findViewById(R.id.iv_back);
        }
    }

    /**
     * Receives the tapped row's user id already turned into a String.
     */
    public interface OnItemClickListener {
        void onItemClick(String id);
    }
}
