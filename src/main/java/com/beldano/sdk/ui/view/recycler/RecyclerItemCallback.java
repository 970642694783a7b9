package com.beldano.sdk.ui.view.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * 列表条目点击回调. Override onItemClick; the base does nothing, so calling super is optional.
 *
 * @param <T>  item type
 * @param <VH> view holder type
 */
public abstract class RecyclerItemCallback<T, VH extends RecyclerView.ViewHolder> {

    /**
     * @param tag which part was tapped, as the adapter defines it (0 for the item itself)
     */
    public void onItemClick(int pos, T model, int tag, VH holder) {
    }
}
