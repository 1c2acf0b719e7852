/*
 * Shows one task through a TaskDetailsFragment and offers to rate it. onCreate reads the extras
 * and adds the fragment only when none was restored. The fragment calls setDeliveryTask with the
 * loaded task, and that call decides whether the rate button shows. The rating screen is opened
 * for REQUEST_RATE_TASK. On success its message is shown, passed back to this screen's caller, and
 * the fragment reloads the task.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.fragments.TaskDetailsFragment;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.UserData;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

/**
 * Shows one task (extras: UserData, "job_id", "is_only_tracking") in a TaskDetailsFragment, which
 * loads it from the server. A successful task that has no rating yet can be rated here, unless the
 * screen only tracks the task; the rating's message is handed back under "success_message".
 */
public class TaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only results with this request code are handled in onActivityResult.
     */
    private static final int REQUEST_RATE_TASK = 521;

    public UserData userData;
    private int jobId;
    private boolean isOnlyTracking;
    /**
     * Null until the fragment calls setDeliveryTask. The rate button stays hidden until then, so a
     * tap always sends a loaded task.
     */
    private TaskData deliveryTask;
    private TaskDetailsFragment taskDetailsFragment;
    private Button btnRateTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);
        mActivity = this;
        Bundle extras = getIntent().getExtras();
        userData = (UserData) extras.getSerializable(UserData.class.getName());
        // A missing "job_id" reads as 0 and a missing "is_only_tracking" as false, per Bundle
        // defaults.
        jobId = extras.getInt("job_id");
        isOnlyTracking = extras.getBoolean("is_only_tracking");

        ((TextView) findViewById(R.id.tvHeading)).setText(getString(R.string.task_details)
                .replace(getString(R.string.task_en), Utils.getCallTaskAs(userData, true, true)));
        btnRateTask = findViewById(R.id.btnRateTask);
        // Hidden until the task is known, so an unloaded task can't be rated.
        btnRateTask.setVisibility(View.GONE);
        Utils.setOnClickListener(this, findViewById(R.id.ibBack), btnRateTask);

        // After recreation the fragment manager restores the fragment, and reusing it avoids
        // adding a second copy.
        taskDetailsFragment = (TaskDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.flTaskDetails);
        if (taskDetailsFragment == null) {
            taskDetailsFragment = TaskDetailsFragment.newInstance(null, getVendorId(), jobId, true);
            getSupportFragmentManager().beginTransaction().replace(R.id.flTaskDetails, taskDetailsFragment).commit();
        }
    }

    private int getVendorId() {
        return userData.getData().getVendorDetails().getVendorId();
    }

    /**
     * Called by the fragment with the task it loaded.
     */
    public void setDeliveryTask(TaskData task) {
        deliveryTask = task;
        // All three conditions must hold. A tracking-only screen never shows the button, and a
        // task that is successful but already rated hides it.
        btnRateTask.setVisibility(!isOnlyTracking && task.isTaskSuccessful() && !isRated(task) ? View.VISIBLE : View.GONE);
    }

    /**
     * A rated task carries its rating as the custom field labelled "rating".
     */
    private boolean isRated(TaskData task) {
        for (Item item : task.getFields().getCustomField()) {
            // The label match ignores case, so "Rating" counts. The field must also have data,
            // judged by Utils.hasData on its text.
            if ("rating".equalsIgnoreCase(item.getLabel()) && Utils.hasData(item.getData().toString())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RATE_TASK && resultCode == Activity.RESULT_OK) {
            // The message is optional. This screen's result is set for its caller only when a
            // message came back.
            String message = data == null ? null : data.getStringExtra("success_message");
            if (!Utils.isEmpty(message)) {
                Utils.snackBarSuccess(this, message);
                setResult(RESULT_OK, new Intent().putExtra("success_message", message));
            }
            // Loads the task again so that its rating shows.
            taskDetailsFragment.updateFragment(jobId, getVendorId());
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps are ignored while Utils.preventMultipleClicks returns false.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ibBack:
                Transition.exit(this);
                break;
            case R.id.btnRateTask:
                Bundle bundle = new Bundle();
                bundle.putSerializable(UserData.class.getName(), userData);
                bundle.putSerializable("task_details", deliveryTask);
                // The rating screen's answer comes back to onActivityResult under
                // REQUEST_RATE_TASK.
                Transition.transitForResult(this, RateCommentActivity.class, REQUEST_RATE_TASK, bundle);
                break;
            default:
                break;
        }
    }
}
