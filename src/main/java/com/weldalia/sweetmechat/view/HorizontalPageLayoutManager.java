/*
 * Lays out RecyclerView items in pages of rowsPerPage × columnsPerPage cells, filled row by row,
 * with the pages side by side for horizontal scrolling. onLayoutChildren measures every item once
 * and stores its rectangle in itemRects, in coordinates where page i starts i available widths to
 * the right. scrollHorizontallyBy keeps scrollOffset within 0 to maxScrollOffset, and
 * layoutVisibleItems then attaches only the items whose stored rectangle meets the window shifted
 * by scrollOffset. The PageDecorationJudge methods tell decorations which positions end a row, lie
 * in a page's last row, or end a page.
 */
package com.weldalia.sweetmechat.view;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.payment.dialog.PageDecorationJudge;

/**
 * 功能说明: 横向按页滑动的 LayoutManager
 * 初始化的时候传递每一页的行数和列数,这个 LayoutManager 就会把所有的条目 绘制成满足要求的样式
 */

public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager implements PageDecorationJudge {

    // 每页多少行
    public int rowsPerPage = 0;
    // 每页多少列
    public int columnsPerPage = 0;
    // 整个控件有多少页
    public int pageCount = 0;
    // 每一列的宽度
    public int columnWidth = 0;
    // 每一行的高度
    public int rowHeight = 0;
    public int leftEdge = 0;
    // 最大的偏移量
    public int maxScrollOffset = 0;
    // onDetachedFromWindow 时清零
    public int savedScrollOffset = 0;
    // 每一页有多少个item
    public int itemsPerPage = 0;

    // 测量条目时已被其他列和其他行占用的宽度和高度
    public int usedWidth = 0;
    public int usedHeight = 0;

    // 用来记录每个条目的占位矩形
    public SparseArray<Rect> itemRects = new SparseArray<>();


    public HorizontalPageLayoutManager(int rowsPerPage, int columnsPerPage) {
        this.rowsPerPage = rowsPerPage;
        this.columnsPerPage = columnsPerPage;
        this.itemsPerPage = this.rowsPerPage * this.columnsPerPage;
    }

    @Override
    public boolean hasBottomDivider(int position) {
        // True at the last column of each row: with 4 columns, positions 3, 7, 11 and so on.
        return (position >= 0 && position < getItemCount() && (position + 1) % columnsPerPage == 0);
    }

    @Override
    public boolean hasRightDivider(int position) {
        if (position <0 || position >= getItemCount()){
            return false;
        }
        // value is the 1-based slot within the page; with 2 rows of 4 the result is true for slots
        // 5 to 8, that is positions 4 to 7, 12 to 15 and so on.
        int value = position % itemsPerPage +1;
        return (value > (rowsPerPage -1 )*columnsPerPage && value <= itemsPerPage );
    }

    // 是否是每页的最后一个条目
    @Override
    public boolean skipDecoration(int position) {
        // With 8 items per page this is true for positions 7, 15, 23 and so on.
        return (position + 1) % itemsPerPage == 0;
    }

    /**
     * 是否可以横向滑动,返回true代表可以
     */
    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    private int getAvailableHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }


    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Resetting the offsets makes the next layout after reattaching start again at the first
        // page.
        scrollOffset = 0;
        savedScrollOffset = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // 如果当前数据为空,不做任何布局操作
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (state.isPreLayout()) {
            return;
        }

        // Integer division leaves any remainder pixels unused: 1080 px over 4 columns gives 270 px
        // each.
        columnWidth = getAvailableWidth() / columnsPerPage;
        rowHeight = getAvailableHeight() / rowsPerPage;

        // measureChildWithMargins treats these as already used, so each child is offered one cell:
        // 1080 − 270 × 3 = 270 px wide.
        usedWidth = columnWidth * (columnsPerPage - 1);
        usedHeight = rowHeight * (rowsPerPage - 1);

        // Rounds up: 10 items at 8 per page give 1 + 1 = 2 pages.
        int pageCount = this.pageCount = getItemCount() / itemsPerPage + (getItemCount() % itemsPerPage == 0 ? 0 : 1);

        maxScrollOffset = (pageCount - 1) * getWidth();

        // 先分离并回收当前所有条目
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        // 这个循环计算每个条目的位置,遇到最后一个条目之后就停止
        boolean reachedEnd = false;
        for (int i = 0; i < pageCount && !reachedEnd; i++) {
            for (int r = 0; r < this.rowsPerPage && !reachedEnd; r++) {
                for (int c = 0; c < this.columnsPerPage; c++) {

                    // Cells fill row by row within a page: with 2 rows of 4, page 1, row 1, column
                    // 2 is 8 + 2 + 4 = 14.
                    int index = i * itemsPerPage + c + r * columnsPerPage;
                    // The break leaves only the column loop; the flag stops the row and page loops
                    // as well.
                    if (index == itemCount) {
                        reachedEnd = true;
                        break;
                    }
                    // Views are fetched here only to be measured; a rectangle takes the child's
                    // decorated size, not the cell size.
                    View view = recycler.getViewForPosition(index);
                    addView(view);
                    measureChildWithMargins(view, usedWidth, usedHeight);

                    int width = getDecoratedMeasuredWidth(view);
                    int height = getDecoratedMeasuredHeight(view);


                    Rect rect = itemRects.get(index);
                    // 如果为空,就新建
                    // 这一步很重要,是避免重复创建
                    if (rect == null) {
                        rect = new Rect();
                    }

                    // With an available width of 1080 and 270 px columns, page 1, column 2 starts
                    // at x = 1080 + 540 = 1620; y counts rows only, without the top padding.
                    int x = i * getAvailableWidth() + c * columnWidth;
                    int y = r * rowHeight;


                    rect.set(x, y, x + width, y + height);
                    itemRects.put(index, rect);
                }
            }
            // 每算完一页就回收一次
            removeAndRecycleAllViews(recycler);
        }

        layoutVisibleItems(recycler, state);

    }


    // 当前已经滑动的距离
    public int scrollOffset = 0;

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int realOffset = dx;
        // Example: scrollOffset 900, maxScrollOffset 1080 and dx 300 clamp to 180; returning less
        // than dx tells RecyclerView the edge was reached.
        if (scrollOffset + realOffset > maxScrollOffset) {
            realOffset = maxScrollOffset - scrollOffset;
        } else if (scrollOffset + realOffset < 0) {
            realOffset = 0 - scrollOffset;
        }
        scrollOffset += realOffset;
        offsetChildrenHorizontal(-realOffset);
        layoutVisibleItems(recycler, state);
        return realOffset;
    }

    /**
     * 把当前需要显示的条目摆放到正确的位置
     * 这个方法在滑动的时候会多次调用,非常频繁
     */
    private void layoutVisibleItems(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }
        // Visible window in page-strip coordinates: with scrollOffset 1080 and no padding it
        // covers x 1080 to 2160, the second page.
        Rect viewRect = new Rect();
        viewRect.set(
                getPaddingLeft() + scrollOffset,
                getPaddingTop(),
                getWidth() - getPaddingLeft() - getPaddingRight() + scrollOffset,
                getHeight() - getPaddingTop() - getPaddingBottom()
        );

        Rect childRect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);
            childRect.right = getDecoratedRight(child);
            childRect.bottom = getDecoratedBottom(child);
            if (!Rect.intersects(viewRect, childRect)) {
                removeAndRecycleView(child, recycler);
            }
        }


        // Every position must already have a rectangle in itemRects from onLayoutChildren; this
        // check runs over all items on each scroll step.
        for (int i = 0; i < getItemCount(); i++) {
            if (Rect.intersects(viewRect, itemRects.get(i))) {
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);
                measureChildWithMargins(scrap, usedWidth, usedHeight);
                Rect rect = itemRects.get(i);
                // Subtracting scrollOffset turns strip coordinates into screen ones: a rectangle
                // at left 1620 with scrollOffset 1080 lands at 540.
                layoutDecorated(scrap,
                        rect.left - scrollOffset,
                        rect.top,
                        rect.right - scrollOffset,
                        rect.bottom);
            }
        }

    }

}
