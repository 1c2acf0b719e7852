/*
 * Renders each booking as one row and inflates a line per task, showing type badge, job id, status
 * with its colour, time and address. A tapped line opens TaskDetailsActivity for a result with
 * request code 520, passing the user data, the job id, and tracking off.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;

/**
 * Lists the user's bookings, one row per booking with a line for each of its tasks. Tapping a task
 * opens its details for a result (request code 520).
 */
public class AllTasksAdapter extends RecyclerView.Adapter<AllTasksAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Each inner list holds the tasks of one booking, and the outer size is the row count.
     */
    private final ArrayList<ArrayList<Data>> dataList;
    private final UserData userData;

    /**
     * @param dataList shared with the list screen, which changes it and notifies this adapter
     */
    public AllTasksAdapter(Activity activity, ArrayList<ArrayList<Data>> dataList, UserData userData) {
        this.activity = activity;
        this.dataList = dataList;
        this.userData = userData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_all_tasks, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are recycled, so old task lines are removed first; otherwise a reused row would
        // show the previous booking's tasks too.
        holder.llTasks.removeAllViews();
        for (Data task : dataList.get(position)) {
            holder.llTasks.addView(renderTask(holder.llTasks, task));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * One task line: type badge, job id, status, time (pickup time for a pickup, else delivery
     * time) and address.
     */
    private View renderTask(ViewGroup parent, Data task) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_all_tasks_job, parent, false);
        TextView tvTaskType = view.findViewById(R.id.tvTaskType);
        TextView tvTaskId = view.findViewById(R.id.tvTaskId);
        TextView tvTaskStatus = view.findViewById(R.id.tvTaskStatus);
        TextView tvTaskDate = view.findViewById(R.id.tvTaskDate);
        TextView tvTaskAddress = view.findViewById(R.id.tvTaskAddress);

        // Delivery, appointment and mobile workforce get their own badges; any other type, pickup
        // included, shows the P badge.
        switch (Constants.TaskType.getTaskByValue(task.getJobType())) {
            case DELIVERY:
                tvTaskType.setText(R.string.char_d_caps);
                break;
            case APPOINTMENT:
                tvTaskType.setText(R.string.char_a_caps);
                break;
            case MOBILE_WORKFORCE:
                tvTaskType.setText(R.string.mobile_workforce_text);
                break;
            default:
                tvTaskType.setText(R.string.char_p_caps);
                break;
        }
        tvTaskId.setText(activity.getString(R.string.hash_sign) + task.getJobId());
        tvTaskStatus.setText(Constants.TaskStatus.getTaskStatusByValue(task.getJobStatus()).passiveResourceId);
        // The status text and its background colour both come from the job status value.
        tvTaskStatus.setBackgroundColor(ContextCompat.getColor(activity, Constants.TaskStatus.getColorRes(task.getJobStatus())));
        // A pickup shows its pickup time; every other type shows its delivery time.
        String date = task.getJobType() == Constants.TaskType.PICK_UP.value ? task.getJobPickupDatetime() : task.getJobDeliveryDatetime();
        tvTaskDate.setText(DateUtils.getInstance().parseDateAs(date, DateUtils.DISPLAY_PATTERN));
        tvTaskAddress.setText(Utils.assign(task.getJobAddress(), "-"));

        view.setOnClickListener(v -> {
            if (!Utils.preventMultipleClicks()) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable(UserData.class.getName(), userData);
            bundle.putInt("job_id", task.getJobId());
            // Sent as false, so the details screen may offer rating for a successful task.
            bundle.putBoolean("is_only_tracking", false);
            // The result returns to the hosting activity's onActivityResult with request code 520.
            Transition.transitForResult(activity, TaskDetailsActivity.class, 520, bundle);
        });
        return view;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llTasks;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            llTasks = itemView.findViewById(R.id.llTasks);
        }
    }
}
