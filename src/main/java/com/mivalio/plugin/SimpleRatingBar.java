/*
 * Draws five stars in a row, each given a fifth of the padded width, and sets a whole-number
 * rating from touch. onTouchEvent turns the finger's x position into a star count and passes it to
 * setRating. setRating clamps it to 0 to 5, ignores an unchanged value, redraws, and tells the
 * listener with fromUser set to true. onDraw fills each star whose index is below the rating.
 * setRating is private and is called only from onTouchEvent, so touch is the only way the rating
 * changes.
 */
package com.mivalio.plugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivalio.R;

/**
 * A row of five stars; touching or dragging over it sets the rating to the whole number of stars
 * up to the finger, and the listener hears every change made.
 */
public class SimpleRatingBar extends View {

    private static final int NUMBER_OF_STARS = 5;

    /**
     * Hears a change of the rating.
     */
    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSize;
    private float rating;
    private OnRatingBarChangeListener listener;

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each star's natural size is 40 dp in pixels, and onMeasure asks for five of them plus
        // padding; at density 2 that is 80 px a star, or 400 px across before padding.
        starSize = (int) (40 * getResources().getDisplayMetrics().density);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        emptyPaint.setColor(ContextCompat.getColor(context, R.color.seperator_color));
        setClickable(true);
    }

    public float getRating() {
        return rating;
    }

    private void setRating(float rating, boolean fromUser) {
        // A touch left of the padding gives the ceiling of a negative number and ends at 0, and a
        // touch past the right edge, for example 5.2 star widths, gives 6 and ends at 5.
        float newRating = Math.max(0, Math.min(NUMBER_OF_STARS, rating));
        // Returning early on an equal value means that dragging within one star neither redraws
        // nor calls the listener again.
        if (newRating == this.rating) {
            return;
        }
        this.rating = newRating;
        invalidate();
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, fromUser);
        }
    }

    public void setOnRatingBarChangeListener(OnRatingBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(starSize * NUMBER_OF_STARS + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(starSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the gesture, so a sideways drag across
                // the stars keeps setting the rating; ACTION_UP lets the parent intercept again.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The rating is the number of star widths up to the finger, rounded up: with 80 px
                // stars and no padding, x = 170 gives 2.125, which becomes 3.
                setRating((float) Math.ceil((event.getX() - getPaddingLeft()) / starWidth()), true);
                return true;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                // Reporting the release as a click lets click listeners and accessibility services
                // see the tap.
                performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private float starWidth() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / NUMBER_OF_STARS;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = starWidth();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The outer radius is 45% of the smaller side of a star's cell, which leaves a margin
        // between neighbouring stars.
        float radius = Math.min(width, height) * 0.45f;
        float centerY = getPaddingTop() + height / 2;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float centerX = getPaddingLeft() + width * i + width / 2;
            buildStar(centerX, centerY, radius);
            // A star is filled when its index is below the rating, so a rating of 3 fills indices
            // 0, 1 and 2.
            canvas.drawPath(starPath, i < rating ? fillPaint : emptyPaint);
        }
    }

    /**
     * A five-pointed star around the centre, point up.
     */
    private void buildStar(float centerX, float centerY, float radius) {
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // The path has ten points 36 degrees apart, starting straight up at −90 degrees. Even
            // points lie on the outer radius and odd points at 45% of it, which alternates tips
            // and inner corners.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? radius : radius * 0.45f;
            float x = centerX + (float) (r * Math.cos(angle));
            float y = centerY + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
