/*
 * Generic RecyclerView adapter base that holds a list of items and an inflater built from the
 * given context. It offers helpers to replace, append to or prepend to that list; subclasses
 * supply the view holders and the binding.
 */
package com.prilavio.acr.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;

/**
 * RecyclerView twin of MyBaseAdapter. The list is held by reference, so these methods change the
 * caller's list. None of them notify observers, so callers must call notifyDataSetChanged or one
 * of the item notifications.
 */
public abstract class BaseRecyleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<T> list;
    public LayoutInflater inflater;

    public BaseRecyleAdapter(Context context, ArrayList<T> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * With null data nothing happens, and the list is not cleared even when clear is true.
     */
    public void addDataList(ArrayList<T> data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            // The whole batch is appended only when at least one of its items is missing. If every
            // item is already present, nothing is added. A partly new batch is added in full, so
            // the items already present appear twice.
            if (!list.containsAll(data))
                this.list.addAll(data);
        }
    }

    public void addDataTop(T data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            this.list.add(0, data);
        }
    }

    public ArrayList<T> getAdapterData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list != null ? list.size() : 0;
    }
}
