/*
 * Shows the saved voice memos in a list and reloads it whenever a recording is saved or renamed.
 * loadData reads every entry from RecordCallDb on a background thread and formats its date and
 * duration. It then passes the list to the adapter on the UI thread, or shows an empty-state
 * message when there are no entries. Reloads come from two local broadcast actions through
 * MyLocalBroadcastReceiver and from the global "loadata" action through MyReceive. Both receivers
 * are registered once together with the view and removed in onDestroy.
 */
package com.prilavio.acr.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.adapter.RecordPenAdapter;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordPenCall;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.receivers.MyLocalBroadcastReceiver;
import com.prilavio.acr.utis.DateUtil;
import com.prilavio.acr.utis.TypeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RecordPenListragment extends Fragment implements MyLocalBroadcastReceiver.OnNewRecordingListener {
    private View view;
    private RecyclerView recyclerView;
    private TextView recording_null;
    RecordPenAdapter adapter;
    MyLocalBroadcastReceiver newRecordingReceiver;
    private MyReceive myReceive;

    public RecordPenListragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records that onCreate has run, so setUserVisibleHint broadcasts only after creation.
        isCreate = true;
    }

    protected boolean isCreate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receivers are registered inside this same one-time block, so each is registered only
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_record_pen_listragment, container, false);
            Typeface regular = TypeUtils.getRegular();
            recording_null = (TextView) view.findViewById(R.id.recording_null);
            recording_null.setTypeface(regular);
            recyclerView = (RecyclerView) view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new RecordPenAdapter(getContext(), new ArrayList<RecordPenCall>());
            /******添加监听*****/
            newRecordingReceiver = new MyLocalBroadcastReceiver(RecordPenListragment.this);
            // One receiver is registered for both actions, and either action calls
            // OnBroadcastReceived to reload.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(newRecordingReceiver, new IntentFilter(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(newRecordingReceiver, new IntentFilter(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));

            recyclerView.setAdapter(adapter);

            loadData();


            /**
             * 注册广播接收者接收更新数据
             */
            myReceive = new MyReceive();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("loadata");
            // Registered with the activity rather than locally, because the rename dialog sends
            // "loadata" through the activity's sendBroadcast.
            if (getActivity() != null)
                getActivity().registerReceiver(myReceive, intentFilter);

        }
        return view;
    }

    /**
     * {@inheritDoc}
     *
     * @param receivedIntent
     */
    @Override
    public void OnBroadcastReceived(Intent receivedIntent) {
        // Every broadcast passed on by the local receiver triggers a full reload from the
        // database.
        loadData();
    }




    @Override
    public void onDestroy() {
        super.onDestroy();

        // The activity receiver is removed from the activity it was registered with, and skipped
        // when the fragment no longer has one.
        if (myReceive != null && getActivity() != null) {
            getActivity().unregisterReceiver(myReceive);
        }
        if (newRecordingReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newRecordingReceiver);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isCreate) {
            // When the tab becomes visible, this sends "com.prilavio.acr.rec_dismiss".
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.prilavio.acr.rec_dismiss"));
        }
    }

    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread so the database read does not block the screen.
                final ArrayList<RecordPenCall> finalAllCalls = (ArrayList<RecordPenCall>) RecordCallDb.get().getRecordPenAll();
                SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                if ((finalAllCalls != null) && (finalAllCalls.size() > 0)) {
                    for (RecordPenCall call : finalAllCalls) {
                        call.setRecorddate(DateUtil.formatCallLogDate(new Date(call.getStarttime())));
                        // The timespan is formatted as milliseconds: 75000 gives "01:15", 3725000
                        // gives "1:02:05".
                        call.setTimespanstring((call.getTimespan() >= DateUtils.HOUR_IN_MILLIS ? call.getTimespan() / DateUtils.HOUR_IN_MILLIS + ":" : "") + dateFormat.format(new Date(call.getTimespan())));
                    }
                }
                // The result is dropped if the fragment has left its activity by the time the read
                // finishes.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((finalAllCalls != null) && (finalAllCalls.size() > 0)) {
                                // Each reload passes the whole list read from the database, not
                                // just the new entries.
                                adapter.addDataList(finalAllCalls, true);
                                adapter.notifyDataSetChanged();
                                recording_null.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            } else {
                                recording_null.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                if (getActivity() != null) {
                                    // setCompoundDrawables draws only drawables whose bounds are
                                    // set, so the bounds are taken from the image's own minimum
                                    // size.
                                    Drawable top = getActivity().getResources().getDrawable(R.drawable.all_recording_null);
                                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                                    recording_null.setCompoundDrawables(null, top, null, null);
                                    recording_null.setText(getString(R.string.empty_data));
                                }

                            }
                        }
                    });
                }
            }
        }).start();

    }

    public static RecordPenListragment newInstance() {
        return new RecordPenListragment();
    }

    class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the "loadata" action reloads; any other intent is ignored.
                if ("loadata".equals(intent.getAction()))
                    loadData();
            }
        }
    }
}
