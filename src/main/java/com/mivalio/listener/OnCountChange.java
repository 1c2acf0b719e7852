package com.mivalio.listener;

import java.util.ArrayList;

/**
 * Hears the choice of a recurring booking's dates: how many are chosen, and those to take out.
 */
public interface OnCountChange {
    void onCountChanged(int count);

    /**
     * dates: the chosen dates of the recurring booking to take out.
     */
    void deleteTask(ArrayList<String> dates);
}
