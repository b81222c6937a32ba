/*
 * Shows one full-width overlay card above other apps and the lock screen, holding a name, number,
 * location and an embedded RecordBallView. getInstance creates the single instance, which builds
 * the window parameters and inflates the card; showWindow checks overlay permission, adds the card
 * and writes the given text into the name field. Each touch gesture locks to one axis: vertical
 * drags move the card and store its y in preferences, horizontal drags beyond 150 px dismiss it
 * and shorter ones snap back. isShow keeps adds and removes paired, and the static isRecreate flag
 * forces a fresh inflate on the next show.
 */
package com.prilavio.acr.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.application.MyApplication;
import com.prilavio.acr.model.RoundImageView;
import com.prilavio.acr.utis.AppPreferences;
import com.prilavio.acr.utis.LogE;
import com.prilavio.acr.utis.TypeUtils;
import com.prilavio.acr.utis.Utils;
import com.prilavio.acr.view.RecordBallView;

/**
 * 公用电话  窗口管理
 */

public class BlockWindow {
    /**
     * Lazily created by getInstance while holding the class lock.
     */
    private static BlockWindow instance = null;
    private WindowManager mWindow;
    private View view;
    private WindowManager.LayoutParams wmParams;
    private LinearLayout mFloatBg1;
    private RoundImageView mIvHead;
    private TextView mTvName;
    private TextView mTvSpam;
    private TextView mTvNumber;
    private TextView mTvLocation;
    private ImageView mIvClose;
    /**
     * True while the card is in the window; addView and removeView use it so the card is not added
     * twice or removed when absent.
     */
    private boolean isShow;
    /**
     * Touch position inside the card at ACTION_DOWN, subtracted from raw screen coordinates so the
     * point under the finger stays put while dragging.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    private int x;
    private int y;
    private float moveX;
    private float moveY;
    /**
     * Axis lock for one gesture: isfirst stays true until the direction is chosen, after which at
     * most one of isx and isy is true.
     */
    private boolean isfirst;
    private boolean isx;
    private boolean isy;
    /**
     * Window x at the start of the gesture, restored when a horizontal drag is too short to
     * dismiss.
     */
    private int old_x;
    /**
     * Static so setIsRecreate works before the instance exists; initLayout clears it.
     */
    private static boolean isRecreate = false;
    private RecordBallView mIvRecFail;
    private TextView mTvAppnameSuccess;
    public static BlockWindow getInstance() {
        synchronized (BlockWindow.class) {
            if (instance == null) {
                instance = new BlockWindow();
            }
            return instance;
        }
    }

    private BlockWindow() {

        initWindow();
        initLayout();
    }

    private void initWindow() {
        mWindow = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

        wmParams = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays; older releases
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.format = PixelFormat.RGBA_8888;  //使背景透明
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;  //点击外部可以操作界面
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;  //屏幕触摸出去
        wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;  //允许窗口超出屏幕
        wmParams.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;  //锁屏时显示
        wmParams.windowAnimations = android.R.style.Animation_Translucent;//设置窗口入场动画为透明动画

        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;  //窗口高度
        // Full width, so x is 0 when the card sits in place and horizontal drags slide the whole
        // card sideways.
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;   //窗口宽度

        //设置初始位置
        wmParams.y = AppPreferences.getXuanfuPosition(MyApplication.getInstance());   //y轴坐标
    }

    private void initLayout() {
        isRecreate = false;
        // Inflated without a parent because the view is attached straight to the WindowManager.
        view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.window_block, null);
        mFloatBg1 = (LinearLayout) view.findViewById(R.id.float_bg1);
        mIvHead = (RoundImageView) view.findViewById(R.id.iv_head);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvSpam = (TextView) view.findViewById(R.id.tv_spam);
        mTvNumber = (TextView) view.findViewById(R.id.tv_number);
        mTvLocation = (TextView) view.findViewById(R.id.tv_location);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        mIvRecFail= (RecordBallView) view.findViewById(R.id.iv_rec_fail);
        mTvAppnameSuccess = (TextView) view.findViewById(R.id.tv_appname_success);
        Typeface typeface = TypeUtils.getRegular();
        mTvName.setTypeface(typeface, Typeface.BOLD);
        mTvSpam.setTypeface(typeface);
        mTvNumber.setTypeface(typeface);
        mTvLocation.setTypeface(typeface);
        mTvAppnameSuccess.setTypeface(typeface);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView();
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Starts a gesture: stores the touch offset, clears the axis lock and
                    // remembers the current x.
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        isfirst = true;
                        isx = isy = false;

                        old_x = wmParams.x;
                        break;
                    case MotionEvent.ACTION_MOVE:

                        moveX = event.getRawX();
                        moveY = event.getRawY();

                        // The axis is chosen on the first move where both offsets from the touch
                        // point are non-zero. Vertical wins unless the horizontal distance exceeds
                        // the vertical by more than 2 px: dx 5, dy 2 gives horizontal, while dx 4,
                        // dy 2 and dx 1, dy 3 give vertical. While either offset is still 0 the
                        // move is skipped.
                        if (isfirst) {
                            x = (int) (event.getX() - mTouchStartX);
                            y = (int) (event.getY() - mTouchStartY);
                            if (x != 0 && y != 0) {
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
                                        if (y > -x) {
                                            isy = true;
                                            isx = false;
                                        } else {
                                            if ((-x) - y > 2) {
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
                                            if ((-x) - (-y) > 2) {
                                                isx = true;
                                                isy = false;
                                            } else {
                                                isx = false;
                                                isy = true;
                                            }
                                        }
                                    }

                                }

                                isfirst = false;
                            } else {
                                // 方向尚未确定，本次不移动
                                break;
                            }
                        }
                        try {
                            if (isy) {
                                // The y is stored in wmParams first, but the window only moves
                                // while it lies strictly between 0 and the display height minus
                                // the card height, so the card stops at the edges.
                                wmParams.y = (int) (moveY - mTouchStartY);
                                if (wmParams.y <= (Utils.dip2px(MyApplication.getInstance(), 0)) || wmParams.y >= mWindow.getDefaultDisplay().getHeight() - v.getHeight()) {
                                } else {
                                    mWindow.updateViewLayout(v, wmParams);

                                }
                            }
                            if (isx) {
                                // Horizontal moves have no bounds; FLAG_LAYOUT_NO_LIMITS lets the
                                // card slide past the screen edge.
                                wmParams.x = (int) (moveX - mTouchStartX);
                                mWindow.updateViewLayout(v, wmParams);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Ends a gesture using the last raw position from ACTION_MOVE; if no axis was
                    // chosen, nothing changes.
                    case MotionEvent.ACTION_UP:
                        try {
                            if (isy) {
                                wmParams.y = (int) (moveY - mTouchStartY);
                                if (wmParams.y <= (Utils.dip2px(MyApplication.getInstance(), 0)) || wmParams.y >= mWindow.getDefaultDisplay().getHeight() - v.getHeight()) {
                                } else {
                                    mWindow.updateViewLayout(v, wmParams);
                                    // Only positions inside the allowed range reach this point, so
                                    // the saved y is what addView restores next time.
                                    if (wmParams.y > 0) {
                                        AppPreferences.setXuanfuPosition(MyApplication.getInstance(),wmParams.y);
                                    }
                                }
                            }
                            if (isx) {
                                // The new window x is compared, so with old_x at 0 a touch at card
                                // x 100 released at raw x 260 gives 160 and hides the card, while
                                // a release at raw x 200 gives 100 and restores old_x.
                                if (((int) (moveX - mTouchStartX)) > 150 || (int) (moveX - mTouchStartX) < -150) {
                                    hideWindow();
                                } else {
                                    wmParams.x = old_x;
                                    mWindow.updateViewLayout(v, wmParams);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mTouchStartX = mTouchStartY = 0;
                        break;
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        });

    }

    public void hideWindow() {
        removeView();
    }

    private void resetLayout() {

    }

    private void getContactsPhoto(String phoneNumber) {
    }

    private void searchNumber(String number, int type) {

    }

    /**
     * Null or empty text leaves the previous name in place.
     */
    private void setData(String name, int type) {
        if (name != null && !"".equals(name)) {
            mTvName.setText(name);
            getContactsPhoto(name);
        }
    }

    private void addView() {
        try {
            if (mWindow != null) {
                // A card already on screen is removed first, since adding a view that is already
                // attached would throw.
                if (isShow) {
                    removeView();
                }
                // Re-inflates after setIsRecreate(true), replacing the old views together with
                // their listeners and state.
                if ((view == null) || (isRecreate == true)) {
                    if(LogE.isLog){
                        LogE.e("wbb", "布局重新创建");
                    }
                    initLayout();
                }
                // Reloads the stored y each time, so the last position saved by a vertical drag is
                // used.
                wmParams.y = AppPreferences.getXuanfuPosition(MyApplication.getInstance());
                mWindow.addView(view, wmParams);
                isShow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(LogE.isLog){
                LogE.e("wbb", "Exception: " + e.getMessage());
            }
        }
    }

    private void removeView() {
        try {
            if (isShow && mWindow != null) {
                // x is reset so a card swiped off the side reappears in place on the next show;
                // removeViewImmediate detaches it before returning.
                wmParams.x =0;
                mWindow.removeViewImmediate(view);
                isShow = false;
                resetLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setIsRecreate(boolean isre) {
        isRecreate = isre;
    }

    public void showWindow(String tel, int destoryType) {

        // Without overlay permission this does nothing; otherwise the given number is written into
        // the name field.
        if (Utils.isOpenWindowPermission(MyApplication.getInstance())) {
            addView();
            setData(tel, destoryType);
        }
    }


}
