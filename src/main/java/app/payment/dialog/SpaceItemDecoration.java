/*
 * Adds spacing around the items of a RecyclerView with a LinearLayoutManager: side and vertical
 * gaps on every item, plus an extra gap after the item that sits last in the scroll direction.
 */
package app.payment.dialog;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public int spaceSide;
    public int spaceVertical;

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
            if (!linearLayoutManager.getReverseLayout()) {
                if (recyclerView.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                    rect.bottom = this.spaceVertical;
                }
            } else if (recyclerView.getChildAdapterPosition(view) == 0) {
                rect.bottom = this.spaceVertical;
            }
            rect.top = this.spaceVertical;
            rect.left = this.spaceSide;
            rect.right = this.spaceSide;
        } else {
            if (recyclerView.getChildAdapterPosition(view) == linearLayoutManager.getItemCount() - 1) {
                rect.right = this.spaceSide;
            }
            rect.top = this.spaceVertical;
            rect.left = this.spaceSide;
            rect.bottom = this.spaceVertical;
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
        super.onDraw(canvas, recyclerView, state);
    }

    public SpaceItemDecoration(int spaceSide, int spaceVertical) {
        this.spaceSide = spaceSide;
        this.spaceVertical = spaceVertical;
    }
}
