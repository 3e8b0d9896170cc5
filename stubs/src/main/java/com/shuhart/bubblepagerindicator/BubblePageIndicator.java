package com.shuhart.bubblepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the BubblePageIndicator library view: a row of dots, one per page of a ViewPager,
 * the current page's dot dark. At most "on surface" dots are shown full size, in a window that
 * moves to keep the current page in it; where pages lie beyond the window, up to "rising" smaller
 * dots on that side say so.
 */
public class BubblePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mSurfaceCount = 5;
    private int mRisingCount = 0;
    private int mCurrentItem;
    private int mFirstOnSurface;

    public BubblePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dots follow the pager's page changes from here on.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentItem(position);
            }
        });
        setCurrentItem(viewPager.getCurrentItem());
    }

    public void setOnSurfaceCount(int count) {
        mSurfaceCount = count;
        setCurrentItem(mCurrentItem);
    }

    public void setRisingCount(int count) {
        mRisingCount = count;
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        if (item < mFirstOnSurface) {
            mFirstOnSurface = item;
        } else if (item >= mFirstOnSurface + mSurfaceCount) {
            mFirstOnSurface = item - mSurfaceCount + 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = (mViewPager == null || mViewPager.getAdapter() == null) ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) return;

        int first = Math.max(0, Math.min(mFirstOnSurface, count - mSurfaceCount));
        int last = Math.min(count, first + mSurfaceCount) - 1;
        int risingLeft = Math.min(mRisingCount, first);
        int risingRight = Math.min(mRisingCount, count - 1 - last);

        float radius = (getHeight() - getPaddingTop() - getPaddingBottom()) / 4f;
        float step = radius * 3;
        int dots = risingLeft + (last - first + 1) + risingRight;
        float x = (getWidth() - (dots - 1) * step) / 2;
        float y = getHeight() / 2f;

        for (int i = first - risingLeft; i <= last + risingRight; i++, x += step) {
            boolean onSurface = i >= first && i <= last;
            mPaint.setColor(i == mCurrentItem ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, y, onSurface ? radius : radius / 2, mPaint);
        }
    }
}
