/*
 * Draws one dot for each page of the attached pager in a centred row, with the current page's dot
 * in the accent colour and the rest in the separator colour. setViewPager registers this view as
 * the pager's page-change listener and reads the current item. After that, onPageSelected updates
 * currentPage and redraws. Nothing is drawn until a pager with an adapter is set, and the dot
 * count is read again from the adapter on every draw.
 */
package com.mivalio.plugin.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mivalio.R;

/**
 * A row of dots under a pager, one a page, with the current page's dot in the accent colour.
 */
public class InkPageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float DOT_RADIUS_DP = 4f;
    private static final float DOT_GAP_DP = 8f;

    private final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private int currentPage;

    public InkPageIndicator(Context context) {
        this(context, null);
    }

    public InkPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        unselectedPaint.setColor(ContextCompat.getColor(context, R.color.seperator_color));
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Shows the pager's pages and follows its scrolling.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager, no adapter or an adapter with no pages, the count is 0 and the method
        // draws nothing.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = DOT_RADIUS_DP * density;
        float step = 2 * radius + DOT_GAP_DP * density;
        // The row's width is count steps minus the one gap that would follow the last dot. At
        // density 2 the radius is 8 px and a step is 32 px, so three dots take 96 − 16 = 80 px. In
        // a 200 px view the centres then fall at (200 − 80) / 2 + 8 = 68, then 100 and 132.
        float left = (getWidth() - (count * step - DOT_GAP_DP * density)) / 2f + radius;
        float centreY = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, centreY, radius, i == currentPage ? selectedPaint : unselectedPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    /**
     * Scroll offsets and scroll states are ignored, so the highlight jumps to a dot only when a
     * page becomes selected.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
