/*
 * Lists audio sources as rows of recordproblem_item and lets the user switch the active one with a
 * tap. Each AudioSourceInfo's selected flag decides whether its row's radio button is shown and
 * checked. Tapping an unselected row updates the configuration database on a background thread.
 * Only if that update reports success is the source stored in AppPreferences and the selected
 * flags moved to the tapped entry. The list is then redrawn and a toast shown on the UI thread.
 */
package com.prilavio.acr.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prilavio.acr.R;
import com.prilavio.acr.database.RecorderConfigurationDb;
import com.prilavio.acr.model.AudioSourceInfo;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

import java.util.ArrayList;

public class ProblemRecordAdapter extends BaseRecyleAdapter<com.prilavio.acr.model.AudioSourceInfo> {
    private Context mContext;
    private Typeface typeface;
    /**
     * The context must be an Activity, since results are posted back through runOnUiThread.
     */
    private Activity activity;
	private int px;

    public ProblemRecordAdapter(Context context, ArrayList<com.prilavio.acr.model.AudioSourceInfo> objects) {
        super(context, objects);
        mContext = context;
        typeface = TypeUtils.getRegular();
		px = Utils.dip2px(mContext,8);
        activity = (Activity) context;
    }

    /**
     * Holds the row's click area, name and radio views, and gives the name the regular typeface
     * held by the adapter.
     */
    private class ProblemViewHolder extends RecyclerView.ViewHolder {

        private FrameLayout mRecordproblemItemClick;
        private TextView mRecordproblemItemName;
        private RadioButton mRecordproblemItemRadioNormal;

        public ProblemViewHolder(View v) {
            super(v);
            mRecordproblemItemClick = (FrameLayout) v.findViewById(R.id.recordproblem_item_click);
            mRecordproblemItemName = (TextView) v.findViewById(R.id.recordproblem_item_name);
            mRecordproblemItemRadioNormal = (RadioButton) v.findViewById(R.id.recordproblem_item_radio_normal);
            mRecordproblemItemName.setTypeface(typeface);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ProblemViewHolder problemViewHolder = (ProblemViewHolder) holder;
        if (problemViewHolder != null) {
            final com.prilavio.acr.model.AudioSourceInfo audioSourceInfo = list.get(position);
            problemViewHolder.mRecordproblemItemName.setText(audioSourceInfo.getShowname());
            problemViewHolder.mRecordproblemItemClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing, so no database write
                    // happens.
                    if (!audioSourceInfo.isselected()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The database call runs off the UI thread; a false result leaves
                                // preferences, flags and the display unchanged.
                                boolean isupdate = RecorderConfigurationDb.get().updateDateByName(audioSourceInfo.getShowname());
                                if (isupdate) {
                                    AppPreferences.setAudioSource(audioSourceInfo.getAudiosource());
                                    // Clears every entry first, so that exactly one is selected
                                    // once the tapped entry is set.
                                    for (com.prilavio.acr.model.AudioSourceInfo audioSourceInfo1 : list) {
                                        audioSourceInfo1.setIsselected(false);
                                    }
                                    audioSourceInfo.setIsselected(true);
                                    // View changes must happen on the UI thread, so the redraw and
                                    // the toast are posted back to the activity.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                            Toast.makeText(mContext, mContext.getString(R.string.Switch_successfully), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }
            });

            // Unselected rows both uncheck and hide the radio button (GONE), so only the chosen
            // source shows a mark.
            if (audioSourceInfo.isselected()) {
                problemViewHolder.mRecordproblemItemRadioNormal.setVisibility(View.VISIBLE);
                problemViewHolder.mRecordproblemItemRadioNormal.setChecked(true);
            } else {
                problemViewHolder.mRecordproblemItemRadioNormal.setChecked(false);
                problemViewHolder.mRecordproblemItemRadioNormal.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Inflates with the inflater inherited from BaseRecyleAdapter; viewType is ignored.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProblemViewHolder(
                inflater.inflate(R.layout.recordproblem_item, parent, false));
    }


}
