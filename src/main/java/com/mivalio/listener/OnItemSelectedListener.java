package com.mivalio.listener;

/**
 * Hears that a removed date of a recurring booking is to be put back.
 */
public interface OnItemSelectedListener {
    /**
     * date: the removed date of the recurring booking to put back.
     */
    void apiRemoveException(String date);
}
