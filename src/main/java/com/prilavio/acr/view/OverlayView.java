/*
 * Shows a floating caller window over other apps during a call, fills it with lookup results, and
 * lets the user drag or swipe it away. show() stores the call details in static fields, registers
 * a receiver for "com.rec.fail", and builds the window. It does that through init(), the inherited
 * init, and initView(). initView() binds the views, sets their visibility from the call status,
 * starts the recording-ball check, and calls beginSearchAction(). That starts
 * SearchNumberAsyncNew, whose onPostExecute parses the server JSON into the views and saves a
 * LocationBean. hide() removes the window under the same inherited monitor lock that show() holds,
 * so the two never interleave.
 */
package com.prilavio.acr.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.activitys.MainActivity;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.database.LocationBean;
import com.prilavio.acr.dbutil.RecordCallDb;
import com.prilavio.acr.javabean.EZSearchResult;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.CheckNet;
import com.prilavio.acr.utis.ContactsPhotoCallBack;
import com.prilavio.acr.utis.ContactsPhotoManager;
import com.prilavio.acr.utis.EZSingletonHelper;
import com.prilavio.acr.utis.GetServerTime;
import com.prilavio.acr.utis.HappyBase64;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.RecordUtil;
import com.prilavio.acr.utis.SharedPreferencesConfig;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.UmengUtils;
import com.prilavio.acr.utis.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Every field and method is static, so there is at most one overlay at a time, and each show()
 * overwrites the state left by the previous call.
 */
public class OverlayView extends Overlay {

	/**
	 * The Context from the latest show(). Click handlers, the receiver and both async tasks read
	 * it later, so it must be set before init() runs.
	 */
	private static Context mContext = null;
	private static TextView nameTv;
	private static TextView numberTv;
	private static TextView locationTv;
	private static RoundImageView mHeadView;
	private static TextView mTvSpam;
	private static Typeface type_reg;
	/**
	 * A new receiver is created and registered on every show(); hide() unregisters the current
	 * one.
	 */
	private static MyReceive receive;
	private static RelativeLayout mRecFailLayout;
	private static TextView mRecFailText;
	private static LinearLayout mMissCallLayout;
	private static LinearLayout ll_tag;
	private static RelativeLayout rl_tag_sub;
	private static RelativeLayout rl_float_top;
	private static LinearLayout mSetRoot;
	private static FrameLayout mSetLayout;
	private static RelativeLayout mRecOkLayout;

	/**
	 * Copied from show(). initView() uses 0 to 3 to pick which layouts are visible; only 3 shows
	 * the settings row.
	 */
	private static int callStatus = 0;

	private static TextView tv_calllog_time;
	private static TextView tv_operator;
	private static Bitmap photo;
	private static WindowManager mWindow;
	private static RelativeLayout rl_tip;
	private static boolean isHasIcon;
	private static TextView mSetTitle;
	private static RelativeLayout rl_tag;
	private static TextView tv_tag_main;
	private static TextView tv_tag_sub;
	/**
	 * Set to true by show(); hide() only tries to unregister while it is true.
	 */
	private static boolean mRegisterTag = false;
	private static RecordBallView mRecBall;
	/**
	 * The number as passed to show(), without stripping. It is used for the recording check, the
	 * contact photo lookup and as the fallback saved name.
	 */
	private static String old_number;


	/**
	 * Normalises the number and starts an online lookup only when the network is available.
	 * Without a network no request is made, and the overlay keeps the raw number set by
	 * initView().
	 */
	private static void beginSearchAction(String number, int call_status, int is_contacts) {

		// Caches the country code on the singleton so later calls skip the lookup.
		if (EZSingletonHelper.getInstance().currentCode == null) {
			EZSingletonHelper.getInstance().currentCode = EZSingletonHelper
					.getCurrentCode(mContext);
		}
		// Removes separators and dial symbols, e.g. "+1 555-0100#" becomes "+15550100", before the
		// number is sent to the server.
		String tNumber = number
				.replace(" ", "")
				.replace("-", "")
				.replace("*", "")
				.replace("#", "");
		if (CheckNet.isNetworkAvailable(mContext)) {
			if (LogE.isLog) {
				LogE.e("searchNumber", "判断为有网");
			}
			searchOnlineNumber(tNumber, call_status, is_contacts);
		} else {
			if (LogE.isLog) {
				LogE.e("searchNumber", "判断为无网");
			}
			Context context = mContext;
			String iso = EZSingletonHelper.getCurrentCode(
					MyApplication.getInstance()).getIso_code();
			if (iso != null && "US/USA".equals(iso)) {

				Context context1 = mContext;
			}
			if (iso != null && "IN/IND".equals(iso)) {

				Context context1 = mContext;
			}
			if (iso != null && "IQ/IRQ".equals(iso)) {

				Context context1 = mContext;
			}
			if (iso != null && "EG/EGY".equals(iso)) {

				Context context1 = mContext;
			}
			if (iso != null && "ID/IDN".equals(iso)) {

				Context context1 = mContext;
			}
		}
	}

	/**
	 * Runs only when audio permission is granted and recording is enabled. isCanRecording runs off
	 * the main thread, and its result drives the record layouts on the main thread. The views must
	 * already be bound by initView().
	 */
	private static void checkShowBall() {
		if (Utils.isAudioPermission()) {
			if (AppPreferences.isRecordingEnabled(mContext)) {
				new AsyncTask<Boolean,Void,Boolean>(){

					@Override
					protected Boolean doInBackground(Boolean... booleans) {
						return RecordUtil.isCanRecording(old_number);

					}

					@Override
					protected void onPostExecute(Boolean iscanRecording) {
						super.onPostExecute(iscanRecording);

						// When MyApplication.isStartRecord is false nothing changes, and the
						// layouts stay as initView() set them.
						if (MyApplication.isStartRecord){
							// Recording not possible: with overlay permission, the ball is shown
							// and given the call status and number. Without it, the failure layout
							// and ball are hidden.
							if (!iscanRecording) {
								if (Utils.isOpenWindowPermission(MyApplication.getInstance())) {
									// show the floating record ball
									if (LogE.isLog) {
										LogE.e("searchNumber", "手动录音，展示悬浮小球");
									}
									mRecFailLayout.setVisibility(View.VISIBLE);
									mRecOkLayout.setVisibility(View.VISIBLE);
									mRecBall.setVisibility(View.VISIBLE);
									mRecBall.setPhonestatus(callStatus);
									mRecBall.setTel_phone(old_number);
								} else {
									if (LogE.isLog) {
										LogE.e("searchNumber", "自动录音录音，不展示悬浮小球");
									}
									mRecFailLayout.setVisibility(View.GONE);
									mRecOkLayout.setVisibility(View.VISIBLE);
									mRecBall.setVisibility(View.GONE);
								}
							} else {
								// Recording possible: the ball and failure layout are still shown,
								// but only on API 28 and above.
								if (Build.VERSION.SDK_INT >= 28) {
									mRecFailLayout.setVisibility(View.VISIBLE);
									mRecOkLayout.setVisibility(View.VISIBLE);
									mRecBall.setVisibility(View.VISIBLE);
									mRecBall.setPhonestatus(callStatus);
									mRecBall.setTel_phone(old_number);
								}
							}
						}


					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			} else {
				LogE.e("testumeng", "来电-->没有开录音开关");
				String tag = UmengUtils.RECSWITCHOFF;
			}
		}
	}

	/**
	 * On a "com.rec.fail" broadcast, reveals the failure layout and text. The null checks cover a
	 * broadcast that arrives before initView() has bound these views, since show() registers the
	 * receiver before init().
	 */
	static class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context cont, Intent i) {
			if (i != null && "com.rec.fail".equals(i.getAction())) {
				if (mRecFailLayout != null) {
					mRecFailLayout.setVisibility(View.VISIBLE);
				}
				if (mRecFailText != null) {
					mRecFailText.setVisibility(View.VISIBLE);
				}
			}

		}

	}

	/**
	 * Looks up the contact photo through a callback. It shows the bitmap, or the default
	 * admin_photo drawable when the lookup returns null, and keeps the bitmap in photo.
	 */
	private static void getContactsPhoto(String tel_number) {
		ContactsPhotoManager.quaryPhoto(
				tel_number, new ContactsPhotoCallBack() {
					@Override
					public void onResponse(Bitmap response) {
						photo = response;
						if (photo != null) {
							mHeadView
									.setImageBitmap(photo);
						} else {
							mHeadView
									.setImageResource(R.drawable.admin_photo);
						}
					}
				});

	}



	/**
	 * 查询线上归属地和标记信息
	 */
	private static void searchOnlineNumber(String tel_number, int call_status, int is_contacts) {

		// Gathers the request parameters (UID, app version, country code and a stamp derived from
		// the number) and starts the search task only when all of them and the number are
		// non-empty.
		if (LogE.isLog) {
			LogE.e("searchNumber", "线上查询");
		}
		Context context = mContext;
		String uid = Utils.getUID(MyApplication.getInstance());
		Context context1 = mContext;
		String version = Utils.getVersionName(MyApplication.getInstance());
		Context context2 = mContext;
		String default_cc = EZSingletonHelper.getCurrentCode(MyApplication.getInstance()).getCountry_code();
		String stamp = Utils.getStamp(MyApplication.getInstance(), tel_number);
		if (stamp != null && !"".equals(stamp)) {
		} else {
		}
		if (uid == null || "".equals(uid)) {
		} else {
		}
		if (version == null || "".equals(version)) {
		} else {
		}
		if (tel_number == null || "".equals(tel_number)) {
		} else {
		}
		if (default_cc == null || "".equals(default_cc)) {
		} else {
		}

		// If any of the five values is null or empty, no request is made and the overlay only
		// shows what initView() set.
		if (tel_number != null && !"".equals(tel_number) && uid != null && !"".equals(uid) && version != null && !""
				.equals(version) && default_cc != null && !"".equals(default_cc) && stamp != null && !"".equals(stamp)) {
			Context context3 = mContext;
			SearchNumberAsyncNew searchAsync = new SearchNumberAsyncNew(tel_number, "android", uid, version, default_cc,
					stamp, call_status, is_contacts);
			// On API 11 and above, the thread-pool executor lets this task run alongside
			// checkShowBall's task instead of queueing behind it on the default serial executor.
			if (Build.VERSION.SDK_INT >= 11) {
				searchAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				searchAsync.execute();
			}

		}

	}

	/**
	 * Builds the window parameters. API 26 and above require TYPE_APPLICATION_OVERLAY; older
	 * releases use TYPE_SYSTEM_ALERT. The window spans the full width with wrapped height and is
	 * anchored top-left. The flags keep focus and outside touches with the app below, allow
	 * positions beyond the screen edge for the swipe, and show the window over the lock screen.
	 */
	private static WindowManager.LayoutParams getShowingParams() {
		WindowManager.LayoutParams params;
		params = new WindowManager.LayoutParams();
		if (Build.VERSION.SDK_INT >= 26) { //android8.0;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.format = PixelFormat.RGBA_8888;

		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		return params;
	}


	/**
	 * Sets mParams and mWindow first, because initView() and its touch listener read both. The
	 * inherited init then builds the view, and updateViewLayout reapplies the params. Any
	 * exception makes the result null.
	 */
	private static ViewGroup init(Context context, String number, int layId, int call_status, int is_contacts) {
		ViewGroup view = null;
		try {
			mParams = getShowingParams();
			mWindow = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			view = init(context, layId, mParams);

			if (view != null) {
				initView(view, number, call_status, is_contacts);
				mWindow.updateViewLayout(view, mParams);
			}

		} catch (Exception e) {
			e.getMessage();
			view = null;
		}

		return view;
	}

	/**
	 * Binds the views, applies the typeface, sets layout visibility from callStatus, wires the
	 * close, settings and touch handlers, and starts the number search.
	 */
	private static void initView(View overlay, final String number, final int call_status, final int is_contacts) {

		nameTv = (TextView) overlay.findViewById(R.id.tv_name);
		numberTv = (TextView) overlay.findViewById(R.id.tv_number);
		locationTv = (TextView) overlay.findViewById(R.id.tv_location);
		ImageView ivClose = (ImageView) overlay.findViewById(R.id.iv_close);
		mHeadView = (RoundImageView) overlay.findViewById(R.id.iv_head);
		mTvSpam = (TextView) overlay.findViewById(R.id.tv_spam);

		mRecFailLayout = overlay.findViewById(R.id.rl_rec_fail);
		mRecFailText = overlay.findViewById(R.id.tv_rec_fail);
		mRecBall = overlay.findViewById(R.id.iv_rec_fail);

		mMissCallLayout = overlay.findViewById(R.id.ll_miss_call);
		mSetRoot = overlay.findViewById(R.id.ll_set);
		mSetTitle = overlay.findViewById(R.id.tv_set_title);
		mSetLayout = overlay.findViewById(R.id.fl_btn);

		// Opens MainActivity with the "open" extra and then hides the overlay.
		// FLAG_ACTIVITY_NEW_TASK is required because mContext need not be an Activity.
		mSetLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LogE.isLog) {
					LogE.e("searchNumber", "已接挂断点击设置");
				}
				String tag = UmengUtils.ANSWER_HANGUP_CLICK_SET;
				Intent openMain = new Intent(mContext, MainActivity.class);
				openMain.putExtra("open", true);
				openMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(openMain);
				OverlayView.hide(mContext);


			}
		});
		mRecOkLayout = overlay.findViewById(R.id.rl_rec_success);
		((TextView) overlay.findViewById(R.id.tv_appname)).setTypeface(type_reg);
		((TextView) overlay.findViewById(R.id.tv_appname_success)).setTypeface(type_reg);
		((TextView) overlay.findViewById(R.id.tv_miss_call)).setTypeface(type_reg);
		((TextView) overlay.findViewById(R.id.tv_btn)).setTypeface(type_reg);
		nameTv.setTypeface(type_reg);
		numberTv.setTypeface(type_reg);
		locationTv.setTypeface(type_reg);
		mSetTitle.setTypeface(type_reg);
		// Reads the static callStatus, which show() set from the same value passed here as
		// call_status. Status 1 leaves the failure layout as the layout file defines it.
		if(callStatus == 0){
			mRecOkLayout.setVisibility(View.VISIBLE);
			mRecFailLayout.setVisibility(View.GONE);
		}
		if(callStatus == 1){
			mRecOkLayout.setVisibility(View.VISIBLE);
		}
		if(callStatus == 2){
			mRecOkLayout.setVisibility(View.VISIBLE);
			mRecFailLayout.setVisibility(View.GONE);
			mMissCallLayout.setVisibility(View.VISIBLE);
		}
		if(callStatus == 3){
			mSetRoot.setVisibility(View.VISIBLE);
		}else{
			mSetRoot.setVisibility(View.GONE);
		}
		// Called after binding, because its callback changes mRecFailLayout, mRecOkLayout and
		// mRecBall.
		checkShowBall();

		// Every close path hides the window first. call_status then only selects a tag and log
		// line: 1, 0, 2 and 3 pair with the incoming, outgoing, missed and answered-hang-up close
		// tags.
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OverlayView.hide(mContext);
				if (call_status == 1) {
					if (LogE.isLog) {
						LogE.e("searchNumber", "来电点击关闭");
					}
					String tag = UmengUtils.INCOMING_WINDOW_CLOSE;
				} else if (call_status == 0) {
					if (LogE.isLog) {
						LogE.e("searchNumber", "去电点击关闭");
					}
					String tag = UmengUtils.OUTGOING_STRANGE_WINDOW_CLOSE;
				} else if (call_status == 2) {
					if (LogE.isLog) {
						LogE.e("searchNumber", "未接挂断点击关闭");
					}
					String tag = UmengUtils.MISS_WINDOW_CLOSE;
				} else if (call_status == 3) {
					if (LogE.isLog) {
						LogE.e("searchNumber", "已接挂断点击关闭");
					}
					String tag = UmengUtils.ANSWER_HANGUP_CLOSE;
				}
			}
		});

		// A non-empty number is displayed and searched. An empty one shows "Unknow", and also in
		// the name field on API 28 and above, where show() may replace it after a delay.
		if (number != null && !"".equals(number)) {

			numberTv.setText(number);
			beginSearchAction(number, call_status, is_contacts);
		} else {

			numberTv.setText("Unknow");
			if (Build.VERSION.SDK_INT >= 28) {
				nameTv.setText("Unknow");
			}
		}
		// Stores the display size in the static fields when the view is built.
		screenWidth = mWindow.getDefaultDisplay().getWidth();
		screenHeight = mWindow.getDefaultDisplay().getHeight();

		// Tracks one gesture at a time. DOWN records the start, the first MOVE with movement on
		// both axes locks the gesture to one axis, MOVE drags along it, and UP either commits or
		// dismisses.
		overlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (!"123456789".equals(old_number)) {
							Context context = mContext;
						}
						// getX/getY are relative to the view. Subtracting them from raw screen
						// coordinates keeps the touched point under the finger while dragging.
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();

						isfirst = true;
						// A new gesture has no axis yet, so a tap moves and hides nothing.
						isx = isy = false;
						// Remembers the horizontal position so a short swipe can snap back to it
						// on UP.
						old_x = mParams.x;
						break;

					case MotionEvent.ACTION_UP:
						try {
							// The new y is applied only if it lies strictly between 0 and the
							// screen height minus the view height. For example, with a 1920px
							// screen and a 400px view, y must be in 1..1519; otherwise the window
							// stays where it was.
							if (isy) {
								mParams.y = (int) (moveY - mTouchStartY);
								if (mParams.y > Utils.dip2px(mContext, 0) && mParams.y < mWindow.getDefaultDisplay().getHeight() - view.getHeight()) {
									mWindow.updateViewLayout(view, mParams);
								}
							}
							if (isx) {
								// a horizontal swipe of more than 100px dismisses the window
								if ((int) (moveX - mTouchStartX) > 100 || (int) (moveX - mTouchStartX) < (-100)) {
									hide(mContext);
								} else {
									// A swipe of 100px or less returns the window to the x it had
									// at ACTION_DOWN.
									mParams.x = old_x;
									mWindow.updateViewLayout(view, mParams);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Clears the start offsets so the next gesture begins fresh.
						mTouchStartX = mTouchStartY = 0;
						break;

					case MotionEvent.ACTION_MOVE:
						// Raw coordinates are screen-based, matching the window position in
						// mParams.
						moveX = event.getRawX();
						moveY = event.getRawY();
						if (isfirst) {
							// decide once per gesture whether the drag is horizontal or vertical
							x = (int) (event.getX() - mTouchStartX);
							y = (int) (event.getY() - mTouchStartY);
							// If either delta is 0 the axis stays undecided and the event is
							// skipped until a later MOVE. Otherwise the larger magnitude wins, but
							// horizontal needs a lead of more than 2px. For example, x=10, y=5
							// locks horizontal, while x=6, y=5 locks vertical, so near-diagonal
							// drags are vertical.
							if (y != 0 && x != 0) {
								if (y > 0) {
									if (x > 0) {
										if (y > x) {
											isy = true;
											isx = false;
										} else {
											if (x - y > 2) {
												isx = true;
												isy = false;
											} else {
												isx = false;
												isy = true;
											}
										}
									} else {
										if (y > (-x)) {
											isy = true;
											isx = false;
										} else {
											if (-x - y > 2) {
												isx = true;
												isy = false;
											} else {
												isx = false;
												isy = true;
											}
										}
									}
								} else {
									if (x > 0) {
										if (-y > x) {
											isy = true;
											isx = false;
										} else {
											if (x - (-y) > 2) {
												isx = true;
												isy = false;
											} else {
												isx = false;
												isy = true;
											}
										}
									} else {
										if (-y > -x) {
											isy = true;
											isx = false;
										} else {
											if (-x - (-y) > 2) {
												isx = true;
												isy = false;
											} else {
												isx = false;
												isy = true;
											}
										}
									}
								}
								// Locks the chosen axis until the next ACTION_DOWN.
								isfirst = false;
							} else {
								break;
							}
						}
						// Vertical moves use the same bounds check as ACTION_UP. Horizontal moves
						// are not clamped, so the window can slide past the screen edge under
						// FLAG_LAYOUT_NO_LIMITS.
						try {
							if (isy) {
								mParams.y = (int) (moveY - mTouchStartY);
								if (mParams.y > Utils.dip2px(mContext, 0) && mParams.y < mWindow.getDefaultDisplay().getHeight() - view.getHeight()) {
									mWindow.updateViewLayout(view, mParams);
								}
							}
							if (isx) {
								mParams.x = (int) (moveX - mTouchStartX);
								mWindow.updateViewLayout(view, mParams);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}
				// Consuming every event ensures the view keeps receiving MOVE and UP for the
				// gesture.
				return true;
			}
		});

	}

	/**
	 * Removes the window and unregisters the receiver under the monitor. Setting mOverlay to null
	 * makes a repeated call skip the removal. Errors are printed, never thrown.
	 */
	public static void hide(Context context) {
		try {
			synchronized (monitor) {
				if (mOverlay != null) {
					try {
						WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
						if (wm != null) {
							wm.removeView(mOverlay);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					mOverlay = null;
				}
				if (mRegisterTag) {
					if (context != null && receive != null) {
						context.unregisterReceiver(receive);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the monitor while it stores the call details, registers the receiver and builds the
	 * window. The fields must be set before init(), because initView() reads callStatus, type_reg
	 * and old_number.
	 */
	public static void show(final Context context,final String number, int callStatus, int is_contacts, String strName) {
		synchronized (monitor) {
			mContext = context;
			OverlayView.old_number = number;
			OverlayView.strName = strName;
			OverlayView.callStatus = callStatus;
			type_reg = TypeUtils.getRegular();
			receive = new MyReceive();
			context.registerReceiver(receive, new IntentFilter("com.rec.fail"));
			mRegisterTag = true;

			init(context, number, R.layout.view_float_normal, callStatus, is_contacts);

			Log.e("wjjj","11111111dsadas111");
			// On API 28 and above, one second later and only when no number was passed, fills the
			// fields from the stored caller name and number. A name goes to nameTv with the number
			// below it; with only a number, the number takes the name line and numberTv is hidden.
			// new Handler() binds to the calling thread's Looper, so show() must run on a thread
			// that has one.
			if (Build.VERSION.SDK_INT>=28){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (TextUtils.isEmpty(number)) {
								String callerNumber = SharedPreferencesConfig.getCallerNumber(context);
								String callerName = SharedPreferencesConfig.getCallerName(context);
								if (!TextUtils.isEmpty(callerName)) {
									nameTv.setText(callerName);
									nameTv.setVisibility(View.VISIBLE);
									numberTv.setText(callerNumber);
								}
								else if(!TextUtils.isEmpty(callerNumber)){
									nameTv.setText(callerNumber);
									numberTv.setVisibility(View.INVISIBLE);
								}
							}
						}
					}, 1000);
			}
		}
	}


	/**
	 * Contact name from show(). Empty means no known name: that enables the spam badge and lets
	 * the server name or number fill nameTv.
	 */
	private static String strName = "";
	/**
	 * Pointer deltas from the touch start, measured on the first MOVE of a gesture and used to
	 * choose the axis.
	 */
	private static int x,y;
	private static int old_x;
	private static float mTouchStartX=0;
	private static float mTouchStartY=0;
	private static float moveX;
	private static float moveY;
	/**
	 * isfirst is true until the axis is chosen; isx and isy mark the locked axis for the current
	 * gesture.
	 */
	private static boolean isfirst = false;
	private static boolean isy = false;
	private static boolean isx = false;

	/**
	 * Shared by init(), which sets it, and the touch listener, which moves the window by changing
	 * x or y and reapplying it.
	 */
	private static WindowManager.LayoutParams mParams=null;
	private static int screenWidth;
	private static int screenHeight;
	private static ViewGroup.LayoutParams screenParams;

	private static int fb_show = 0;
	private static boolean isShow=false;


	/**
	 * Sends the lookup in doInBackground and returns the decoded text. onPostExecute runs on the
	 * main thread, so it can update the static views and save the result.
	 */
	static class SearchNumberAsyncNew extends AsyncTask {
		String tel_number;
		String device;
		String uid;
		String version;
		String default_cc;
		String stamp;
		int call_status;
		int is_contacts;

		private SearchNumberAsyncNew(String tel_number, String device, String uid, String version, String default_cc, String stamp, int call_status, int is_contacts) {
			this.tel_number = tel_number;
			this.device = device;
			this.uid = uid;
			this.version = version;
			this.default_cc = default_cc;
			this.stamp = stamp;
			this.call_status = call_status;
			this.is_contacts = is_contacts;
		}

		@Override
		protected String doInBackground(Object[] params) {

			LogE.e("searchNumber", "所有参数：number:" + tel_number + "\ndevice:" + device + "\nuid:" + uid + "\nversion:" + version + "\ndefault_cc:" + default_cc + "\nstamp:" + stamp + "\ncall_status:" + call_status + "\nis_contacts:" + is_contacts + "\n");
			String resultString = "";
			try {
				Context context = mContext;
				String response = EZSingletonHelper.SearchNumber(tel_number, device, uid, version, default_cc, default_cc, stamp, null);
				if (response != null && !"".equals(response)) {
					Context context1 = mContext;
					// The server response is decoded with HappyBase64 before JSON parsing. An
					// empty response leaves resultString as "", so onPostExecute does nothing.
					resultString = HappyBase64.happy_base64_decode(response);
					if (resultString != null && !"".equals(resultString)) {

						Context context2 = mContext;
					} else {

						Context context2 = mContext;
					}
				} else {
					Context context1 = mContext;
					resultString = "";
				}
			} catch (Exception e) {
				// An exception leaves resultString at its last value, usually "", which makes
				// onPostExecute skip all updates.
				e.printStackTrace();
			}

			LogE.e("searchNumber", "resultJson:" + resultString);

			return resultString;
		}

		@Override
		protected void onPostExecute(Object resultString) {
			// Any non-empty result is treated as JSON; an unparsable one ends in the catch below
			// with the overlay unchanged.
			if (resultString != null && !"".equals(resultString.toString())) {
				EZSearchResult searchResult = new EZSearchResult();
				searchResult.setNumber(tel_number);

				try {
					JSONObject jsonObject = new JSONObject(resultString.toString());
					// Only status 1 fills the overlay and saves a record. Status -20 calls
					// GetServerTime.getServerTime, and other values change nothing. A missing
					// "status" key throws and lands in the catch.
					int status = jsonObject.getInt("status");
					if (status == 1) {
						Context context = mContext;
						int faild_error_log = jsonObject.getInt("faild_error_log");

						if (faild_error_log == 0) {

							Context context1 = mContext;
						} else if (faild_error_log == 1) {

							Context context1 = mContext;
							String iso = EZSingletonHelper.getCurrentCode(MyApplication.getInstance()).getIso_code();
							if (iso != null && ("US/USA".equals(iso) || "US / USA".equals(iso))) {

								Context context2 = mContext;
							}
							if (iso != null && ("IN/IND".equals(iso) || "IN / IND".equals(iso))) {

								Context context2 = mContext;
							}
							if (iso != null && ("IQ/IRQ".equals(iso) || "IQ / IRQ".equals(iso))) {

								Context context2 = mContext;
							}
							if (iso != null && ("EG/EGY".equals(iso) || "EG / EGY".equals(iso))) {

								Context context2 = mContext;
							}
							if (iso != null && ("ID/IDN".equals(iso) || "ID / IDN".equals(iso))) {

								Context context2 = mContext;
							}

						}
						int area_error_log = jsonObject.getInt("area_error_log");
						if (area_error_log == 0) {
							Context context1 = mContext;
						} else if (area_error_log == 1) {

							Context context1 = mContext;
							String iso2 = EZSingletonHelper.getCurrentCode(MyApplication.getInstance()).getIso_code();
							if (iso2 != null && ("US/USA".equals(iso2) || "US / USA".equals(iso2))) {
								Context context2 = mContext;

							}
							if (iso2 != null && ("IN/IND".equals(iso2) || "IN / IND".equals(iso2))) {
								Context context2 = mContext;

							}
							if (iso2 != null && ("IQ/IRQ".equals(iso2) || "IQ / IRQ".equals(iso2))) {
								Context context2 = mContext;

							}
							if (iso2 != null && ("EG/EGY".equals(iso2) || "EG / EGY".equals(iso2))) {
								Context context2 = mContext;

							}
							if (iso2 != null && ("ID/IDN".equals(iso2) || "ID / IDN".equals(iso2))) {
								Context context2 = mContext;

							}

						}
						// getString throws when a key is absent. The remaining updates then stop,
						// so a successful response needs name, report_count, type_label,
						// old_tel_number, format_tel_number, belong_area, and avatar for
						// non-contacts.
						String name = jsonObject.getString("name");
						if (LogE.isLog) {
							LogE.e("searchNumber", "查询出来的名字:" + name);
						}
						if (name != null && !"".equals(name)) {
							searchResult.setName(name);
							if (LogE.isLog) {
								LogE.e("searchNumber", "识别出名字");
							}
							String tag3 = UmengUtils.SEARCH_NAME_OK;
							if (strName != null && "".equals(strName)) {
								Context context2 = mContext;
								String iso3 = EZSingletonHelper.getCurrentCode(MyApplication.getInstance()).getIso_code();
								if (iso3 != null && ("US/USA".equals(iso3) || "US / USA".equals(iso3))) {

									Context context3 = mContext;
								}
								if (iso3 != null && ("IN/IND".equals(iso3) || "IN / IND".equals(iso3))) {

									Context context3 = mContext;
								}
								if (iso3 != null && ("IQ/IRQ".equals(iso3) || "IQ / IRQ".equals(iso3))) {

									Context context3 = mContext;
								}
								if (iso3 != null && ("EG/EGY".equals(iso3) || "EG / EGY".equals(iso3))) {

									Context context3 = mContext;
								}
								if (iso3 != null && ("ID/IDN".equals(iso3) || "ID / IDN".equals(iso3))) {

									Context context3 = mContext;
								}
							}
						} else {
							Context context2 = mContext;
						}

						// An empty count counts as 0. A non-numeric one throws
						// NumberFormatException, which is caught and stops the remaining updates.
						String count = jsonObject.getString("report_count");
						int reportCount = 0;
						if (!"".equals(count)) {
							reportCount = Integer.parseInt(count);
						}
						String typeLabel = jsonObject.getString("type_label");
						searchResult.setType(typeLabel);
						// Marks spam when either signal is present: report_count "3" with an empty
						// label is spam, while "" with "" is not.
						if (typeLabel != null && (reportCount > 0 || !"".equals(typeLabel))) {
							searchResult.setIsSpam(true);
							if (strName != null && "".equals(strName)) {
								Context context3 = mContext;
								String iso4 = EZSingletonHelper.getCurrentCode(MyApplication.getInstance()).getIso_code();
								if (iso4 != null && ("US/USA".equals(iso4) || "US / USA".equals(iso4))) {

									Context context4 = mContext;
								}
								if (iso4 != null && ("IN/IND".equals(iso4) || "IN / IND".equals(iso4))) {

									Context context4 = mContext;
								}
								if (iso4 != null && ("IQ/IRQ".equals(iso4) || "IQ / IRQ".equals(iso4))) {

									Context context4 = mContext;
								}
								if (iso4 != null && ("EG/EGY".equals(iso4) || "EG / EGY".equals(iso4))) {

									Context context4 = mContext;
								}
								if (iso4 != null && ("ID/IDN".equals(iso4) || "ID / IDN".equals(iso4))) {

									Context context4 = mContext;
								}
							}
						} else {
							searchResult.setIsSpam(false);
						}

						// For is_contacts == 0 the photo comes from the device contacts, looked up
						// with the unstripped old_number. Otherwise a non-empty server avatar is
						// loaded into the head view.
						if (is_contacts == 0) {
							getContactsPhoto(old_number);
						} else {
							String icon = jsonObject.getString("avatar");

							if (LogE.isLog) {
								LogE.e("searchNumber", "陌生人头像：" + icon);
							}

							if (icon != null && !"".equals(icon)) {
								searchResult.setIcon(icon);
								isHasIcon = true;
								ImageLoader.getInstance().displayImage(icon, mHeadView);
							}

						}
						// Name priority is the stored strName, then the server name, then the
						// number fields. format_tel_number overwrites old_tel_number when both are
						// present. resultName becomes the name saved to the database.
						String resultName = "";
						if (strName != null && !"".equals(strName)) {
							nameTv.setText(strName);
							nameTv.setVisibility(View.VISIBLE);
							resultName = strName;
						} else if (searchResult.getName() != null && !"".equals(searchResult.getName())) {
							nameTv.setText(searchResult.getName());
							nameTv.setVisibility(View.VISIBLE);
							resultName = searchResult.getName();
						} else {
							resultName = old_number;
							String old_tel_number = jsonObject.getString("old_tel_number");
							if (old_tel_number != null && !"".equals(old_tel_number)) {
								nameTv.setText(old_tel_number);
							}

							String format_tel_number = jsonObject.getString("format_tel_number");
							if (format_tel_number != null && !"".equals(format_tel_number)) {
								nameTv.setText(format_tel_number);
							}
						}

						if (LogE.isLog) {
							LogE.e("searchNumber", "名字：" + strName);
						}

						// The server's old_tel_number is kept on the result and later becomes the
						// number stored in the database record.
						String old_tel_number2 = jsonObject.getString("old_tel_number");
						if (old_tel_number2 != null && !"".equals(old_tel_number2)) {
							searchResult.setOld_tel_number(old_tel_number2);
						}

						// A formatted number, when present, replaces the text on the number line.
						String format_tel_number2 = jsonObject.getString("format_tel_number");
						if (format_tel_number2 != null && !"".equals(format_tel_number2)) {
							numberTv.setText(format_tel_number2);
						}

						String belong_area = jsonObject.getString("belong_area");
						if (LogE.isLog) {
							LogE.e("searchNumber", "归属地:" + belong_area);
						}

						// The location row is shown only when belong_area is non-empty; otherwise
						// it is removed from the layout.
						if (belong_area != null && !"".equals(belong_area)) {

							if (LogE.isLog) {
								LogE.e("searchNumber", "识别出归属地");
							}
							String tag6 = UmengUtils.SEARCH_LOCATION_OK;
							searchResult.setLocation(belong_area);
							locationTv.setVisibility(View.VISIBLE);
							locationTv.setText(searchResult.getLocation());
						} else {
							locationTv.setVisibility(View.GONE);
						}

						// A non-empty label alone shows the badge; report_count cannot trigger it.
						// Without a stored name, the head view becomes the red scam icon,
						// replacing a photo or avatar set just above.
						if (typeLabel != null && !"".equals(typeLabel) && reportCount >= 0) {

							if (LogE.isLog) {
								LogE.e("searchNumber", "识别出骚扰号码");
							}
							String tag7 = UmengUtils.SEARCH_SPAM;
							if (LogE.isLog) {
								LogE.e("searchNumber", "strName:" + strName);

							}

							if (strName == null || "".equals(strName)) {
								mHeadView.setImageResource(R.drawable.ic_scam_red);
								mTvSpam.setText(typeLabel);
								mTvSpam.setVisibility(View.VISIBLE);
							}
						}

						// Saves one record per successful lookup. The number is old_tel_number,
						// which may be empty, and the name follows the priority described above.
						LocationBean locationBean = new LocationBean();
						locationBean.setNumber(old_tel_number2);
						locationBean.setLocation(belong_area);
						locationBean.setName(resultName);
						RecordCallDb.get().saveLocationBean(locationBean);

						if (LogE.isLog) {
							LogE.e("alldata", "悬浮窗上保存的数据");
						}

					} else if (status == -20) {
						GetServerTime.getServerTime(mContext);
						Context context5 = mContext;
					} else {
						Context context6 = mContext;
					}
				} catch (Exception e) {
					// A parse or key error stops the remaining updates. Fields already set stay on
					// screen, and no record is saved.
					e.printStackTrace();
					Context context7 = mContext;
					if (LogE.isLog) {
						LogE.e("searchNumber", "出错了：" + e.getMessage());
					}
				}
			}
		}
	}
}
