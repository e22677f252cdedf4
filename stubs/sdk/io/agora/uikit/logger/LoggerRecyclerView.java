package io.agora.uikit.logger;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Agora sample UI's log list (io.agora.uikit.logger.LoggerRecyclerView), which no registry
 * serves: the chat lines of a call, each an avatar and its text. {@link #logI} adds an own line (at the
 * end side), {@link #logE} a peer's line (at the start side). Rows are built in code.
 */
public class LoggerRecyclerView extends RecyclerView {

    private static final class Line {
        final String text;
        final String avatar;
        final boolean own;

        Line(String text, String avatar, boolean own) {
            this.text = text;
            this.avatar = avatar;
            this.own = own;
        }
    }

    private static final class LineHolder extends ViewHolder {
        final ImageView avatar;
        final TextView text;

        LineHolder(LinearLayout row, ImageView avatar, TextView text) {
            super(row);
            this.avatar = avatar;
            this.text = text;
        }
    }

    private final List<Line> lines = new ArrayList<>();

    private final Adapter<LineHolder> adapter = new Adapter<LineHolder>() {
        @NonNull
        @Override
        public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            int avatarSize = dp(28);
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            row.setPadding(dp(8), dp(4), dp(8), dp(4));
            ImageView avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            TextView text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setShadowLayer(2, 1, 1, Color.BLACK);
            text.setPadding(dp(6), 0, dp(6), 0);
            row.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
            row.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return new LineHolder(row, avatar, text);
        }

        @Override
        public void onBindViewHolder(@NonNull LineHolder holder, int position) {
            Line line = lines.get(position);
            // own lines run from the end side: text, then the avatar at the edge
            holder.itemView.setLayoutDirection(line.own ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
            holder.text.setText(line.text);
            Glide.with(holder.avatar).load(line.avatar).into(holder.avatar);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    };

    public LoggerRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoggerRecyclerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoggerRecyclerView(@NonNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** An own line. */
    public void logI(String text, String avatar) {
        add(new Line(text, avatar, true));
    }

    /** A peer's line. */
    public void logE(String text, String avatar) {
        add(new Line(text, avatar, false));
    }

    public void scrollToLast() {
        if (!lines.isEmpty()) {
            scrollToPosition(lines.size() - 1);
        }
    }

    private void add(Line line) {
        lines.add(line);
        adapter.notifyItemInserted(lines.size() - 1);
        scrollToLast();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
