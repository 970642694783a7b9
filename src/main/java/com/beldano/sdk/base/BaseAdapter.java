package com.beldano.sdk.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldano.sdk.ui.view.recycler.RecyclerItemCallback;
import com.beldano.sdk.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类. A subclass names its item layout and wraps an inflated item in its
 * ViewHolder; it binds items from {@link #data} and reports taps to {@link #recItemClick}.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context context;
    public List<T> data;
    public RecyclerItemCallback<T, VH> recItemClick;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    /** Item layout resource name, looked up through ResourceUtil. */
    public abstract String getLayoutName();

    public abstract VH newViewHolder(View view);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, getLayoutName()), parent, false);
        return newViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /** Appends the items and refreshes. */
    public void addData(List<T> dataList) {
        if (data == null) {
            data = new ArrayList<>();
        }
        data.addAll(dataList);
        notifyDataSetChanged();
    }

    /** Replaces the items with the given list itself and refreshes. */
    public void setData(List<T> dataList) {
        data = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataSource() {
        return data;
    }

    public void setRecItemClick(RecyclerItemCallback<T, VH> recItemClick) {
        this.recItemClick = recItemClick;
    }
}
