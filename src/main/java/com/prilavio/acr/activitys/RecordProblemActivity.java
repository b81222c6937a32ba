/*
 * Shows a screen with fixed guidance texts above a vertical list of recorder configuration
 * records. onCreate inflates the layout and calls initView. initView attaches an empty adapter and
 * then calls loadDate, which reads every configuration from RecorderConfigurationDb on a worker
 * thread and passes the result to the adapter on the UI thread. The header arrow closes the screen
 * with a fade.
 */
package com.prilavio.acr.activitys;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.ProblemRecordAdapter;
import com.prilavio.acr.database.RecorderConfigurationDb;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;

import java.util.ArrayList;

public class RecordProblemActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mRecordissueHeaderLeft;
    private TextView mRecordissueTvTitle;
    private TextView mRecordissueTvReferralTitle;
    private TextView mRecordissueTvReferralContent1;
    private TextView mRecordissueTvReferralContent2;
    private RecyclerView mRecordissueRv;
    private ProblemRecordAdapter adapter;

    /**
     * The adapter starts with an empty list, so the RecyclerView is attached before any data
     * arrives. loadDate is called last so the adapter exists when the results come back.
     */
    private void initView() {

        mRecordissueHeaderLeft = (ImageView) findViewById(R.id.recordissue_header_left);
        if (Utils.isArabic(getApplicationContext())) {
            mRecordissueHeaderLeft.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        mRecordissueTvTitle = (TextView) findViewById(R.id.recordissue_tv_title);
        mRecordissueTvReferralTitle = (TextView) findViewById(R.id.recordissue_tv_referral_title);
        mRecordissueTvReferralContent1 = (TextView) findViewById(R.id.recordissue_tv_referral_content1);
        mRecordissueTvReferralContent2 = (TextView) findViewById(R.id.recordissue_tv_referral_content2);
        mRecordissueRv = (RecyclerView) findViewById(R.id.recordissue_rv);
        // typeface
        Typeface typeface = TypeUtils.getRegular();

        mRecordissueTvTitle.setTypeface(typeface, Typeface.BOLD);
        mRecordissueTvReferralTitle.setTypeface(typeface);
        mRecordissueTvReferralContent1.setTypeface(typeface);
        mRecordissueTvReferralContent2.setTypeface(typeface);

        mRecordissueHeaderLeft.setOnClickListener(this);

        adapter = new ProblemRecordAdapter(this, new ArrayList<>());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecordissueRv.setLayoutManager(linearLayoutManager);
        mRecordissueRv.setAdapter(adapter);
        loadDate();
    }

    /**
     * The database query runs on a plain thread, off the UI thread. The adapter is updated through
     * runOnUiThread because views may only be touched on the UI thread.
     */
    private void loadDate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList recorderConfigurations = (ArrayList) RecorderConfigurationDb.get().selectConfigurationAll();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result leaves the list empty and skips the refresh.
                        if (recorderConfigurations != null && recorderConfigurations.size() > 0) {
                            adapter.addDataList(recorderConfigurations, true);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();

    }

    /**
     * overridePendingTransition is called right after finish, so the closing screen uses the fade
     * animations.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordissue_header_left:
                finish();
                overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

                break;
        }
    }

    /**
     * The layout is set before initView because its view lookups need it. Right-to-left direction
     * is applied only from API 17, where setLayoutDirection exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_problem);
        if (Utils.isArabic(getApplicationContext()) && Build.VERSION.SDK_INT >= 17) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initView();
    }
}
