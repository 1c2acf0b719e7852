// Stand-in for the BlurKit library's BlurLayout (com.wonderkiln.blurkit, not served here): a plain
// FrameLayout for use in layouts. It blurs nothing.
package com.wonderkiln.blurkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BlurLayout extends FrameLayout {

    public BlurLayout(Context context) {
        super(context);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
