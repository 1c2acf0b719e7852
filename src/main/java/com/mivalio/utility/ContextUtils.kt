@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package com.mivalio.utility

import android.content.Context

/**
 * Pixels for a length in dp on this context's screen.
 *
 * @param [dp] : the length in dp.
 * @return the length in whole pixels.
 */
fun Context.convertDpToPixels(dp: Int): Int {
    return Utils.convertDpToPixels(this, dp)
}
