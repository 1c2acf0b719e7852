/*
 * Lists a signup custom field's checklist as checkboxes. Each tap writes the new checked state
 * back to its item, then serialises the whole list to JSON and stores it as the field's data.
 * Read-only fields show disabled checkboxes.
 */
package com.mivalio.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivalio.R;
import com.mivalio.models.CustomFieldCheckListItem;
import com.mivalio.models.userdata.Item;
import com.mivalio.utility.Log;

import java.util.ArrayList;

public class SignupCustomFieldChecklistAdapter extends RecyclerView.Adapter<SignupCustomFieldChecklistAdapter.ViewHolder> {

    private final ArrayList<CustomFieldCheckListItem> checkListItems;
    /**
     * Signup field that receives the serialised checklist after every change.
     */
    private final Item signuptemplatedata;

    public SignupCustomFieldChecklistAdapter(ArrayList<CustomFieldCheckListItem> checkListItems, Item signuptemplatedata) {
        this.checkListItems = checkListItems;
        this.signuptemplatedata = signuptemplatedata;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the root layout parameters in the item layout are not
        // applied.
        @SuppressLint("InflateParams") View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_checklist_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        CustomFieldCheckListItem checkListItem = checkListItems.get(i);

        viewHolder.cbCheckListItem.setText(checkListItem.getValue().trim());
        // Shows the item's stored state each time the row is bound, so a recycled row does not
        // keep the previous row's tick.
        viewHolder.cbCheckListItem.setChecked(checkListItem.getCheck());

        // Read-only fields disable the checkbox, so taps cannot change or save the state.
        if (signuptemplatedata.isReadOnly()) {
            viewHolder.cbCheckListItem.setEnabled(false);
        }
        Log.i("getCheck", "==" + i + " " + checkListItem.getCheck());
        viewHolder.cbCheckListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("onClick", "==" + viewHolder.cbCheckListItem.isChecked());
                // The click comes after the box toggles, so isChecked() is already the new state;
                // it is stored as the string "true" or "false".
                checkListItem.setCheck(viewHolder.cbCheckListItem.isChecked() + "");
                performSaveAction();
            }
        });

    }

    /**
     * Serialises the full list rather than only the changed item. For example, two items give a
     * two-element JSON array that replaces the field's data.
     */
    private void performSaveAction() {
        String checklistdata = new Gson().toJson(checkListItems, new TypeToken<ArrayList<CustomFieldCheckListItem>>() {
        }.getType());
        signuptemplatedata.setData(checklistdata);
    }

    @Override
    public int getItemCount() {
        return checkListItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatCheckBox cbCheckListItem;

        ViewHolder(View itemView) {
            super(itemView);
            cbCheckListItem = itemView.findViewById(R.id.cbCheckListItem);
        }
    }

}
