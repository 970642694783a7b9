package com.beldano.sdk.ui.view.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 修复LinearLayoutManager不能适配wrap_content宽高的问题; the linear twin of SyGridLayoutManager.
 * Every item is measured: along the orientation the sizes add up, across it the largest wins.
 * Scrolling is off, as in the grid.
 */
public class SyLinearLayoutManager extends LinearLayoutManager {

    private final int[] measuredSize = new int[2];

    public SyLinearLayoutManager(Context context) {
        super(context);
    }

    public SyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
        return false;
    }

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int childrenWidth = 0;
        int childrenHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measuredSize);
            if (getOrientation() == VERTICAL) {
                childrenWidth = Math.max(childrenWidth, measuredSize[0]);
                childrenHeight += measuredSize[1];
            } else {
                childrenWidth += measuredSize[0];
                childrenHeight = Math.max(childrenHeight, measuredSize[1]);
            }
        }
        // EXACTLY keeps the parent size, AT_MOST caps the content size, UNSPECIFIED uses it.
        setMeasuredDimension(resolve(widthSpec, childrenWidth), resolve(heightSpec, childrenHeight));
    }

    private static int resolve(int spec, int content) {
        switch (View.MeasureSpec.getMode(spec)) {
            case View.MeasureSpec.EXACTLY:
                return View.MeasureSpec.getSize(spec);
            case View.MeasureSpec.AT_MOST:
                return Math.min(View.MeasureSpec.getSize(spec), content);
            default:
                return content;
        }
    }

    private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
        View view = recycler.getViewForPosition(position);
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
        view.measure(childWidthSpec, childHeightSpec);

        Rect insets = new Rect();
        calculateItemDecorationsForChild(view, insets);
        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin + insets.left + insets.right;
        measuredDimension[1] = view.getMeasuredHeight() + p.topMargin + p.bottomMargin + insets.top + insets.bottom;
        recycler.recycleView(view);
    }
}
