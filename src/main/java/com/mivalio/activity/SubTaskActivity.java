/*
 * Edits a table of sub-tasks stored as JSON on a serializable Item taken from the saved state or
 * the launch extras. getSubTasks parses the item's fleet data string, falling back to its data
 * string, into a TableData of header columns and body rows, and setAdapter shows the rows in a
 * RecyclerView or an empty-state image. In edit mode the add button appends a blank editable row,
 * and the save button checks mandatory cells, commits pending edits, writes the table back to the
 * item as JSON and returns it. Back returns the item with RESULT_OK, and a result for request code
 * 547 writes a picked location into a row's location cell.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.quickkangaroo.customer.R;
import com.mivalio.adapter.SubTaskAdapter;
import com.mivalio.models.subtask.Body;
import com.mivalio.models.subtask.BodyList;
import com.mivalio.models.subtask.Head;
import com.mivalio.models.subtask.Location;
import com.mivalio.models.subtask.SubHead;
import com.mivalio.models.subtask.TableData;
import com.mivalio.models.userdata.Item;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Log;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class SubTaskActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = SubTaskActivity.class.getName();
    private AppCompatImageButton btnSave;
    private RecyclerView rvCheckList;
    private ImageView imgNoData;
    private Button btnAddItem;
    /**
     * Parsed table shared by all methods; row edits and deletions change only this object until
     * sendData serializes it back into customField.
     */
    private TableData subTasks;
    private RelativeLayout rlParent;
    private final int iBack = R.id.ibBack;
    private AppCompatImageButton ibBack;
    private Item customField;
    private SubTaskAdapter subTaskAdapter;
    /**
     * Decides whether save and add buttons show, is passed to the adapter, and makes a successful
     * save close the activity.
     */
    private boolean isEditTask;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.mivalio.R.layout.activity_check_list);
        init(bundle);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.mivalio.R.id.btnAddItem) {
            addMoreItem();
        } else if (id == com.mivalio.R.id.header_option) {
            sendData();
        } else if (id == iBack) {
            performBackAction();
        }
    }

    /**
     * Builds one cell per header column, with the column index as id and the column label as head;
     * for three columns the new row holds editable cells with ids 0, 1 and 2. The head list must
     * be present, while a missing body list is created here.
     */
    private void addMoreItem() {
        List<BodyList> body = subTasks.getBody();
        List<Head> head = subTasks.getHead();
        BodyList bodyLists = new BodyList();
        for (int i = 0; i < head.size(); i++) {
            Body checkListItem = new Body();
            checkListItem.setId(i);
            checkListItem.setHead(head.get(i).getLabel());
            checkListItem.setEditable(true);
            bodyLists.add(checkListItem);
        }
        if (body == null)
            body = new ArrayList<BodyList>();
        body.add(bodyLists);
        subTasks.setBody(body);
        setAdapter(subTasks);
    }

    /**
     * Removes the row from the shared body list and only updates visibility here: an empty body
     * hides the list and shows the no-data image.
     */
    public void deleteTableItem(int position) {
        subTasks.getBody().remove(position);
        if (Utils.isEmpty(subTasks.getBody())) {
            rvCheckList.setVisibility(View.GONE);
            imgNoData.setVisibility(View.VISIBLE);
        } else {
            rvCheckList.setVisibility(View.VISIBLE);
            imgNoData.setVisibility(View.GONE);
        }
    }

    private void init(Bundle bundle) {

        Log.e(TAG, "init");
        // Saved state wins over the launch extras; if neither exists the activity fails at once
        // with NullPointerException.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }

        if (bundle == null) {
            throw new NullPointerException();
        }
        // The item must be in the bundle, since getSubTasks dereferences it on the next line, so
        // this order is required.
        customField = (Item) bundle.getSerializable(Item.class.getName());
        subTasks = getSubTasks();

        // Read from whichever bundle was chosen; onSaveInstanceState stores it too.
        isEditTask = bundle.getBoolean("is_edit_task");
        rlParent = (RelativeLayout) findViewById(com.mivalio.R.id.rlParent);
        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        ibBack = (AppCompatImageButton) findViewById(R.id.ibBack);
        btnSave = (AppCompatImageButton) findViewById(com.mivalio.R.id.header_option);
        btnSave.setImageResource(com.mivalio.R.drawable.ic_correct);
        rvCheckList = (RecyclerView) findViewById(com.mivalio.R.id.rvCheckList);
        rvCheckList.setLayoutManager(new LinearLayoutManager(this));
        imgNoData = (ImageView) findViewById(com.mivalio.R.id.imgNoData);
        btnAddItem = (Button) findViewById(com.mivalio.R.id.btnAddItem);
        toggleEditMode(isEditTask);
        // Editing an empty table starts with one blank row so there is something to fill;
        // otherwise the stored rows are shown as they are.
        if (isEditTask && Utils.isEmpty(subTasks.getBody())) {
            addMoreItem();
        } else {
            setAdapter(subTasks);
        }
        tvHeading.setText(customField.getDisplayName());
        Utils.setOnClickListener(this, ibBack, btnSave, btnAddItem);
    }

    /**
     * Returns the item as last saved; cell edits not committed through sendData never reach
     * customField.
     */
    public void performBackAction() {
        Intent returnIntent = new Intent();
        Bundle extra = new Bundle();
        extra.putSerializable(Item.class.getName(), customField);
        Log.e(TAG, "CustomField Sent: " + customField.toString());
        returnIntent.putExtras(extra);
        setResult(RESULT_OK, returnIntent);
        Transition.exit(this);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    private void setAdapter(TableData tableDatas) {
        try {
            // A null head or body list throws inside this block and lands in the catch, which
            // shows the parse_problem snackbar instead of the list.
            if (tableDatas.getHead().size() > 0) {
                // Rebuilt on each call from the columns, keeping each column's label and id with
                // an empty value.
                List<SubHead> subHeads = new ArrayList<SubHead>();
                SubHead subHead;
                for (int i = 0; i < tableDatas.getHead().size(); i++) {
                    subHead = new SubHead();
                    subHead.setHead(tableDatas.getHead().get(i).getLabel());
                    subHead.setId(tableDatas.getHead().get(i).getId());
                    subHead.setVal("");
                    subHeads.add(i, subHead);
                }
                tableDatas.setSubHead(subHeads);
            }
            if (tableDatas.getBody().size() > 0) {
                // The adapter is created once with the current body list; later calls pass the
                // list to notifyAdapter instead.
                if (subTaskAdapter == null) {
                    subTaskAdapter = new SubTaskAdapter(this, tableDatas.getBody(), tableDatas.getHead(), isEditTask);
                    rvCheckList.setAdapter(subTaskAdapter);
                } else
                    subTaskAdapter.notifyAdapter(tableDatas.getBody());
                rvCheckList.setVisibility(View.VISIBLE);
                imgNoData.setVisibility(View.GONE);
            } else {
                rvCheckList.setVisibility(View.GONE);
                imgNoData.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.snackBar(this, getString(com.mivalio.R.string.parse_problem), rlParent, Utils.SNACKBAR_ERROR);
        }
    }

    public TableData getSubTasks() {
        // Fleet data takes precedence over the plain data string; with neither, an empty TableData
        // is returned.
        if (Utils.hasData(customField.getFleetDataString())) {
            Log.e(TAG, "CustomField getFleetDataString: " + customField.getFleetDataString());
            return new Gson().fromJson(customField.getFleetDataString(), TableData.class);
        } else if (Utils.hasData(customField.getDataString())) {
            Log.e(TAG, "CustomField getDataString: " + customField.getDataString());
            return new Gson().fromJson(customField.getDataString(), TableData.class);
        }
        return new TableData();
    }

    public Item getCurrentTaskCustomField() {
        return customField;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the item and edit flag are kept; init reparses the table from the item's JSON, so
        // rows and edits since the last save are not restored.
        outState.putSerializable(Item.class.getName(), customField);
        outState.putBoolean("is_edit_task", isEditTask);
        super.onSaveInstanceState(outState);
    }

    private void toggleEditMode(boolean isEdit) {
        Utils.hideSoftKeyboard(this);
        btnSave.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        btnAddItem.setVisibility(isEdit ? View.VISIBLE : View.GONE);
    }

    private void sendData() {
        Utils.hideSoftKeyboard(this);
        int i;
        String val;
        boolean allMandatoryFilled = true;
        // First pass only checks: column i's header makes a cell required when it is both
        // mandatory and editable, and emptiness uses the pending updated value if one exists, else
        // the stored value. Example: a stored "x" with a pending "" still counts as empty.
        for (BodyList bodyLists : subTasks.getBody()) {
            i = 0;
            for (Body body : bodyLists) {
                boolean mandatory = subTasks.getHead().get(i).isMandatory() && subTasks.getHead().get(i).isEditable();
                if (mandatory && (body.getUpdatedValue() == null ? body.getVal("").isEmpty() : body.getUpdatedValue().isEmpty())) {
                    allMandatoryFilled = false;
                }
                // The first empty mandatory editable cell stops the whole save before any cell is
                // committed.
                if (!allMandatoryFilled) {
                    Utils.snackBar(SubTaskActivity.this, getString(com.mivalio.R.string.please_fill_all_mandatory_fields), rlParent, Utils.SNACKBAR_ERROR);
                    return;
                }
                i++;
            }
        }
        // Second pass commits: every cell is locked, a pending value replaces the stored one and
        // is cleared. A mandatory column still empty, even a non-editable one, gets a snackbar but
        // the save goes on; label "due_date" shows as "Due date" plus the is_required text.
        for (BodyList bodyLists : subTasks.getBody()) {
            i = 0;
            for (Body body : bodyLists) {
                body.setEditable(false);
                val = Utils.assign(body.getUpdatedValue());
                if (body.getUpdatedValue() != null) {
                    body.setVal(val);
                    body.setUpdatedValue(null);
                }
                if (subTasks.getHead().get(i).isMandatory() && Utils.isEmpty(body.getVal(subTasks.getHead().get(i).getType()))) {
                    Utils.snackBar(SubTaskActivity.this, subTasks.getHead().get(i).getLabel().replace("_", " ").substring(0, 1).toUpperCase()
                            + subTasks.getHead().get(i).getLabel().replace("_", " ").substring(1).toLowerCase() + getResources().getString(com.mivalio.R.string.is_required));
                }
                i++;
            }
        }

        // The whole table, headers included, is serialized onto the item, which is what
        // performBackAction and the edit-mode result return.
        getCurrentTaskCustomField().setFleetData(new Gson().toJson(subTasks));
        Log.i("body", "==" + new Gson().toJson(subTasks.getBody()));
        toggleEditMode(false);
        // In edit mode a save ends the activity with the item; otherwise it stays open and the
        // list is refreshed with locked cells.
        if (isEditTask) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Item.class.getName(), getCurrentTaskCustomField());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            Transition.exit(this);
            return;
        }
        if (subTaskAdapter != null)
            subTaskAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects extras "position", "selected_address" and "selected_latlng"; without a LatLng
        // the latitude and longitude stay empty strings.
        if (resultCode == RESULT_OK && requestCode == 547) {
            int position = 0;
            Gson gson = new Gson();
            LinkedTreeMap<String, String> map = new LinkedTreeMap<>();
            String latitude = "";
            String longitude = "";
            String address = "";

            if (data != null && data.getExtras() != null) {
                position = data.getExtras().getInt("position");
                address = data.getExtras().getString("selected_address");
                LatLng latLng = data.getExtras().getParcelable("selected_latlng");
                if (latLng != null) {
                    latitude = String.valueOf(latLng.latitude);
                    longitude = String.valueOf(latLng.longitude);
                }


                String lat;
                String lng;
                String add;
                // Store the picked address in the first location column of the row
                for (int j = 0; j < subTasks.getBody().get(position).size(); j++) {
                    if (subTasks.getHead().get(j).getType().equalsIgnoreCase("location")) {
                        try {
                            map.put("add", Utils.assign(address));
                            map.put("lat", latitude);
                            map.put("lng", longitude);
                            add = map.get("add");
                            lat = map.get("lat");
                            lng = map.get("lng");
                            Location locData = new Location(lat, lng, add);
                            String locStringData = gson.toJson(locData);
                            subTasks.getBody().get(position).get(j).setVal(locStringData);
                            subTasks.getBody().get(position).get(j).setLoc(add);
                            break;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // Runs even without data or extras, with position still 0, and relies on the adapter
            // having been created by setAdapter.
            subTaskAdapter.updateAdapterItem(subTasks.getBody(), position);
        }
    }
}
