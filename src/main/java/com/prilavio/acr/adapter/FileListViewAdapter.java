/*
 * Shows a list of File entries by name, reusing row views through a tag-held view holder and
 * drawing a folder image for entries that are not plain files.
 */
package com.prilavio.acr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;

import java.io.File;
import java.util.ArrayList;

public class FileListViewAdapter extends MyBaseAdapter<File> {
    private Context con;
    private Typeface typeFace;

    public FileListViewAdapter(Context context, ArrayList<File> list) {
        super(context, list);
        // The typeface is loaded from assets once per adapter and reused for every row.
        typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    @Override
    protected View MygetView(int position, View convertview, ViewGroup parent) {
        MyViewHolder holder;
        // A fresh row is inflated only when no recycled view is offered; otherwise the holder
        // stored in the tag gives the child views without another lookup.
        if (convertview == null) {
            holder = new MyViewHolder();
            convertview = inflater.inflate(R.layout.file_item, null);
            holder.file_item_ll = (LinearLayout) convertview.findViewById(R.id.file_item_ll);
            holder.file_name = (TextView) convertview.findViewById(R.id.file_name);
            holder.file_icon = (ImageView) convertview.findViewById(R.id.file_icon);
            convertview.setTag(holder);
        } else {
            holder = (MyViewHolder) convertview.getTag();
        }
        holder.file_name.setText(list.get(position).getName());
        holder.file_name.setTypeface(typeFace);
        // Only non-file entries set an image here; for files the icon is left as the layout or the
        // recycled row had it.
        if (!list.get(position).isFile()) {
            holder.file_icon.setImageResource(R.drawable.folder);
        }
        return convertview;
    }

    class MyViewHolder {
        TextView file_name;
        ImageView file_icon;
        LinearLayout file_item_ll;
    }

}
