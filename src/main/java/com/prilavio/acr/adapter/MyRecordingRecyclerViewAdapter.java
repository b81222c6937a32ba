/*
 * Binds call recording entries to rows of the item_record layout and runs a multi-select mode
 * whose state lives on the hosting MainActivity. Each bind fills in the name, date, duration,
 * upload icon and remark, and marks the entry read both in memory and through RecordCallDb. Each
 * bind also installs fresh click, long-click and touch listeners, because a holder is reused for
 * other positions. A long press turns on activity.isLongSelect and registers this adapter with the
 * activity. While that mode is on, taps toggle each entry's select flag and keep
 * activity.selectedRecordCalls and recordCalls in step; otherwise a tap opens the detail dialog.
 */
package com.prilavio.acr.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.fragment.RecordingFragment;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.model.DefaultAvatar;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.utis.AsyncLoadPhotoByNumber;
import com.prilavio.acr.utis.DialogUitl;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;

import java.util.ArrayList;

public class MyRecordingRecyclerViewAdapter extends BaseRecyleAdapter<RecordCall> {

    private final Context context;
    private MainActivity activity;
    /**
     * Shared by every row: one Drawable instance is attached to many TextViews, so its bounds are
     * set again before each use.
     */
    private final Drawable inImage;
    private final Drawable outImage;
    private Drawable uploadSuccessIcon;
    /**
     * Sort type passed to activity.showLongSelectLayout when a long press starts selection mode.
     */
    private RecordingFragment.SORT_TYPE type;

    public MyRecordingRecyclerViewAdapter(Context context, ArrayList<RecordCall> data, RecordingFragment.SORT_TYPE type) {
        super(context, data);
        this.context = context;
        this.type = type;
        // The context must be a MainActivity, or this cast throws ClassCastException; the
        // listeners below read and write that activity's selection fields.
        activity = (MainActivity) context;
        inImage = context.getResources().getDrawable(R.drawable.call_in);
        outImage = context.getResources().getDrawable(R.drawable.call_out);
        uploadSuccessIcon = ContextCompat.getDrawable(activity,R.drawable.list_uploaded);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (viewHolder != null) {
            RecordCall recordCall = list.get(position);
            // An entry counts as read once it has been bound for display; the database copy is
            // updated at the end of this method.
            if (!recordCall.getIsread()) {
                recordCall.setIsread(true);
            }
            if (LogE.isLog) {
                LogE.e("testpush", "pos:" + position + "-->Isupload:" + recordCall.getIsupload());
            }
            viewHolder.mRecordItemName.setText(recordCall.getShowName());
            // A null or empty show name is replaced by a fixed placeholder, overwriting the text
            // set just above.
            if (TextUtils.isEmpty(recordCall.getShowName())) {
                viewHolder.mRecordItemName.setText("Unknow");
            }
            // Phone status picks the left drawable on the date: 0 shows none, 110 shows call_in,
            // and any other value shows call_out. setCompoundDrawables draws with the drawable's
            // current bounds, so the bounds are first set to its minimum size.
            if (recordCall.getPhonestatus() == 0) {
                inImage.setBounds(0, 0, inImage.getMinimumWidth(), inImage.getMinimumHeight());
                viewHolder.mRecordItemDate.setCompoundDrawables(null, null, null, null);
            }else if(recordCall.getPhonestatus() == 110){
                inImage.setBounds(0, 0, inImage.getMinimumWidth(), inImage.getMinimumHeight());
                viewHolder.mRecordItemDate.setCompoundDrawables(inImage, null, null, null);
            }else{
                outImage.setBounds(0, 0, outImage.getMinimumWidth(), outImage.getMinimumHeight());
                viewHolder.mRecordItemDate.setCompoundDrawables(outImage, null, null, null);
            }

            viewHolder.mRecordItemDate.setText(recordCall.getRecorddate());
            viewHolder.mRecordItemTime.setText(recordCall.getTimespanstring());


            // Only isupload 1 shows the uploaded icon to the right of the duration. Any other
            // value clears the icon, so a reused row does not keep it from a previous entry.
            if(recordCall.getIsupload() == 1) {//uploaded
                viewHolder.mRecordItemTime.setCompoundDrawablesWithIntrinsicBounds(null, null, uploadSuccessIcon, null);
                viewHolder.mRecordItemTime.setCompoundDrawablePadding(4);
            }else{
                viewHolder.mRecordItemTime.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }


            // A remark that is null or empty hides the notes view entirely instead of leaving a
            // blank line.
            if(recordCall.getRemark() == null || "".equals(recordCall.getRemark())) {
                viewHolder.record_item_notes.setVisibility(View.GONE);
            }else{
                viewHolder.record_item_notes.setText(recordCall.getRemark());
                viewHolder.record_item_notes.setVisibility(View.VISIBLE);
            }


            // Listeners are attached again on every bind so they capture this position's
            // recordCall and viewHolder, not those of an earlier entry shown in the same row.
            viewHolder.mRecordItemFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In selection mode a tap toggles the entry. The avatar swaps with the select
                    // drawable, the background swaps between colorPrimary and colorselect, and the
                    // entry is added to or removed from activity.selectedRecordCalls. The activity
                    // then receives the current data and recounts.
                    if (activity.isLongSelect) {
                        if (recordCall.isSelect()) {
                            //如果选中状态 取消掉
                            recordCall.setSelect(false);
                            viewHolder.mRecordItemIcon.setImageDrawable(DefaultAvatar.getDefaultDrawable(recordCall.getNumber(), context));
                            viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorPrimary);
                            activity.selectedRecordCalls.remove(recordCall);

                        } else {
                            recordCall.setSelect(true);
                            viewHolder.mRecordItemIcon.setImageResource(R.drawable.select);
                            viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorselect);
                            activity.selectedRecordCalls.add(recordCall);
                        }
                        activity.recordCalls = getAdapterData();
                        activity.selectCount();
                    } else {
                        // Outside selection mode a tap opens the entry's detail dialog; any
                        // exception from it is printed and swallowed, so the tap cannot crash the
                        // list.
                        try {
                            DialogUitl.showDetailDialog(context, recordCall);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            viewHolder.mRecordItemFl.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Only the first long press enters selection mode. It selects this entry,
                    // points activity.adapter at this adapter, and shows the selection layout for
                    // the current sort type. Later long presses do nothing but still return true,
                    // which consumes them so no click follows.
                    if (!activity.isLongSelect) {
                        recordCall.setSelect(true);
                        viewHolder.mRecordItemIcon.setImageResource(R.drawable.select);
                        viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorselect);
                        activity.isLongSelect = true;
                        activity.adapter = MyRecordingRecyclerViewAdapter.this;
                        activity.recordCalls = getAdapterData();
                        activity.selectedRecordCalls.add(recordCall);
                        activity.selectCount();
                        if (LogE.isLog) {
                            LogE.e("wbb", "改为选中状态");
                        }
                        activity.showLongSelectLayout(type);
                        activity.recordCalls = getAdapterData();
                    }
                    return true;
                }
            });

            // When the finger lifts while selection mode is on, the activity hides its tab layout.
            // Returning false leaves the event unconsumed, so click and long-click handling still
            // run.
            viewHolder.mRecordItemFl.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (LogE.isLog) {
                            LogE.e("wbb", "触摸后抬起");
                        }
                        //如果原本是选中状态
                        if (activity.isLongSelect) {
                            if (LogE.isLog) {
                                LogE.e("wbb", "如果这个是选中状态");
                            }
                            activity.hideTabLayout();
                        }
                    }
                    return false;
                }
            });

            // The tag ties the icon view to this entry's number for the current bind.
            viewHolder.mRecordItemIcon.setTag(recordCall.getNumber());
            // Redraws the row from the model's select flag, since a recycled row may still show
            // another entry's state. Only unselected rows get the default avatar, followed by an
            // asynchronous photo lookup by number.
            if (recordCall.isSelect()) {
                recordCall.setSelect(true);
                viewHolder.mRecordItemIcon.setImageResource(R.drawable.select);
                viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorselect);
            } else {
                recordCall.setSelect(false);
                viewHolder.mRecordItemIcon.setImageDrawable(DefaultAvatar.getDefaultDrawable(recordCall.getNumber(), context));
                viewHolder.mRecordItemLl.setBackgroundResource(R.color.colorPrimary);

                new AsyncLoadPhotoByNumber(context, viewHolder.mRecordItemIcon, recordCall.getNumber()).execute();
            }
            // Writes the read flag by id on every bind, including for entries that were already
            // read.
            RecordCallDb.get().updateRecordData(list.get(position).getId(), true);

        }
    }

    /**
     * Every row uses item_record whatever the viewType; the holder looks up its views once.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the row's views and applies the shared regular typeface to its four text views when
     * created.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView mRecordItemIcon;
        private TextView mRecordItemName;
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
            mRecordItemDate = (TextView) v.findViewById(R.id.record_item_date);
            record_item_notes = (TextView) v.findViewById(R.id.record_item_notes);
            mRecordItemLl = (LinearLayout) v.findViewById(R.id.record_item_ll);
            mRecordItemName.setTypeface(regular);
            mRecordItemTime.setTypeface(regular);
            record_item_notes.setTypeface(regular);
            mRecordItemDate.setTypeface(regular);


        }
    }


}
