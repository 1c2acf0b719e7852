package com.mivalio.listener;

/**
 * Hears how chosen dates of a recurring booking are to be taken out: only disabled, or
 * cancelled.
 */
public interface OnDisableSelectedListener {
    /**
     * True only disables the chosen dates. False cancels them.
     */
    void apiAddExceptions(boolean isDisable);
}
