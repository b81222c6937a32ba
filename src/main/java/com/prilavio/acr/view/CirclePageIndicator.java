/*
 * Draws page dots for a ViewPager it subscribes to. The pager's callbacks update currentPage and
 * pageOffset, and onDraw places the filled dot from them. The size comes from the adapter's page
 * count, so nothing is drawn before setViewPager or without an adapter.
 */
package com.prilavio.acr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.prilavio.acr.R;

/**
 * One dot per page of a ViewPager. The dot of the current page is blue and slides to the next dot
 * while the pages scroll.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager mViewPager;
    private int currentPage;
    private float pageOffset;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels; at density 2 this is 8 px.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(ContextCompat.getColor(context, R.color.color_DEDEDE));
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorblue));
    }

    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Takes the pager's page at once, so the right dot is filled before any scroll event.
        currentPage = mViewPager.getCurrentItem();
        // A new pager can change the dot count, so the width is measured again.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots are spaced three radii apart, centre to centre.
        int count = getCount();
        // Three dots at radius 8 need 3·16 + 2·8 + 1 = 65 px, plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + (count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float totalWidth = (count - 1) * step;
        // Centres the row between the paddings. With 65 px inside and 48 px from the first centre
        // to the last, the first centre sits 8.5 px in.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, pagePaint);
        }
        // On page 1 halfway to page 2 the offset is 0.5, so the dot sits 1.5 steps from the first
        // centre, which is 36 px at radius 8.
        canvas.drawCircle(left + (currentPage + pageOffset) * step, cy, radius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Selection clears the offset, so the filled dot rests on the selected page until the next
        // scroll callback moves it.
        pageOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
