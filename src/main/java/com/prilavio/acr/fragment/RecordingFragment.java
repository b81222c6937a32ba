/*
 * Shows a list of call recordings filtered by the SORT_TYPE passed in its arguments, and a banner
 * that asks the user to grant notification access. onCreateView builds the view, adapter and local
 * broadcast receiver once and caches them; every new-recording or recording-update broadcast calls
 * loadData. loadData starts a LoadThread that queries RecordCallDb off the UI thread, fills in
 * display strings and contact names, then posts back to the UI thread to fill the adapter or show
 * an empty-state message. onResume decides whether the banner shows, using the day the user last
 * dismissed it. The host must be a MainActivity, because onAttach casts to it.
 */
package com.prilavio.acr.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.adapter.MyRecordingRecyclerViewAdapter;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.RecordCall;
import com.prilavio.acr.receivers.LocalBroadcastActions;
import com.prilavio.acr.receivers.MyLocalBroadcastReceiver;
import com.prilavio.acr.utis.DateUtil;
import com.prilavio.acr.utis.LocalRecordingUtils;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RecordingFragment extends Fragment implements MyLocalBroadcastReceiver.OnNewRecordingListener {

	/**
	 * Bundle keys written by newInstance and read in onCreate; the type travels as the enum
	 * constant's name string.
	 */
	private static final String ARG_COLUMN_COUNT = "ARG_COLUMN_COUNT";
	private static final String ARG_COLUMN_FAVOR = "ARG_COLUMN_FAVOR";
	private static final String ARG_TYPE = "ARG_TYPE";
	/**
	 * Selects which query LoadThread runs; INCOMING has no branch of its own and falls into the
	 * final else.
	 */
	public enum SORT_TYPE {
		ALL, INCOMING, OUTGOING, FAVOR
	}

	/**
	 * Stays null when the fragment has no arguments, in which case LoadThread takes the same final
	 * branch as INCOMING.
	 */
	SORT_TYPE type;
	/**
	 * A value of 1 or less gives a vertical list; anything larger gives a grid with that many
	 * columns.
	 */
	private int mColumnCount = 1;
	MyRecordingRecyclerViewAdapter adapter;
	private RecyclerView recyclerView;
	private MainActivity mainActivity;
	MyLocalBroadcastReceiver newRecordingReceiver;
	private TextView recordingNull;
	/**
	 * 通知去设置部分****************************************************************
	 */
	private RelativeLayout mNotifyLayout;
	private ImageView mCloseIv;
	private TextView mTitleTv;
	private FrameLayout mOpenLayout;
	private TextView mOpenTv;
	private boolean isAdLoaded;// 广告是否加载完成
	private Animation animationad;
	private FrameLayout fl_gg;
	protected boolean isCreate = false;

	/**
	 * Any intent this receiver delivers, whatever its action, reloads the whole list.
	 */
	@Override
	public void OnBroadcastReceived(Intent receivedIntent) {
		loadData();
	}

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public RecordingFragment() {
	}

	/**
	 * type.name() throws NullPointerException for a null type, so callers must pass a constant.
	 */
	@SuppressWarnings("unused")
	public static RecordingFragment newInstance(int columnCount, SORT_TYPE type) {
		RecordingFragment fragment = new RecordingFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_COLUMN_COUNT, columnCount);
		args.putString(ARG_TYPE, type.name());
		// 设置参数
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The cast throws ClassCastException for any other host; mainActivity is later the Context for
	 * the layout manager and adapter, and the way back to the UI thread.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// 拿到activity
		mainActivity = (MainActivity) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCreate = true;
		// 获取参数
		if (getArguments() != null) {
			mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
			// Enum.valueOf throws if the stored string is missing or is not a constant name, so
			// only arguments built by newInstance are valid.
			type = SORT_TYPE.valueOf(getArguments().getString(ARG_TYPE));
		}

	}

	/**
	 * Kept across onCreateView calls so the hierarchy, adapter and receiver are built once per
	 * fragment instance; onDestroyView detaches it so it can be attached again.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 显示管理界面
		// 如果v不为null，就证明不是第一次加载了，因此没必要再加载一次的
		if (view == null) {
			view = inflater.inflate(
					R.layout.fragment_recording, container, false);
			Typeface regular = TypeUtils.getRegular();
			recordingNull = (TextView) view.findViewById(R.id.recording_null);
			mNotifyLayout = (RelativeLayout) view.findViewById(R.id.rl_notify);
			fl_gg = (FrameLayout) view.findViewById(R.id.fl_gg);
			mTitleTv = (TextView) view.findViewById(R.id.tv_title);
			mCloseIv = (ImageView) view.findViewById(R.id.iv_close);
			mOpenLayout = (FrameLayout) view.findViewById(R.id.fl_open);
			mOpenTv = (TextView) view.findViewById(R.id.tv_open);
			recordingNull.setTypeface(regular);
			mTitleTv.setTypeface(regular);
			mOpenTv.setTypeface(regular);
			recyclerView = (RecyclerView) view.findViewById(R.id.list);
			// Set the adapter
			if (mColumnCount <= 1) {
				recyclerView.setLayoutManager(new LinearLayoutManager(
						mainActivity));
			} else {
				recyclerView.setLayoutManager(new GridLayoutManager(
						mainActivity, mColumnCount));
			}
			// Starts empty; LoadThread fills it through addDataList once the query finishes.
			adapter = new MyRecordingRecyclerViewAdapter(mainActivity,
					new ArrayList<RecordCall>(), type);
			// 录音监听的广播
			newRecordingReceiver = new MyLocalBroadcastReceiver(this);
			//订阅广播
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(newRecordingReceiver, new IntentFilter(LocalBroadcastActions.NEW_RECORDING_BROADCAST));
			//录音实体类更新的广播
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(newRecordingReceiver, new IntentFilter(LocalBroadcastActions.RECORDING_UPDATE_BROADCAST));

			recyclerView.setAdapter(adapter);
			// Runs after setAdapter, so the UI-thread callback in LoadThread finds adapter and
			// recyclerView already set.
			loadData();
			// Tapping the open button or the banner itself does the same thing: it opens the
			// notification-access settings and shows the tips.
			mOpenLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication instance = MyApplication.getInstance();
					String userEventString = UmengUtils.MAIN_TIP_OK;
					Utils.gotoNotificationAccessSetting(getActivity());
					Utils.showTips(getActivity(),false,false,true);
				}
			});
			mNotifyLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication instance = MyApplication.getInstance();
					String userEventString = UmengUtils.MAIN_TIP_CLICK;
					Utils.gotoNotificationAccessSetting(getActivity());
					Utils.showTips(getActivity(),false,false,true);
				}
			});
			// Hiding the banner takes effect at once; the stored day is what keeps onResume from
			// showing it again.
			mCloseIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication instance = MyApplication.getInstance();
					String userEventString = UmengUtils.MAIN_TIP_CANCLE;
					mNotifyLayout.setVisibility(View.GONE);
					// Storing the local day number (days since 1970, so a new year goes on counting)
					// lets onResume keep the banner hidden for a short period after it is dismissed.
					Calendar now = Calendar.getInstance();
					// Both offsets are added before dividing so that the day changes at local
					// midnight: 10 days plus 20 hours in UTC, at UTC+8, is 28 hours into day 10
					// and becomes day 11.
					int day = (int) ((now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS);
					SharedPreferencesConfig.setCloserDay(MyApplication.getInstance(),day);
				}
			});
		}
		return view;
	}

	/**
	 * Static and holding only a WeakReference, so a running query does not keep the fragment
	 * alive; if the fragment has been collected, run does nothing.
	 */
	private static class LoadThread extends Thread {
		WeakReference<RecordingFragment> mFragmentRef;
		public LoadThread(RecordingFragment fragment) {
		    mFragmentRef = new WeakReference<>(fragment);
		}
		@Override
		public void run() {
			super.run();
			if (mFragmentRef == null){
				return;

			}
			final RecordingFragment fragment = mFragmentRef.get();
			if (fragment == null){
				return;
			}
					ArrayList<RecordCall> allCalls = null;
					// The casts assume the database returns ArrayList instances; any other List
					// type would throw ClassCastException.
					if (fragment.type == SORT_TYPE.ALL) {
						LocalRecordingUtils.getShowAllRecordFiles();
						allCalls = (ArrayList<RecordCall>) RecordCallDb.get().getRecordAll();
					} else if (fragment.type == SORT_TYPE.OUTGOING) {
						allCalls = (ArrayList<RecordCall>) RecordCallDb.get().getPhoneStatusRecordData(111);
					} else if (fragment.type == SORT_TYPE.FAVOR) {
						allCalls = (ArrayList<RecordCall>) RecordCallDb.get().getFavorData();
					} else {
						allCalls = (ArrayList<RecordCall>) RecordCallDb.get().getPhoneStatusRecordData(110);
					}
					// Minutes and seconds in UTC, hours in front. For example, 75,000 ms gives
					// "01:15", and 3,661,000 ms gives "1:01:01".
					SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss",Locale.ENGLISH);
					// A timespan is formatted as if it were an instant after the epoch, so the
					// zone must be UTC; at UTC+5:30, 75,000 ms would show "31:15".
					dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
					// Formatting and name lookup run only for a non-empty result; null or empty
					// goes straight to the empty-state path.
					if (allCalls != null&&allCalls.size()>0) {
						if (LogE.isLog){
							LogE.e("alldata","加载数据："+allCalls.toString());
						}
						for (RecordCall recordCall : allCalls) {
							// 拿到录音日期
							recordCall.setRecorddate(DateUtil
									.formatCallLogDate(new Date(recordCall
											.getStarttime())));
							// The hour prefix has no day part, so durations past a day keep
							// counting: 90,000,000 ms gives "25:00:00".
							recordCall.setTimespanstring((recordCall.getTimespan() >= DateUtils.HOUR_IN_MILLIS ? recordCall.getTimespan() / DateUtils.HOUR_IN_MILLIS + ":" : "") + dateFormat.format(new Date(recordCall.getTimespan())));
						}
						// Every location entry is checked against every call; a call gets the name
						// of the last entry whose number string matches its number exactly, and
						// calls with a null number are skipped.
						List<LocationBean> locationBeans = RecordCallDb.get().getLocationBeans();
						if (locationBeans != null&&locationBeans.size()>0){
							for (int j = 0; j < locationBeans.size(); j++) {
								String phone = locationBeans.get(j).getNumber();
								String name = locationBeans.get(j).getName();
								for (int i = 0; i < allCalls.size(); i++) {
									String number = allCalls.get(i).getNumber();
									if (number != null && number.equals(phone)){
										allCalls.get(i).setName(name);
									}
								}
							}
						}
					} else {
						if (LogE.isLog) {
							LogE.e("alldata", "没有数据  ");
						}
					}
			// A final copy, so the anonymous Runnable can capture the result.
			final ArrayList<RecordCall> finalAllCalls = allCalls;
			if (fragment.mainActivity !=null)
			fragment.mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A non-empty result goes to the adapter and shows the list; anything else
					// shows the placeholder text instead.
					if (finalAllCalls != null&&finalAllCalls.size()>0){
                        fragment.adapter.addDataList(finalAllCalls,true);
                        fragment.adapter.notifyDataSetChanged();
						fragment.recordingNull.setVisibility(View.GONE);
						fragment.recyclerView
								.setVisibility(View.VISIBLE);
						} else {
						fragment.recordingNull.setVisibility(View.VISIBLE);
                        fragment.recyclerView.setVisibility(View.GONE);
						// getString needs an attached fragment, so the placeholder's image and
						// text change only while it is still added.
						if (fragment.mainActivity!=null&&fragment.isAdded()) {
							if(fragment.type == SORT_TYPE.FAVOR){
								Drawable drawable = fragment.mainActivity.getResources().getDrawable(R.drawable.favor_null);
								// setCompoundDrawables draws nothing unless the drawable has
								// bounds, so they are set to its minimum size first.
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								fragment.recordingNull.setCompoundDrawables(null, drawable, null, null);
								fragment.recordingNull.setText(fragment.getString(R.string.favor_null_text));
							}else if (fragment.type == RecordingFragment.SORT_TYPE.ALL) {
                                Drawable drawable = fragment.mainActivity.getResources().getDrawable(R.drawable.all_recording_null);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                fragment.recordingNull.setCompoundDrawables(null, drawable, null, null);
                                fragment.recordingNull.setText(fragment.getString(R.string.recording_null_text));

                            } else{
								Drawable drawable = fragment.mainActivity.getResources().getDrawable(R.drawable.recording_null);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								fragment.recordingNull.setCompoundDrawables(null, drawable, null, null);
								fragment.recordingNull.setText(fragment.getString(R.string.recording_null_text));
							}
						}
					}
				}
			});
		}
	}
	/**
	 * Each call starts a new thread, so several broadcasts in a row run several independent loads.
	 */
	private void loadData(){
		new LoadThread(this).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消广播的订阅
		if (newRecordingReceiver != null) {
			// Unregistering only here means a fragment whose view was destroyed but which is
			// itself still alive keeps reloading on broadcasts.
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newRecordingReceiver);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// A view that still has a parent cannot be added to another container, so the cached view
		// is detached here before onCreateView returns it again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			parent.removeView(view);
		}

	}


	@Override
	public void onResume() {
		super.onResume();
		// Seeing this screen clears the new-recording flag.
		SharedPreferencesConfig.setNewRec(MyApplication.getInstance(), false);

		int closeDay = SharedPreferencesConfig.getCloseDay(getActivity());
		Calendar now = Calendar.getInstance();
		int curDay = (int) ((now.getTimeInMillis() + now.get(Calendar.ZONE_OFFSET) + now.get(Calendar.DST_OFFSET)) / DateUtils.DAY_IN_MILLIS);
		LogE.e("closeday","day:"+closeDay+"-->curDay:"+curDay+"-->权限："+!Utils.notificationListenerEnable(MyApplication.getInstance()));
		// 手机支持通知监听且用户没有打开通知权限
		if (Utils.supportNotification()) {
			if (!Utils.notificationListenerEnable(MyApplication.getInstance())) {
					// -1 is read as no dismissal recorded; a banner dismissed on day 100 stays
					// hidden on days 100 and 101 and shows again from day 102.
					if (closeDay != -1&&curDay < closeDay+2) {
						mNotifyLayout.setVisibility(View.GONE);
					} else {
						mNotifyLayout.setVisibility(View.VISIBLE);
					}

			} else {
				// Notification access is already granted, so the prompt is not needed.
				mNotifyLayout.setVisibility(View.GONE);
			}
		} else {
			mNotifyLayout.setVisibility(View.GONE);
		}


	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			if (isCreate){
			}
		}
	}
}
