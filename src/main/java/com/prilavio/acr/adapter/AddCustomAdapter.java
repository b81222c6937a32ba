/*
 * Binds contact-like records (name, phone) into a RecyclerView list where each row can be tapped
 * to toggle its selection. The adapter keeps a selectList of the chosen records, and each record's
 * own select flag drives how its row is drawn. After every tap it calls back into the hosting
 * CustomAddActivity so the activity can refresh its count. Rows are inflated once per holder and
 * rebound on each scroll, so selection state must come from the record rather than from the view.
 */
package com.prilavio.acr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.CustomAddActivity;
import com.prilavio.acr.model.CustomRecord;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.utis.AsyncLoadPhotoByNumber;
import com.prilavio.acr.utis.TypeUtils;

import java.util.ArrayList;

public class AddCustomAdapter extends BaseRecyleAdapter<CustomRecord> {
    /**
     * Callback target for selection changes, obtained by casting the constructor's context, so the
     * adapter must be created with a CustomAddActivity or construction fails.
     */
    private CustomAddActivity customAddActivity;

    public ArrayList<CustomRecord> getSelectList() {
        return selectList;
    }

    /**
     * Records currently selected, kept in tap order; the same objects live in list, so remove
     * works on the instance that was added.
     */
    private ArrayList<CustomRecord> selectList = new ArrayList<>();
    private Context mContext;

    public AddCustomAdapter(Context context, ArrayList<CustomRecord> list) {
        super(context, list);
        mContext = context;
        customAddActivity = (CustomAddActivity) context;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder always comes from onCreateViewHolder, so this cast matches; the null check
        // only guards the bind.
        CustonHolder custonHolder = (CustonHolder) holder;
        if (custonHolder != null) {
            final CustomRecord record = list.get(position);
            String name = record.getName();
            // An empty or null name hides the name view entirely instead of showing a blank line.
            if (name != null && !name.equals("")) {

                custonHolder.mCustonItemName.setText(name);
                custonHolder.mCustonItemName.setVisibility(View.VISIBLE);
            } else {
                custonHolder.mCustonItemName.setVisibility(View.GONE);
            }
            custonHolder.mCustonItemTime.setText(record.getPhone());
            // Resets the avatar first so a recycled row never shows the previous record's photo
            // while the new one loads.
            custonHolder.mCustonItemIcon.setImageResource(R.drawable.default_avatar);
            custonHolder.mCustonItemFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the record flag, swaps the normal and selected icons and the
                    // background, and keeps selectList in step, e.g. tapping an unselected row
                    // adds it and shows the select icon.
                    if (record.isSelect()) {
                        record.setSelect(false);
                        custonHolder.mCustonItemIcon.setVisibility(View.VISIBLE);
                        custonHolder.custon_item_icon_select.setVisibility(View.GONE);
                        custonHolder.mCustonItemFl.setBackgroundResource(R.color.colorPrimary);
                        selectList.remove(record);
                    } else {
                        record.setSelect(true);
                        custonHolder.mCustonItemIcon.setVisibility(View.GONE);
                        custonHolder.custon_item_icon_select.setVisibility(View.VISIBLE);
                        custonHolder.mCustonItemFl.setBackgroundResource(R.color.colorselect);
                        selectList.add(record);
                    }
                    // Called after both branches so the activity sees the updated selectList.
                    customAddActivity.selectCount();
                }
            });
            custonHolder.mCustonItemIcon.setTag(record.getPhone());

            // Re-applies the stored selection on every bind, because a recycled holder may still
            // show another record's state; the photo is loaded only for unselected rows, since
            // selected rows hide the icon.
            if (record.isSelect()) {
                record.setSelect(true);
                custonHolder.mCustonItemIcon.setVisibility(View.GONE);
                custonHolder.custon_item_icon_select.setVisibility(View.VISIBLE);
                custonHolder.mCustonItemFl.setBackgroundResource(R.color.colorselect);
            } else {
                record.setSelect(false);
                custonHolder.mCustonItemIcon.setVisibility(View.VISIBLE);
                custonHolder.custon_item_icon_select.setVisibility(View.GONE);
                new AsyncLoadPhotoByNumber(mContext, custonHolder.mCustonItemIcon, record.getPhone()).execute();
                custonHolder.mCustonItemFl.setBackgroundResource(R.color.colorPrimary);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CustonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custon, parent, false));
    }

    private class CustonHolder extends RecyclerView.ViewHolder {
        private FrameLayout mCustonItemFl;
        private LinearLayout mCustonItemLl;
        private RoundImageView mCustonItemIcon;
        private TextView mCustonItemName;
        private TextView mCustonItemTime;
        private RoundImageView custon_item_icon_select;

        public CustonHolder(View itemView) {
            super(itemView);
            Typeface regular = TypeUtils.getRegular();
            mCustonItemFl = (FrameLayout) itemView.findViewById(R.id.custon_item_fl);
            mCustonItemLl = (LinearLayout) itemView.findViewById(R.id.custon_item_ll);
            mCustonItemIcon = (RoundImageView) itemView.findViewById(R.id.custon_item_icon);
            custon_item_icon_select = (RoundImageView) itemView.findViewById(R.id.custon_item_icon_select);
            mCustonItemName = (TextView) itemView.findViewById(R.id.custon_item_name);
            mCustonItemTime = (TextView) itemView.findViewById(R.id.custon_item_time);
            mCustonItemName.setTypeface(regular);
            mCustonItemTime.setTypeface(regular);
        }
    }

}
