/*
 * Displays one task's details: assignee, customer, address, date range, OTP, status, history,
 * custom fields and fare. The task comes from the arguments bundle, either as a serialized
 * TaskData or, when is_delivery is set, fetched by job and vendor ID through getJobDetails; the
 * host can also push data through either updateFragment overload. onCreateView reads the bundle
 * before init binds the views, and init ends with render, which returns early while currentTask is
 * null, so an asynchronous fetch renders again on success. Clicks start a call, a message or a PDF
 * export, and a download-complete receiver registered in onResume and removed in onPause opens the
 * exported PDF.
 */
package com.mivalio.fragments;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hippo.ChatByUniqueIdAttributes;
import com.hippo.HippoConfig;
import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.AppManager;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.customviews.CustomFieldDocumentView;
import com.mivalio.customviews.CustomFieldTableView;
import com.mivalio.customviews.TaskDetailsCustomField;
import com.mivalio.customviews.TaskDetailsCustomFieldImage;
import com.mivalio.customviews.TaskHistoryCustomView;
import com.mivalio.fragment.BaseFragment;
import com.mivalio.models.BaseModel;
import com.mivalio.models.UniversalPojo;
import com.mivalio.models.taskdetails.FleetMovement;
import com.mivalio.models.taskdetails.TaskData;
import com.mivalio.models.taskdetails.TaskDetails;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.models.userdata.Item;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.service.DownloadService;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.FileUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the details of a task.
 */

public class TaskDetailsFragment extends BaseFragment implements View.OnClickListener, Keys.MetaDataKeys {

    private final static String TAG = TaskDetailsFragment.class.getSimpleName();
    /**
     * Starts false, so a task read only from the arguments bundle leaves getPath returning an
     * empty list; nothing in this class sets it back to false.
     */
    private boolean isDataInCurrentTask = false;
    private TextView tvDriverName, tvContact, tvEmail, tvTaskId, tvCustomerName, tvViewReceipt;
    private TextView tvDriverNotes;
    private TextView tvAddress, tvDateTime, tvTaskStatus, tvHistoryLabel, tvFareText, tvFareValue;
    private TextView tvExportTask, tvTaskOtp;
    private LinearLayout llCustomFields, llTaskHistory, llCallButtons;
    /**
     * Null until readBundle, a successful fetch or updateFragment(TaskData) sets it; render,
     * getPath and every click handler read it.
     */
    private TaskData currentTask;
    /**
     * Assigned in init, readBundle and updateFragment(int, int); the cast throws
     * ClassCastException if the fragment is hosted by any other activity type.
     */
    private TaskDetailsActivity activity;
    private AppCompatImageButton ivDriverCall, ivDriverMessage;

    /**
     * Opens the exported PDF of the task once a download completes.
     */
    private BroadcastReceiver mFileDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // -1 is the fallback passed to getLongExtra, so it marks an intent that carries no
                // download ID.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Log.e(TAG, "Receiver Called");
                // The path rebuilt here joins the public documents directory, the same
                // getDirectoryPath value and the job ID that exportTaskPdf passes to
                // DownloadService, plus a .pdf extension.
                if (downloadId != -1) {
                    //Show file in viewer.
                    FileUtils.getInstance().openFile(activity, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + getDirectoryPath() + File.separator + currentTask.getJobId() + ".pdf"));
                }
            } catch (Exception e) {
            }
        }

    };

    /**
     * A null bundle leaves currentTask null, so render shows nothing until updateFragment supplies
     * data.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getBoolean("is_delivery")) {
                // Assigned here because readBundle runs before init, and getTaskDetails builds its
                // parameters and API client from activity.
                activity = (TaskDetailsActivity) getActivity();
                getTaskDetails(bundle.getInt("job_id"), bundle.getInt("vendor_id"));
            } else {
                // If the bundle holds no TaskData under this key, currentTask stays null and
                // render does nothing.
                currentTask = (TaskData) bundle.getSerializable(TaskData.class.getName());
            }
        }
    }

    /**
     * Creates the fragment for a task.
     *
     * @param taskData   The task to be displayed in the fragment.
     * @param vendorId   The vendorId used to load the task.
     * @param jobId      The jobId used to load the task.
     * @param isDelivery Whether the task has to be loaded from the API.
     * @return The Fragment.
     */
    public static TaskDetailsFragment newInstance(TaskData taskData, int vendorId, int jobId, boolean isDelivery) {
        // All four values are stored, but in the delivery case readBundle reads only job_id and
        // vendor_id and ignores the serialized task.
        Bundle args = new Bundle();
        args.putSerializable(TaskData.class.getName(), taskData);
        args.putInt("vendor_id", vendorId);
        args.putInt("job_id", jobId);
        args.putBoolean("is_delivery", isDelivery);
        TaskDetailsFragment fragment = new TaskDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called this method when we have the data in the task.
     *
     * @param taskData The instance that holds the info about the task.
     */
    public void updateFragment(TaskData taskData) {
        // Must run after onCreateView, because render writes straight into views bound in init.
        isDataInCurrentTask = true;
        this.currentTask = taskData;
        render();
    }

    /**
     * Called this method when get the data from the API only using jobId.
     *
     * @param jobId    The jobId of the task.
     * @param vendorId The vendorId of the task.
     */
    public void updateFragment(int jobId, int vendorId) {
        // Refreshes activity first since this may be called before init assigned it; the task
        // arrives later through the request callback.
        activity = (TaskDetailsActivity) getActivity();
        getTaskDetails(jobId, vendorId);
    }

    /**
     * Fetches the task details and renders them.
     **/
    private void getTaskDetails(final int jobId, int vendorId) {
        // Device type and access token come from Dependencies, keyed by the activity context.
        final CommonParams commonParams = new CommonParams.Builder()
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("vendor_id", vendorId)
                .add("job_id", jobId)
                .build();
        RestClient.getApiInterface(activity).getJobDetails(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(activity, false, false) {
            @Override
            public void success(BaseModel baseModel) {
                TaskDetails taskDetails = new TaskDetails();
                try {
                    // If parsing throws, taskDetails keeps the empty list it was constructed with.
                    TaskData[] taskDataArray = baseModel.toResponseModel(TaskData[].class);
                    // The whole array is copied into the list, but only its first element is
                    // displayed below.
                    taskDetails.setData(new ArrayList<>(Arrays.asList(taskDataArray)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No task, or a fragment the user has already left, has nothing to show.
                if (taskDetails.getData().isEmpty() || !isAdded()) {
                    return;
                }
                // With two tasks returned, for example, the second is ignored and only index 0
                // becomes the current task.
                currentTask = taskDetails.getData().get(0);
                // This flag gates getPath(): fleet movement is exposed for a task loaded through
                // this request or handed to updateFragment, not for one from the arguments.
                isDataInCurrentTask = true;
                render();
                // Hands the loaded task back to the host so it can use it outside this fragment.
                if (activity != null) {
                    activity.setDeliveryTask(currentTask);
                }
                // Logs an analytics event whose item ID names the outcome.
                Bundle params = new Bundle();
                params.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            @Override
            public void failure(APIError error) {
                // A failed request only logs an analytics event; the views keep whatever they
                // showed before.
                Bundle params = new Bundle();
                params.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container.
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_task_details, container, false);
        // Reading the bundle before init matters: init ends by calling render, which can then show
        // a serialized task immediately.
        readBundle(getArguments());
        init(viewGroup);
        return viewGroup;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, so the try keeps onPause from crashing in that case.
            activity.unregisterReceiver(mFileDownloadReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //This receiver opens the exported PDF once its download completes.
        try {
            // Registered only while the fragment is resumed, paired with the unregister in
            // onPause.
            activity.registerReceiver(mFileDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        } catch (Exception e) {
        }
    }

    private void init(ViewGroup contentView) {
        // Set again here so it is available even when readBundle took the non-delivery branch.
        activity = (TaskDetailsActivity) getActivity();
        tvHistoryLabel = contentView.findViewById(R.id.tvHistoryLabel);
        tvFareText = contentView.findViewById(R.id.tvFareText);
        tvFareValue = contentView.findViewById(R.id.tvFareValue);
        tvViewReceipt = contentView.findViewById(R.id.tvViewReceipt);

        TextView tvDriverLabel = contentView.findViewById(R.id.tvDriverLabel);
        tvTaskOtp = contentView.findViewById(R.id.task_details_fragment_tv_otp);

        // The label is picked from the package name: one containing healthcare shows the doctor
        // string, one containing ecommerce shows the agent string, and any other package uses the
        // configured fleet term.
        if (activity.getPackageName().contains("healthcare")) {
            tvDriverLabel.setText(R.string.doctor);
        } else if (activity.getPackageName().contains("ecommerce")) {
            tvDriverLabel.setText(R.string.agent);
        } else {
            // Swaps the English driver word inside the Driver string for the term
            // Utils.callFleetAs returns.
            tvDriverLabel.setText(getString(R.string.Driver).replace(getString(R.string.driver_en), Utils.callFleetAs(activity, true)));
        }

        tvDriverName = contentView.findViewById(R.id.tvDriverName);
        tvDriverNotes = contentView.findViewById(R.id.tvDriverNotes);
        tvTaskId = contentView.findViewById(R.id.tvTaskId);
        tvCustomerName = contentView.findViewById(R.id.tvCustomerName);
        tvAddress = contentView.findViewById(R.id.tvAddress);
        tvDateTime = contentView.findViewById(R.id.tvDateTime);
        tvContact = contentView.findViewById(R.id.tvContact);
        tvEmail = contentView.findViewById(R.id.tvEmail);
        llCustomFields = contentView.findViewById(R.id.llCustomFields);
        llTaskHistory = contentView.findViewById(R.id.llTaskHistory);
        llCallButtons = contentView.findViewById(R.id.llCallButtons);
        ivDriverCall = contentView.findViewById(R.id.ivDriverCall);
        ivDriverMessage = contentView.findViewById(R.id.ivDriverMessage);
        tvExportTask = contentView.findViewById(R.id.tvExportTask);
        // Same substitution for the export label, replacing the English task word with the
        // configured task term from the user data.
        tvExportTask.setText(getString(R.string.export_task).replace(getString(R.string.task_en),
                Utils.getCallTaskAs(activity.userData, true, true)));
        AppConfig.getConfig(getActivity()).getIsHippoChatEnabled();
        ivDriverMessage.setImageResource(R.drawable.ic_icon_driver_message);
        tvTaskStatus = contentView.findViewById(R.id.tvTaskStatus);
        Utils.setOnClickListener(this, tvViewReceipt, ivDriverCall, ivDriverMessage, tvExportTask);
        // The receipt link starts hidden; setFareValues hides it again whenever no fare is shown.
        Utils.setVisibility(View.GONE, tvViewReceipt);
        // With a serialized task this fills the screen at once; for a fetched task currentTask is
        // still null here and render returns early.
        render();
    }

    private void render() {
        if (currentTask == null) {
            return;
        }

        // Three cases: masking without chat shows only the call button, since the call goes
        // through the masking API; no fleet phone hides both buttons; otherwise both are visible.
        if (AppConfig.getConfig(activity).isMasking() && !AppConfig.getConfig(activity).getIsHippoChatEnabled()) {
            Utils.setVisibility(View.GONE, ivDriverMessage);
            ivDriverCall.setVisibility(View.VISIBLE);
        } else if (Utils.isEmpty(currentTask.getFleetPhone())) {
            Utils.setVisibility(View.GONE, ivDriverCall, ivDriverMessage);
        } else {
            Utils.setVisibility(View.VISIBLE, ivDriverCall, ivDriverMessage);
        }
        // A null fleet name shows as a dash, while fleet notes are expected to be non-null and an
        // empty string hides the notes view.
        tvDriverName.setText(currentTask.getFleetName() == null ? "-" : currentTask.getFleetName());
        tvDriverNotes.setVisibility(!currentTask.getFleetNotes().isEmpty() ? View.VISIBLE : View.GONE);
        if (!currentTask.getFleetNotes().isEmpty())
            tvDriverNotes.setText(currentTask.getFleetNotes());


        llCallButtons.setVisibility(currentTask.isCallBtnEnabled() ? View.VISIBLE : View.GONE);
        // The job ID is shown after the hash-sign string resource.
        tvTaskId.setText(getString(R.string.hash_sign) + currentTask.getJobId());
        String customerName = currentTask.getCustomerUsername().isEmpty() ? "-" : currentTask.getCustomerUsername();
        tvCustomerName.setText(customerName);
        tvAddress.setText(currentTask.getJobAddress());

        String date;
        // Appointment and mobile-workforce tasks show a pickup-to-delivery range; if formatting
        // either time throws, the catch falls back to the pickup time alone.
        if (Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.APPOINTMENT ||
                Constants.TaskType.getTaskByValue(currentTask.getJobType()) == Constants.TaskType.MOBILE_WORKFORCE) {
            try {
                date = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa")
                        + " - " + DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(), "dd MMM, yyyy, hh:mm aa");
            } catch (Exception e) {
                e.printStackTrace();
                date = DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa");
            }
        } else {
            // Other types show one time: pickup tasks use the pickup datetime and every other type
            // uses the delivery datetime.
            date = currentTask.getJobType() == Constants.TaskType.PICK_UP.value ?
                    DateUtils.getInstance().parseDateAs(currentTask.getJobPickupDatetime(), "dd MMM, yyyy, hh:mm aa") :
                    DateUtils.getInstance().parseDateAs(currentTask.getJobDeliveryDatetime(), "dd MMM, yyyy, hh:mm aa");
        }

        // The OTP is shown only when it is non-zero and the task is not completed; for an OTP of
        // 4821 the view reads the OTP label, then " : ", then 4821 in bold primary color.
        if (currentTask.getCustomerTaskOtp() != 0 && !currentTask.isCompleted()) {
            tvTaskOtp.setVisibility(View.VISIBLE);
            tvTaskOtp.setText(getString(R.string.your_otp_is_text));
            tvTaskOtp.append(" : ");
            tvTaskOtp.append(getColoredString(String.valueOf(currentTask.getCustomerTaskOtp()),ContextCompat.getColor(activity,R.color.colorPrimary)));
        } else {
            tvTaskOtp.setVisibility(View.GONE);
        }

        tvDateTime.setText(date);
        String customerEmail = Utils.assign(currentTask.getCustomerEmail(), "-");
        tvEmail.setText(customerEmail);
        // A phone of "0" is treated like an empty one and shown as a dash.
        String customerPhone = (currentTask.getCustomerPhone().isEmpty() || currentTask.getCustomerPhone().equalsIgnoreCase("0")) ? "-" : currentTask.getCustomerPhone();
        tvContact.setText(customerPhone);

        // With history present, the scheduled check uses the first entry's creation time, the
        // pickup time, the schedule offset from the first form setting and the job vertical; when
        // it passes, the label reads as scheduled instead of the job status.
        if (currentTask.getTaskHistory().size() > 0) {
            if (Utils.isShowScheduledStatus(activity, currentTask.isJobUnassigned(), currentTask.getTaskHistory().get(0).getCreationDatetime(), currentTask.getJobPickupDatetime(), activity.userData.getData().getFormSettings().get(0).getScheduleOffsetTime(), currentTask.getJobVertical())) {
                tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(Constants.TaskStatus.SCHEDULED.value).passiveResourceId));
            } else {
                tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus()).passiveResourceId));

            }
        } else {
            // Without any history entries the label always follows the job status.
            tvTaskStatus.setText(getString(Constants.TaskStatus.getTaskStatusByValue(currentTask.getJobStatus()).passiveResourceId));

        }
        // The background color always follows the real job status, even when the label was
        // switched to scheduled.
        tvTaskStatus.setBackground(getTaskStatusDrawable(Constants.TaskStatus.getColorRes(currentTask.getJobStatus())));
        // History, custom fields and fare are rebuilt on every render; the first two clear their
        // containers before adding views.
        renderTaskHistory();
        renderCustomFields(currentTask.getFields().getCustomField());
        setFareValues(currentTask.getFields().getCustomField());
    }

    /**
     * Both spans cover the whole text, so the returned value is entirely bold and colored.
     */
    private Spannable getColoredString(String text, int color) {
        Spannable word = new SpannableString(text);
        word.setSpan(new ForegroundColorSpan(color), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return word;
    }

    /**
     * Builds a rounded background with 3dp corners converted to pixels for the status badge.
     */
    private Drawable getTaskStatusDrawable(int colorCode) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(Utils.convertDpToPixels(activity, 3));
        // getColor(int, Theme) exists from API 23; older versions resolve the color through
        // ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawable.setColor(activity.getResources().getColor(colorCode, null));
        } else {
            drawable.setColor(ContextCompat.getColor(activity, colorCode));
        }
        return drawable;
    }

    /**
     * Returns the task's fleet movement list only once the flag is set; otherwise a new empty
     * list, so callers always get a non-null list.
     */
    public List<FleetMovement> getPath() {
        if (isDataInCurrentTask) {
            return currentTask.getFleetMovement();
        }
        return new ArrayList<>();
    }

    /**
     * Entries of type task_assignment always get a row; state_changed entries get one only when
     * their description contains neither the localized created nor modified text, and all other
     * types are skipped.
     */
    private void renderTaskHistory() {
        llTaskHistory.removeAllViews();
        for (TaskHistory taskHistory :
                currentTask.getTaskHistory()) {
            if (taskHistory.getType().equals("task_assignment")) {
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(taskHistory));
            }
            if (taskHistory.getType().equals("state_changed") && !taskHistory.getDescription().contains(activity.getString(R.string.created)) && !taskHistory.getDescription().contains(activity.getString(R.string.modified))) {
                llTaskHistory.addView(new TaskHistoryCustomView(activity).render(taskHistory));
            }
        }
        // The history heading is hidden when no row was added.
        tvHistoryLabel.setVisibility(llTaskHistory.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void renderCustomFields(List<Item> fields) {
        llCustomFields.removeAllViews();
        for (Item item : fields) {
            // Only fields marked to show are rendered, and each shown item is flagged as readable
            // from profile on the model object itself.
            if (item.isShow()) {
                item.setReadableFromProfile(true);
                View view = null;
                switch (item.getDataType()) {
                    case "Number":
                    case "Email":
                    case "Telephone":
                    case "Barcode":
                    case "Text":
                    case "URL":
                    case "Date":
                    case "Date-Future":
                    case "Date-Past":
                    case "Date-Today":
                    case "Date-Time":
                    case "Datetime-Future":
                    case "Datetime-Past":
                    case "Dropdown":
                    case "Checkbox":
                        // All text-like, date, dropdown and checkbox types share one read-only
                        // field view built with the user data.
                        view = new TaskDetailsCustomField(activity, activity.userData).render(item);
                        break;

                    case "Image":
                        view = new TaskDetailsCustomFieldImage(activity).renderImages(item);
                        break;

                    case "Document":
                        view = new CustomFieldDocumentView(activity, null, 1).render(item);
                        break;

                    case "Table":
                        view = new CustomFieldTableView(activity, null).render(item);
                        break;
                    // Unrecognised data types produce no view, and the null check below skips
                    // them.
                    default:
                        break;
                }
                if (view != null) {
                    llCustomFields.addView(view);
                }
            }
        }
    }

    /**
     * Fields are matched by label ignoring case, and a later duplicate label overwrites an earlier
     * one.
     */
    private void setFareValues(List<Item> fields) {
        String totalFareValue = "", fareCurrency = "";
        for (Item item : fields) {
            if (item.getLabel().equalsIgnoreCase("totalFare")) {
                // Each value gets a trailing space, so currency "$" and fare "25" display as "$ 25
                // ".
                totalFareValue = item.getData() + " ";
            } else if (item.getLabel().equalsIgnoreCase("currencySymbol")) {
                fareCurrency = item.getData() + " ";
            }
        }

        // The fare is shown only for successful or canceled tasks that carry a totalFare field;
        // otherwise fare text, value and receipt link are hidden.
        if ((currentTask.isTaskSuccessful() || currentTask.isTaskCanceled()) && !totalFareValue.isEmpty()) {
            Utils.setVisibility(View.VISIBLE, tvFareText, tvFareValue);
            tvFareValue.setText(String.format("%s%s", fareCurrency, totalFareValue));
        } else {
            Utils.setVisibility(View.GONE, tvFareText, tvFareValue, tvViewReceipt);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that Utils.preventMultipleClicks rejects are dropped.
        if (!Utils.preventMultipleClicks()) {
            return;
        }

        switch (v.getId()) {
            case R.id.ivDriverCall:
                // With masking on, the call goes through the server via callAgentByMasking instead
                // of the dialer, so the fleet phone is not used here.
                if (AppConfig.getConfig(activity).isMasking()) {
                    callAgentByMasking();
                } else {
                    Utils.openCallDialer(getActivity(), currentTask.getFleetPhone());
                }
                break;
            case R.id.ivDriverMessage:
                // With chat enabled, a conversation is opened with two fixed tags, the fleet ID
                // prefixed with driver as the other party, the order ID prefixed with cust as this
                // user, and the job ID as both transaction and channel name.
                if (AppConfig.getConfig(getActivity()).getIsHippoChatEnabled()) {
                    ArrayList<String> tags = new ArrayList<>();
                    tags.add("Customer Support");
                    tags.add("Tookan");
                    ArrayList<String> otherIds = new ArrayList<>();
                    otherIds.add("driver" + Utils.toInt(currentTask.getFleetId()));
                    ChatByUniqueIdAttributes chatByUniqueIdAttributes =
                            new ChatByUniqueIdAttributes.Builder()
                                    .setTransactionId(String.valueOf(currentTask.getJobId()))
                                    .setUserUniqueKey("cust" + currentTask.getOrderId())
                                    .setOtherUserUniqueKeys(otherIds)
                                    .setChannelName(String.valueOf(currentTask.getJobId()))
                                    .setTags(tags)
                                    .build();
                    HippoConfig.getInstance().openChatByUniqueId(chatByUniqueIdAttributes);

                } else {
                    // Without chat, the fleet phone is passed to the device messaging app.
                    Utils.openMessagingApplication(getActivity(), currentTask.getFleetPhone());
                }
                break;
            case R.id.tvExportTask:
                exportTaskPdf();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the job ID with the access token and device type; on success the server's message is
     * shown in a snackbar over the activity's content view, and a failure does nothing.
     */
    private void callAgentByMasking() {
        final CommonParams commonParams = new CommonParams.Builder()
                .add("job_id", currentTask.getJobId())
                .add("app_access_token", Dependencies.getAccessToken(activity))
                .add("app_device_type", Dependencies.getDeviceType(activity))
                .build();
        RestClient.getApiInterface(activity).setCustomerMasking(commonParams.getMap())
                .enqueue(new ResponseResolver<BaseModel>(activity, true, true) {
                             @Override
                             protected void success(BaseModel baseModel) {
                                 Utils.snackbarSuccess(activity, baseModel.getMessage(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
                             }

                             @Override
                             protected void failure(APIError error) {

                             }
                         }
                );
    }

    /**
     * This method is used to download the PDF of the task.
     */
    private void exportTaskPdf() {
        // Asks for storage read and write permission with request code 10; when the helper returns
        // false the export stops here.
        if (!AppManager.getInstance().askUserToGrantPermission(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                getString(R.string.please_grant_permission_to_storage), 10)) {
            return;
        }

        // from_app is sent as 1 along with the access token and job ID.
        final CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("job_id", currentTask.getJobId())
                .add("from_app", 1)
                .build();
        RestClient.getApiInterface(activity).exportTaskPdf(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(activity, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // The response is parsed into UniversalPojo, whose getPdfTask value is used as the
                // download source.
                UniversalPojo universalPojo = baseModel.toResponseModel(UniversalPojo.class);
                try {
                    Utils.snackBar(activity, getString(R.string.file_downloading), Utils.SNACKBAR_SUCCESS);
                    // The download service gets the PDF source, the directory path and the job ID
                    // as file name, matching the path the download receiver later opens.
                    activity.startService(DownloadService.getDownloadService(activity, universalPojo.getPdfTask(), getDirectoryPath(), String.valueOf(currentTask.getJobId())));
                } catch (Exception e) {
                    // If starting the download throws, the PDF source is handed to
                    // Utils.redirectUserToUrl instead.
                    Utils.redirectUserToUrl(activity, universalPojo.getPdfTask());
                    e.printStackTrace();
                }
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }


    /**
     * Starts with a separator so it can be appended to the public documents directory; with app
     * name App and directory Docs it yields /App/Docs.
     */
    private String getDirectoryPath() {
        return File.separator + getString(R.string.app_name) + File.separator + Constants.FileType.DOCUMENTS.directory;
    }

}
