/*
 * Popup menu of up to three tappable text rows, inflated from popuwindow_layout and sized to its
 * content. The caller fills the rows with setText and passes one click listener for all rows with
 * setClickListener. It then calls show, which works as a toggle. If the popup is closed, show
 * opens it at the anchor's screen position, or at the bottom-right corner when too little screen
 * height remains below the anchor. If the popup is already open, show closes it.
 */
package com.prilavio.acr.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavio.acr.R;
import com.prilavio.acr.utis.TypeUtils;

public class TextPopupWindow extends PopupWindow {

    private Context context;
    //布局view
    private View conentView;
    // 布局
    private FrameLayout mPopuwindowLayoutSt;
    private TextView mPopuwindowLayoutStText;
    private FrameLayout mPopuwindowLayoutNd;
    private TextView mPopuwindowLayoutNdText;
    private FrameLayout mPopuwindowLayoutTh;
    private TextView mPopuwindowLayoutThText;
    private View.OnClickListener listener;
    // 屏幕的宽度和高度
    private int width;
    private int height;

    public TextPopupWindow(Context context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popuwindow_layout, null);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display size is read once here. Only height is used, by show, to judge the room left
        // below the anchor.
        width = windowManager.getDefaultDisplay().getWidth();
        height = windowManager.getDefaultDisplay().getHeight();
        setContentView(conentView);
        // Being focusable and outside-touchable lets a tap outside the popup, or the back key,
        // close it.
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // The transparent background keeps the look unchanged while giving the window a
        // background, which older Android versions need before outside touches dismiss it.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);
        // One regular typeface is applied to all three labels.
        Typeface tf = TypeUtils.getRegular();
        mPopuwindowLayoutSt = (FrameLayout) conentView.findViewById(R.id.popuwindow_layout_st);
        mPopuwindowLayoutStText = (TextView) conentView.findViewById(R.id.popuwindow_layout_st_text);
        mPopuwindowLayoutNd = (FrameLayout) conentView.findViewById(R.id.popuwindow_layout_nd);
        mPopuwindowLayoutNdText = (TextView) conentView.findViewById(R.id.popuwindow_layout_nd_text);
        mPopuwindowLayoutTh = (FrameLayout) conentView.findViewById(R.id.popuwindow_layout_th);
        mPopuwindowLayoutThText = (TextView) conentView.findViewById(R.id.popuwindow_layout_th_text);

        mPopuwindowLayoutStText.setTypeface(tf);
        mPopuwindowLayoutNdText.setTypeface(tf);
        mPopuwindowLayoutThText.setTypeface(tf);
    }

    /**
     * The same listener is attached to each row container, so it must tell rows apart by the
     * clicked view's id. The popup does not dismiss itself after a click.
     */
    public void setClickListener(View.OnClickListener listener){
        this.listener=listener;
        mPopuwindowLayoutSt.setOnClickListener(listener);
        mPopuwindowLayoutNd.setOnClickListener(listener);
        mPopuwindowLayoutTh.setOnClickListener(listener);

    }

    /**
     * 设置控件参数
     * @param width
     * @param height
     */
    public void setParam(int width, int height) {
        // Replaces the wrap-content size set in the constructor; accepts pixels or LayoutParams
        // constants.
        setWidth(width);
        setHeight(height);
    }

    /**
     * 设置控件text
     * @param texts
     */
    public void setText(String[] texts){
        // texts must be non-null and non-empty. A null first entry keeps the layout's default
        // text. Rows two and three are hidden when their entry is missing or null; for example,
        // {"A"} shows only the first row. A later call never makes a hidden row visible again.
        if (texts[0] != null) {
            mPopuwindowLayoutStText.setText(texts[0]);
        }
        if (texts.length > 1 && texts[1] != null) {
            mPopuwindowLayoutNdText.setText(texts[1]);
        } else {
            mPopuwindowLayoutNd.setVisibility(View.GONE);
        }
        if (texts.length > 2 && texts[2] != null) {
            mPopuwindowLayoutThText.setText(texts[2]);
        } else {
            mPopuwindowLayoutTh.setVisibility(View.GONE);
        }
    }

    /**
     * 显示弹窗
     * @param parent
     */
    public void show(View parent) {
        if (!this.isShowing()) {
            // Example: with a screen height of 1920 px and an anchor at y 1800, 120 px remain. A
            // popup measured at 150 px therefore goes to the bottom-right corner; otherwise its
            // top-left corner is placed at the anchor's top-left corner.
            int[] location = new int[2];
            // 获取view在当前窗口的绝对坐标
            parent.getLocationOnScreen(location);
            // 得到view 的Y坐标
            int y = location[1];
            // 快速获取contentView高度和宽度方法，如果用getX方法则都是0
            TextPopupWindow.this.getContentView().measure(0, 0);
            // 如果屏幕高度-y <= contentView高度
            if (height - y <= TextPopupWindow.this.getContentView()
                    .getMeasuredHeight()) {
                // 显示在屏幕右下角
                TextPopupWindow.this.showAtLocation(parent,
                        Gravity.END|Gravity.BOTTOM, 0, 0);
            } else {
                // 在view的位置弹出
                TextPopupWindow.this.showAtLocation(parent,
                        Gravity.NO_GRAVITY, location[0], location[1]);
            }
        } else {
            this.dismiss();
        }
    }
}
