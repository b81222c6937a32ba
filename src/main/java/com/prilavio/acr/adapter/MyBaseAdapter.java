/*
 * Base for ListView adapters that keep their rows in a shared ArrayList and hand view creation to
 * MygetView in subclasses. The constructor stores the caller's list itself, so changes made
 * through these helpers are seen by the caller and the reverse. None of the mutators call
 * notifyDataSetChanged, so the caller must do that after changing the data.
 */
package com.prilavio.acr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    public ArrayList<T> list;
    public LayoutInflater inflater;

    public MyBaseAdapter(Context context, ArrayList<T> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    protected abstract View MygetView(int position, View convertview, ViewGroup parent);

    /**
     * Adds nothing when every item of data is already present, including when data is empty;
     * otherwise adds all of it, so list [a,b] with data [b,c] becomes [a,b,b,c].
     */
    public void addDataList(ArrayList<T> data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            if (!list.containsAll(data))
                this.list.addAll(data);
        }
    }

    public void addDataListTop(ArrayList<T> data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            this.list.addAll(0, data);
        }
    }

    public void addDataTop(T data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            this.list.add(0, data);
        }
    }

    /**
     * Inserts at index when it lies inside the list, else appends, e.g. size 3 with index 5 adds
     * at the end; a negative index passes the size check and makes add throw.
     */
    public void appendData(T data, int index, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            if (list.size() > index)
                list.add(index, data);
            else list.add(data);
        }
    }

    public void appendData(T data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            this.list.add(data);
        }
    }

    public void appendDataTop(T data, boolean clear) {
        if (data != null) {
            if (clear)
                list.clear();
            this.list.add(0, data);
        }
    }

    public void clearAll() {
        if (list != null)
            this.list.clear();
    }

    public ArrayList<T> getAdapterData() {
        return list;
    }

    @Override
    public int getCount() {
        // Treats a null list as empty, though getItem still needs a non-null list.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        return MygetView(position, convertview, parent);
    }


}
