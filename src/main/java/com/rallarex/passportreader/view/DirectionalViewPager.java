/*
 * Reuses ViewPager's horizontal paging for vertical mode. Each touch point is remapped so that
 * vertical movement becomes horizontal, and a page transformer cancels the horizontal slide and
 * moves each page along y instead. The transformer is installed only by setOrientation; the field
 * alone changes touch handling only.
 */
package com.rallarex.passportreader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages horizontally (orientation 0) or vertically (orientation 1). Vertically,
 * each page is moved into place along y and the touch coordinates are swapped, so a swipe up
 * shows the next page.
 */
public class DirectionalViewPager extends ViewPager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    private int orientation = HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        setPageTransformer(false, orientation == VERTICAL ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // ViewPager lays a page out at position × width. The -position shift puts it back
                // at x 0, and +position × height puts the next page below (1) and the previous one
                // above (-1).
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        } : null);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        // Maps y to x scaled by width/height, and x to y scaled by height/width. On a 1000×2000
        // view, (500, 1600) becomes (800, 1000). The event is changed in place.
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (orientation != VERTICAL) {
            return super.onInterceptTouchEvent(event);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        // The shared event is swapped back before it goes on to children. Swapping twice restores
        // the original point exactly.
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(orientation == VERTICAL ? swapXY(event) : event);
    }
}
