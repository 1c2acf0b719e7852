package com.mivalio.listener;

import android.view.View;

/**
 * Hears a task block of the booking: touched, opened (closing the others) or removed.
 */
public interface JobItemListener {
    /**
     * isPickup tells whether the view is a pickup or a delivery block.
     */
    void setTaskItemPosition(View view, boolean isPickup);

    void closeOtherItems(View view, boolean isPickup);

    void onTaskRemoved(View view, boolean isPickup);
}
