/*
 * Wraps a ViewPager, its first child, so neighbouring pages can be drawn and swiped outside the
 * pager's bounds. Every constructor turns off clipping, and touches on the container are shifted
 * into pager coordinates and passed on.
 */
package com.melrobex.sencorhealth.graphics;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Holds a ViewPager as its first child and lets its neighbouring pages show and take swipes
 * outside the pager's own bounds.
 */
public class PagerContainer extends FrameLayout {
    private ViewPager mPager;

    public PagerContainer(Context context) {
        super(context);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a ViewPager, or this cast throws when inflation ends.
        mPager = (ViewPager) getChildAt(0);
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Moves the touch into the pager's coordinates, so swipes beside it reach it.
        ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        // For a pager with left 50, a touch at container x 30 reaches it as x -20.
        return mPager.dispatchTouchEvent(ev);
    }
}
