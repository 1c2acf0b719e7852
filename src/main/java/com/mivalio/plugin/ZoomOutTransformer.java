package com.mivalio.plugin;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pager transformer that shrinks and fades the pages beside the current one, so the page in the
 * middle stands out.
 */
public class ZoomOutTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    /**
     * The position is the page's offset from the current page in page widths: 0 is centred, -1 a
     * page to the left, 1 a page to the right.
     */
    @Override
    public void transformPage(View page, float position) {
        // Capped at 1, so pages further than one width away shrink and fade no further.
        float distance = Math.min(1f, Math.abs(position));
        // For example, position 0.5 gives scale 0.925 and alpha 0.75; position 1 or beyond gives
        // 0.85 and 0.5.
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
