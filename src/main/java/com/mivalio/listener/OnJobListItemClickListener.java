package com.mivalio.listener;

import com.mivalio.models.Job;

/**
 * Hears the job chosen from an order's list of jobs.
 */
public interface OnJobListItemClickListener {
    /**
     * position: the job's index in the list shown.
     */
    void onJobListItemSelected(int position, Job job);
}
