/*
 * Reports zero items, so a RecyclerView given this adapter shows nothing. Its holder and bind
 * methods do no work.
 */
package app.chat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class EmptyAdapter extends
        RecyclerView.Adapter<EmptyAdapter.EmptyViewHolder> {
        public Context context;

        @Override
        public int getItemCount() {
            return 0;
        }

        @Override
        public
        @NonNull
        EmptyViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            // RecyclerView only asks for holders when there are items, and the count is always
            // zero, so normal layout never reaches this return.
            return null;
        }

        @Override
        public void onBindViewHolder(
                @NonNull EmptyViewHolder holder, int position) {

        }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(
                @NonNull View itemView) {
            super(itemView);
        }
    }
}
