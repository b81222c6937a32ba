/*
 * Runs a circular reveal that grows or shrinks a target view from the centre of another view, then
 * sets the target's final visibility and tells an optional listener. show and hide both route into
 * one private method with a flag that picks the direction. Below Lollipop there is no animation:
 * the visibility change and the callback happen at once. The listener sits in one field that is
 * read only when an animation ends, so replacing it mid-animation changes who gets the callback.
 */
package com.prilavio.acr.anime;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * 播放动画
 */
public class CircularRevealAnim {

    /**
     * Reveal length in milliseconds; with the linear interpolator the radius changes at a constant
     * rate over this time.
     */
    public static final long DURATION = 1400L;
    /**
     * Optional; every callback site checks it for null before calling it.
     */
    private AnimListener mListener;

    public void setAnimListener(AnimListener listener) {
        mListener = listener;
    }

    @SuppressLint("NewApi")
    private void actionOtherVisible(final boolean isShow,View view,final View animView){
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            if(isShow){
                animView.setVisibility(View.VISIBLE);
                if(mListener!=null)mListener.onShowAnimationEnd();
            }else{
                animView.setVisibility(View.GONE);
                if(mListener!=null)mListener.onHideAnimationEnd();
            }
        }else{
            //获得圆心位置（view的中心点）
            int[] location = new int[2];
            // Both centres are measured in window coordinates so that they can be subtracted from
            // each other directly.
            view.getLocationInWindow(location);
            int cx = location[0]+view.getWidth()/2;
            int cy = location[1]+view.getHeight()/2;

            int[] location2 = new int[2];
            animView.getLocationInWindow(location2);
            //计算半径
            int animCx = location2[0] +animView.getWidth()/2;
            int animCy = location2[1] +animView.getHeight() /2;
            // The offsets and the centre are taken inside animView, whose own coordinates the reveal
            // uses.
            int dx = cx<animCx ? animView.getWidth()-(cx-location2[0]) : cx-location2[0];
            int dy = cy<animCy ? animView.getHeight()-(cy-location2[1]) : cy-location2[1];
            // dx and dy reach the edge of animView farthest from the centre, so the radius is the
            // distance to its farthest corner and the circle covers the whole view; for animView
            // at x=0 and 1000 wide, a centre at x=100 gives dx=1000-100=900, and a centre at x=900
            // gives dx=900.
            final float fDistance = (float) Math.sqrt(dy*dy+dx*dx);
            float startRadius = isShow ? 0 : fDistance;
            float endRadius = isShow ? fDistance : 0;
            // The reveal centre is passed relative to animView's own top-left corner.
            Animator animator = ViewAnimationUtils.createCircularReveal(animView,cx-location2[0],cy-location2[1],startRadius,endRadius);
            //显示动画视图
            animView.setVisibility(View.VISIBLE);
            //设置动画的持续时间
            animator.setDuration(DURATION);
            animator.setInterpolator(new LinearInterpolator());
            // The final visibility is applied only when the animation ends, so a view being hidden
            // stays visible while it shrinks.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if(isShow){
                        animView.setVisibility(View.VISIBLE);
                        if(mListener!=null)mListener.onShowAnimationEnd();
                    }else{
                        animView.setVisibility(View.GONE);
                        if(mListener!=null)mListener.onHideAnimationEnd();
                    }
                }
            });
            //启动动画
            animator.start();
        }

    }

    /**
     * @param otherView：播放动画的view（中心点）
     * @param animView：播放动画的（视图动画）
     */
    public void hide(View otherView,View animView) {
        actionOtherVisible(false,otherView,animView);
    }

    /**
     * @param otherView：播放动画的view（中心点）
     * @param animView：播放动画的（视图动画）
     */
    public void show(View otherView,View animView) {
        actionOtherVisible(true,otherView,animView);
    }

    public interface AnimListener{
        public void onHideAnimationEnd();
        public void onShowAnimationEnd();
    }
}
