/*
 * Binds RecordPenCall entries to rows of item_record_pen, with the same long-press multi-select
 * scheme as MyRecordingRecyclerViewAdapter, keeping its state on the hosting RecordPenActivity.
 * Each bind fills in the name, date, duration, formatted file size, remark and upload icon. It
 * also attaches click, long-click and touch listeners again for the entry now in the row. A long
 * press sets activity.isLongSelect and registers this adapter; after that, taps toggle the entry's
 * select flag and keep activity.selectedRecordCalls in step. Here the icon only shows the select
 * mark and is hidden for unselected rows.
 */
package com.prilavio.acr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.RecordPenActivity;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.utis.DialogUitl;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;

import java.util.ArrayList;

public class RecordPenAdapter extends BaseRecyleAdapter<RecordPenCall> {

    private final Context context;
    private RecordPenActivity activity;

    public RecordPenAdapter(Context context, ArrayList<RecordPenCall> data) {
        super(context, data);
        this.context = context;
        // The context must be a RecordPenActivity, or this cast throws; the listeners read and
        // write its selection fields.
        activity = (RecordPenActivity) context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Binding is skipped when the list is null or empty, and a null entry at this position
        // leaves the row showing whatever it held before.
        if (viewHolder != null && list != null && list.size() > 0) {
            final RecordPenCall recordCall = list.get(position);
            if (recordCall == null) return;
            // A null or empty show name falls back to the file name, so every row displays some
            // label.
            if(recordCall.getShowname() == null || "".equals(recordCall.getShowname())){
                viewHolder.mRecordItemName.setText(recordCall.getFilename());
            }else{
                viewHolder.mRecordItemName.setText(recordCall.getShowname());
            }
            viewHolder.mRecordItemDate.setText(recordCall.getRecorddate());
            viewHolder.mRecordItemTime.setText(recordCall.getTimespanstring());
            // formatFileSize turns the byte count into a short localized string with a unit
            // instead of raw bytes.
            viewHolder.mRecordItemFileSize.setText(Formatter.formatFileSize(context,recordCall.getFilesize()));

            // A remark that is null or empty hides the notes view instead of leaving a blank line.
            if(recordCall.getRemark() == null || "".equals(recordCall.getRemark())) {
                viewHolder.record_item_notes.setVisibility(View.GONE);
            }else{
                viewHolder.record_item_notes.setText(recordCall.getRemark());
                viewHolder.record_item_notes.setVisibility(View.VISIBLE);
            }

            // Only isupload 1 gets the list_uploaded icon to the right of the duration. Other
            // values clear the icon, so a reused row does not keep a stale one. The drawable is
            // fetched again on each bind.
            if(recordCall.getIsupload() == 1) {//uploaded
                viewHolder.mRecordItemTime.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(activity,R.drawable.list_uploaded), null);
                viewHolder.mRecordItemTime.setCompoundDrawablePadding(4);
            }else{
                viewHolder.mRecordItemTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            if(LogE.isLog) {LogE.e("wbb","recordCall.getIsupload(): "+recordCall.getIsupload());}
            viewHolder.mRecordItemFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the entry. Selecting shows the icon with the
                    // select drawable, sets the colorselect background and adds the entry to
                    // activity.selectedRecordCalls. Deselecting hides the icon, restores
                    // colorPrimary and removes the entry. The activity then receives the current
                    // list and recounts.
                    if (activity.isLongSelect) {
                        if (recordCall.isSelect()) {
                            //如果选中状态 取消掉
                            recordCall.setSelect(false);
                            viewHolder.mRecordItemIcon.setVisibility(View.GONE);
                            viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorPrimary);
                            activity.selectedRecordCalls.remove(recordCall);

                        } else {
                            recordCall.setSelect(true);
                            viewHolder.mRecordItemIcon.setVisibility(View.VISIBLE);
                            viewHolder.mRecordItemIcon.setImageResource(R.drawable.select);
                            viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorselect);
                            activity.selectedRecordCalls.add(recordCall);
                        }
                        activity.recordCalls = getAdapterData();
                        activity.selectCount();
                    } else {
                        // Outside selection mode a tap opens this entry's detail dialog.
                        DialogUitl.showRecordPenDetailDialog(context, recordCall);
                    }
                }
            });

            viewHolder.mRecordItemFl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only the first long press enters selection mode and hands this adapter to
                    // the activity. Returning true in every case consumes the long press, so no
                    // click fires after it.
                    if (!activity.isLongSelect) {
                        recordCall.setSelect(true);
                        viewHolder.mRecordItemIcon.setVisibility(View.VISIBLE);
                        viewHolder.mRecordItemIcon.setImageResource(R.drawable.select);
                        viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorselect);
                        activity.isLongSelect = true;
                        activity.adapter = RecordPenAdapter.this;
                        activity.recordCalls = getAdapterData();
                        activity.selectedRecordCalls.add(recordCall);
                        activity.selectCount();
                        if (LogE.isLog) {
                            LogE.e("record", "改为选中状态");
                        }
                        activity.showLongSelectLayout();
                        activity.recordCalls = getAdapterData();
                    }
                    return true;
                }
            });

            // When the finger lifts during selection mode the activity hides its tab layout.
            // Returning false lets click and long-click handling still run.
            viewHolder.mRecordItemFl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (LogE.isLog) {
                            LogE.e("record", "触摸后抬起");
                        }
                        //如果原本是选中状态
                        if (activity.isLongSelect) {
                            if (LogE.isLog) {
                                LogE.e("record", "如果这个是选中状态");
                            }
                            activity.hideTabLayout();
                        }
                    }
                    return false;
                }
            });

            // Restores the row from the model's select flag, because the view may be reused from
            // another entry; unselected rows hide the icon.
            if (recordCall.isSelect()) {
                recordCall.setSelect(true);
                viewHolder.mRecordItemIcon.setVisibility(View.VISIBLE);
                viewHolder.mRecordItemIcon.setImageResource(R.drawable.select);
                viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorselect);
            } else {
                recordCall.setSelect(false);
                viewHolder.mRecordItemIcon.setVisibility(View.GONE);
                viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorPrimary);
            }

        }
    }

    /**
     * Every row uses item_record_pen whatever the viewType.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_pen, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's views; its five text views get the regular typeface once, when the holder is
     * created.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView mRecordItemIcon;
        private TextView mRecordItemName;
        private TextView mRecordItemFileSize;
        private TextView mRecordItemDate;
        private TextView mRecordItemTime;
        private FrameLayout mRecordItemFl;
        private LinearLayout mRecordItemLl;
        private TextView record_item_notes;

        public ViewHolder(View v) {
            super(v);
            Typeface regular = TypeUtils.getRegular();
            mRecordItemFl = (FrameLayout) v.findViewById(R.id.record_item_fl);
            mRecordItemIcon = (RoundImageView) v.findViewById(R.id.record_item_icon);
            mRecordItemName = (TextView) v.findViewById(R.id.record_item_name);
            mRecordItemTime = (TextView) v.findViewById(R.id.record_item_time_text);
            mRecordItemFileSize = (TextView) v.findViewById(R.id.record_item_file_size);
            mRecordItemDate = (TextView) v.findViewById(R.id.record_item_date);
            record_item_notes = (TextView) v.findViewById(R.id.record_item_notes);
            mRecordItemLl = (LinearLayout) v.findViewById(R.id.record_item_ll);
            mRecordItemName.setTypeface(regular);
            mRecordItemTime.setTypeface(regular);
            mRecordItemFileSize.setTypeface(regular);
            record_item_notes.setTypeface(regular);
            mRecordItemDate.setTypeface(regular);
        }
    }


}
