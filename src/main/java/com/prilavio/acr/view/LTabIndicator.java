/*
 * Draws a strip of page titles for a ViewPager, with a coloured line under the current one.
 * setViewPager builds one equally weighted TextView per adapter page and registers a listener.
 * From then on, the pager's scroll callbacks store the page and fraction in currentPosition and
 * currentPositionOffset, scroll the strip and redraw. Page selection recolours the titles through
 * selectedPosition. onDraw reads only those fields and the tab bounds, so the line slides between
 * neighbouring tabs during a drag. The adapter must be set on the pager first, because its count
 * and titles are read once in setViewPager.
 */
package com.prilavio.acr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one title per page, taken from the adapter's getPageTitle, with an
 * indicator line under the current tab that follows the pager while it scrolls. A tap on a title
 * opens its page.
 */
public class LTabIndicator extends HorizontalScrollView {
    // Title size in sp, and the title colours. Set them before setViewPager.
    public int tabTextSize = 14;
    public int textUnselectColor = 0xFF6E7A87;
    public int textSelectedColor = 0xFF0084FF;

    /**
     * The two line colours are read on every onDraw, so their setters need only call invalidate.
     */
    private int indicatorColor = 0xFF0084FF;
    private int underlineColor = 0x1A000000;
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    /**
     * The only child of this scroll view: child index i is page i, which scrollToChild,
     * updateTabStyles and onDraw rely on.
     */
    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint();
    private ViewPager pager;
    /**
     * currentPosition and currentPositionOffset follow the live scroll: the left page and the
     * fraction, from 0 to 1, toward the next one. selectedPosition follows the selected page and
     * only drives the text colour.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    private int selectedPosition = 0;

    public LTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to at least the strip's width, so weighted tabs
        // fill it when they fit. setWillNotDraw(false) lets onDraw run, because a ViewGroup skips
        // its own drawing by default.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to whole pixels, rounded to nearest. At density 1.5: 2·1.5+0.5 = 3.5 gives 3
        // px, 1.5+0.5 gives 2 px, and 18+0.5 gives 18 px of padding.
        indicatorHeight = (int) (2 * density + 0.5f);
        underlineHeight = (int) (1 * density + 0.5f);
        tabPadding = (int) (12 * density + 0.5f);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new PageListener());
        // Clears old tabs so a second call rebuilds the strip from the current adapter rather than
        // appending to it.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Puts the line and the highlight on the pager's current page without waiting for a scroll
        // callback.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // The captured final position makes tab i always select page i; the pager field is read at
        // click time.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // The tabs share the width equally.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void updateTabStyles() {
        // Reapplies size and colour to every tab, so changes to the public fields show at the next
        // setViewPager or page selection.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
            tab.setTextColor(i == selectedPosition ? textSelectedColor : textUnselectColor);
        }
    }

    /**
     * Scroll x is the tab's left edge, plus offset times its width, minus half the free space.
     * Strip 400 wide, tab 100 wide at left 600, offset 0: 600 − 150 = 450, so the tab sits at
     * 150..250, centred. Offset 0.5 adds 50, moving halfway toward the next tab.
     * HorizontalScrollView clamps values out of range.
     */
    private void scrollToChild(int position, float offset) {
        View child = tabsContainer.getChildAt(position);
        // getChildAt gives null for an index with no tab, such as before setViewPager; then
        // nothing scrolls.
        if (child == null) {
            return;
        }
        // Keeps the current tab in the middle when the titles are wider than the strip.
        scrollTo(child.getLeft() + (int) (offset * child.getWidth()) - (getWidth() - child.getWidth()) / 2, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        // With no tabs nothing is drawn, and the getChildAt calls below would return null.
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        rectPaint.setColor(underlineColor);
        // The underline spans the whole container, not only the visible part, so it scrolls with
        // the tabs. It is drawn first, so the indicator paints over it.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // Between two pages the line lies between their tabs, in proportion to the scroll.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Tabs at 0..100 and 100..250 with offset 0.4: left = 0.4·100 + 0.6·0 = 40 and right =
        // 0.4·250 + 0.6·100 = 160. At offset 0, or on the last tab, the line matches the current
        // tab.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called many times during a drag and settle; storing the state and invalidating is
            // what moves the line.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToChild(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Only the colours change here; the line and the scroll follow onPageScrolled.
            selectedPosition = position;
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager rests, the strip re-centres on its current item with no fraction, so
            // it ends aligned even if the last scroll callback left one.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }
    }
}
