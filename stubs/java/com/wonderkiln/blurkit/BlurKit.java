// Stand-in for the BlurKit library's BlurKit (com.wonderkiln.blurkit, not served here). Nothing
// is blurred, so initialising does nothing.
package com.wonderkiln.blurkit;

import android.content.Context;

public final class BlurKit {

    private BlurKit() {
    }

    public static void init(Context context) {
    }
}
