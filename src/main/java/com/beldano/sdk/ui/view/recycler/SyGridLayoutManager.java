/*
 * Measures a grid whose RecyclerView is sized wrap_content by measuring every adapter item up
 * front and summing the results into lines of spanCount items. onMeasure calls measureScrapChild
 * for each position, which fills the shared measuredSize array with that item's size plus margins
 * and decoration insets. onMeasure then folds each item into a per-line total and each closed line
 * into a grid total, and fits that total to the parent's measure spec. Scrolling is reported as
 * off in both directions.
 */
package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 修复GridLayoutManager不能适配wrap_content宽高的问题
 */
public class SyGridLayoutManager extends GridLayoutManager {

    private final int[] mMeasuredDimension = new int[2];
    /**
     * Two-slot buffer reused for every item: [0] is width and [1] is height, and each
     * measureScrapChild call overwrites both.
     */
    private int[] measuredSize = new int[2];


    public SyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public SyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Off, so that RecyclerView takes the adapter's item count before it calls onMeasure; with it
     * on, onMeasure runs before and asks the recycler for positions it does not know yet.
     */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        // With false here, RecyclerView never scrolls this grid, so content larger than the view
        // cannot be reached by scrolling.
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int thisWidthMode = View.MeasureSpec.getMode(widthSpec);
        int thisHeightMode = View.MeasureSpec.getMode(heightSpec);

        int thisWidthSize = View.MeasureSpec.getSize(widthSpec);
        int thisHeightSize = View.MeasureSpec.getSize(heightSpec);

        int childrenWidth = 0;
        int childrenHeight = 0;

        // Every item is measured on each pass, so the cost grows with the adapter size. With zero
        // items the loop is skipped and both totals stay 0.
        int count = getItemCount();

        int thisSpan = getSpanCount();

        int remainWidth = 0;
        int maxRemainHeight = 0;
        for (int i = 0; i < count; i++) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    measuredSize);

            // Position within its line: 0 starts a new row (vertical) or column (horizontal), and
            // spanCount-1 ends it. Each item counts as one span; no SpanSizeLookup is consulted.
            int remainder = i % thisSpan;

            if (remainder == 0) {
                remainWidth = measuredSize[0];
                maxRemainHeight = measuredSize[1];
            } else {
                // In a vertical grid a line is a row, so widths add up across it and its height is
                // that of the tallest item.
                if (getOrientation() == VERTICAL) {
                    remainWidth += measuredSize[0];
                    maxRemainHeight = Math.max(maxRemainHeight, measuredSize[1]);
                } else {
                    // In a horizontal grid a line is a column, so its width is that of the widest
                    // item and heights add up.
                    remainWidth = Math.max(remainWidth, measuredSize[0]);
                    maxRemainHeight += measuredSize[1];
                }
            }

            // A line is closed when it fills all spans or at the last item, so a short final line
            // still counts. Example: vertical, 3 spans, 4 items of 100x50. The first row gives 300
            // by 50, item 3 alone closes a row of 100 by 50, and the totals are 300 wide and 100
            // high.
            if (remainder == thisSpan - 1 || i == getItemCount() - 1) {

                if (getOrientation() == VERTICAL) {
                    childrenWidth = Math.max(childrenWidth, remainWidth);
                    childrenHeight += maxRemainHeight;
                } else {
                    childrenWidth += remainWidth;
                    childrenHeight = Math.max(childrenHeight, maxRemainHeight);
                }

            }
        }

        /*
         * make sure we don't pass the UNSPECIFIED mode to `setMeasuredDimension` in the following switch.
         */

        int widthSize, heightSize;
        // EXACTLY keeps the parent's size, AT_MOST clamps the content size to it, and UNSPECIFIED
        // uses the content size as it is. Example: AT_MOST 250 with a content width of 300 gives
        // 250.
        switch (thisWidthMode) {
            case View.MeasureSpec.EXACTLY:
                widthSize = thisWidthSize;
                break;
            case View.MeasureSpec.AT_MOST:
                widthSize = Math.min(thisWidthSize, childrenWidth);
                break;
            case View.MeasureSpec.UNSPECIFIED:
            default:
                widthSize = childrenWidth;
        }
        switch (thisHeightMode) {
            case View.MeasureSpec.EXACTLY:
                heightSize = thisHeightSize;
                break;
            case View.MeasureSpec.AT_MOST:
                heightSize = Math.min(thisHeightSize, childrenHeight);
                break;
            case View.MeasureSpec.UNSPECIFIED:
            default:
                heightSize = childrenHeight;
        }
        // The sizes passed here add no padding of the RecyclerView itself to the summed item
        // sizes.
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Gets the view for a position from the recycler and measures it against the given specs less
     * this view's padding. It writes the width and height, including margins and item decoration
     * insets, into measuredDimension, then gives the view back to the recycler.
     */
    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {

        View view = recycler.getViewForPosition(position);

        if (view != null) {

            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // An exact layout_width gives an EXACTLY child spec, while wrap_content gives AT_MOST
            // or UNSPECIFIED, depending on widthSpec.
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight(), p.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                    getPaddingTop() + getPaddingBottom(), p.height);
            view.measure(childWidthSpec, childHeightSpec);

            // Get the measured width and height of the child.
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            Rect rect = new Rect();
            // Offsets from any ItemDecoration count toward the item's size, so decoration spacing
            // is part of the grid totals.
            calculateItemDecorationsForChild(view, rect);

            measuredDimension[0] += rect.left;
            measuredDimension[0] += rect.right;

            measuredDimension[1] += rect.top;
            measuredDimension[1] += rect.bottom;

            // The view goes back to the recycler's pool, where the following layout pass can reuse
            // it.
            recycler.recycleView(view);
        }
    }

}
