/*
 * Shows one task history entry as a label row, with the entry's description as the label and its
 * creation time converted to local time as the value. The constructor inflates the row once, and
 * render fills it.
 */
package com.mivalio.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.utility.DateUtils;

public class TaskHistoryCustomView{
    private final String TAG = TaskHistoryCustomView.class.getSimpleName();

    private TextView tvLabel, tvPlaceHolder;
    private View view;


    public TaskHistoryCustomView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_task_details, null);
        tvLabel = view.findViewById(R.id.tvLabel);
        tvPlaceHolder = view.findViewById(R.id.tvPlaceHolder);
    }

    public View render(TaskHistory history) {
        tvLabel.setText(history.getDescription());
        // The creation time is expected as an ISO timestamp with milliseconds and a literal Z, for
        // example "2020-01-31T08:15:00.000Z".
        tvPlaceHolder.setText(DateUtils.getInstance().convertToLocal( history.getCreationDatetime(),"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        return view;
    }
}
