@file:JvmName("ViewUtils")
@file:JvmMultifileClass

package com.mivalio.utility

import android.content.Context
import android.os.Build
import android.view.View
import android.widget.EditText

/**
 * This function is called to check whether the view is visible.
 *
 * @param [view] : view that is required to be checked whether it is visible or not.
 * @return boolean value tells whether view is visible or not.
 */
fun isVisible(view: View): Boolean {
    return view.visibility == View.VISIBLE
}

/**
 * This function is called to check whether the view is Gone.
 *
 * @param [view] : view that is required to be checked whether it is Gone or not.
 * @return boolean value tells whether view is gone or not.
 */
fun isGone(view: View): Boolean {
    return view.visibility == View.GONE
}

/**
 * This function is called to check whether the view is In-Visible.
 *
 * @param [view] : view that is required to be checked whether it is In-Visible or not.
 * @return boolean value tells whether view is hidden or not.
 */
fun isInVisible(view: View): Boolean {
    return view.visibility == View.INVISIBLE
}

/**
 * This function is called to show views.
 *
 * @param [views] : views that are required to be shown.
 */
fun show(vararg views: View) {
    // Passing no views does nothing.
    for (view in views) {
        view.visibility = View.VISIBLE
    }
}

/**
 * This function is called to hide views.
 *
 * @param [views] : views that are required to be hidden.
 */
fun hide(vararg views: View) {
    // GONE also frees the view's layout space, unlike INVISIBLE.
    for (view in views) {
        view.visibility = View.GONE
    }
}

/**
 * This function is called to check whether system layout is Right to Left or not.
 *
 * @param [context] : Context.
 * @return boolean value tells whether system layout is right to left.
 */
fun isRTL(context: Context): Boolean {
    // Layout direction exists only from API 17 on, so older devices always count as left to right.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }
    return false
}

/**
 * to set compound drawables.
 */
fun setCompoundDrawables(start: Int, top: Int, end: Int, bottom: Int, vararg mViews: EditText) {
    // From API 17 on, start and end follow the layout direction and swap sides under RTL; below
    // that they fall back to fixed left and right.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        for (view in mViews) {
            view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
        }
    } else {
        for (view in mViews) {
            view.setCompoundDrawablesWithIntrinsicBounds(start, top, end, bottom)
        }
    }
}

/**
 * to set input type
 */
fun setInputType(inputType: Int, vararg views: EditText) {
    for (view in views) {
        view.inputType = inputType
    }
}

/**
 * to set isFocusableInTouchMode
 */
fun setFocusableInTouchMode(isFocusable: Boolean, vararg views: View) {
    for (view in views) {
        view.isFocusableInTouchMode = isFocusable
    }
}

/**
 * to set padding on all side of any view.
 * @param left,top,right,bottom : Values in Dp
 */
fun setPadding(mView: View, left: Int, top: Int, right: Int, bottom: Int) {
    // Each value goes through convertDpToPixels on the view's own context, so the same dp inputs
    // give more pixels on denser screens.
    mView.setPadding(
        mView.context.convertDpToPixels(left),
        mView.context.convertDpToPixels(top),
        mView.context.convertDpToPixels(right),
        mView.context.convertDpToPixels(bottom)
    )
}
