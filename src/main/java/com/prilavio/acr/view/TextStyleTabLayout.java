/*
 * Tab bar that restyles each tab's text after every layout pass, setting the regular typeface in
 * bold at 16 sp.
 */
package com.prilavio.acr.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavio.acr.utis.TypeUtils;

public class TextStyleTabLayout extends TabLayout {
    private Typeface fontFace;
    public TextStyleTabLayout(Context context) {
        super(context);
    }

    public TextStyleTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextStyleTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Child 0 is taken as the strip holding the tab views, and each tab's direct
        // AppCompatTextView children are restyled, so tabs added later are covered on the next
        // layout. The typeface is loaded on first use and cached in fontFace; setTextSize with one
        // argument is in sp.
        ViewGroup viewGroup = (ViewGroup) getChildAt(0);
        int tabsCount = viewGroup.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup tabViewGroup = (ViewGroup) viewGroup.getChildAt(j);
            int tabChildCount = tabViewGroup.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = tabViewGroup.getChildAt(i);
                if (tabViewChild instanceof AppCompatTextView) {
                    if (fontFace == null) {
                        fontFace =TypeUtils.getRegular();
                    }
                    ((TextView) tabViewChild).setTypeface(fontFace,Typeface.BOLD);
                    ((TextView) tabViewChild).setTextSize(16);
                }
            }
        }
    }
}
