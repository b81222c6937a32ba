/*
 * Animates its own layout height between 0 and the content's measured height, tracking the wanted
 * state in isExpand. Only one animator runs at a time: a new request cancels the old one and
 * starts from the height reached so far. At the end of an expand it switches back to wrap-content.
 */
package com.prilavio.acr.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Layout that shows or hides its content by animating its height. Collapsed, its height is 0;
 * expanded, it wraps its content.
 */
public class ExpandLayout extends FrameLayout {
    private static final long DURATION = 300L;
    private boolean isExpand = true;
    private ValueAnimator animator;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the state at once, without animation.
     */
    public void initExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (animator != null) {
            // Cancelling first keeps a running animation from overwriting the height set here.
            animator.cancel();
        }
        setViewHeight(isExpand ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void expand() {
        isExpand = true;
        animateHeight(getContentHeight());
    }

    public void collapse() {
        isExpand = false;
        animateHeight(0);
    }

    public void toggleExpand() {
        if (isExpand) {
            collapse();
        } else {
            expand();
        }
    }

    /**
     * Height the content needs at the current width.
     */
    private int getContentHeight() {
        // Before the first layout the width is 0, so the parent's inner width stands in for it.
        // Without either, the content is measured at its natural width.
        int width = getWidth();
        if (width == 0 && getParent() instanceof View) {
            View parent = (View) getParent();
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // An unspecified height lets the content report everything it needs, which becomes the
        // target.
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    private void animateHeight(int target) {
        if (animator != null) {
            animator.cancel();
        }
        // The state is captured now, so a later toggle cannot change what this animator does when
        // it ends.
        final boolean wrapAtEnd = isExpand;
        // Starting from the current height lets a reversal mid-way continue smoothly instead of
        // jumping.
        animator = ValueAnimator.ofInt(getHeight(), target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setViewHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android calls onAnimationEnd after a cancel too. The flag keeps a cancelled
                // expand from snapping to wrap-content while the next animation runs.
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Expanded, the layout follows later changes of its content again.
                if (!canceled && wrapAtEnd) {
                    setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        animator.start();
    }

    private void setViewHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        // setLayoutParams requests a new layout, which applies the height.
        setLayoutParams(params);
    }
}
