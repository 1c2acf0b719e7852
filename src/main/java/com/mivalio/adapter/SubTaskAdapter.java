/*
 * Renders the rows of a sub-task table. Each row in bodyList is a list of Body cells, and each
 * cell is drawn by TableField with the Head at the same index. isEditTask decides whether the
 * delete button shows and whether cells are stamped with their row index. The host must be a
 * SubTaskActivity, which performs row deletion. The caller swaps in new data through
 * updateAdapterItem or notifyAdapter.
 */
package com.mivalio.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivalio.R;
import com.mivalio.activity.SubTaskActivity;
import com.mivalio.customviews.TableField;
import com.mivalio.models.subtask.Body;
import com.mivalio.models.subtask.BodyList;
import com.mivalio.models.subtask.Head;
import com.mivalio.utility.Log;

import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> {
    private final String TAG = SubTaskAdapter.class.getSimpleName();
    private List<BodyList> bodyList;
    private final List<Head> head;
    private boolean isEditTask;
    private SubTaskActivity activity;

    public SubTaskAdapter(Activity activity, List<BodyList> bodyList, List<Head> head, boolean isEditTask) {
        this.bodyList = bodyList;
        this.head = head;
        this.isEditTask = isEditTask;
        // The cast throws ClassCastException for any other Activity.
        this.activity = ((SubTaskActivity) activity);
    }

    /**
     * Replaces the list but redraws only the given row, so it fits callers whose new list differs
     * from the old one in that row alone.
     */
    public void updateAdapterItem(List<BodyList> bodyList, int position) {
        this.bodyList = bodyList;
        notifyItemChanged(position);
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void notifyAdapter(List<BodyList> bodyList) {
        this.bodyList = bodyList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout llTableFields;
        private final Button btnAction;
        private ImageView deleteBtn;

        ViewHolder(View itemView) {
            super(itemView);

            llTableFields = itemView.findViewById(R.id.llTablesItems);
            btnAction = itemView.findViewById(R.id.btnAction);
            deleteBtn = itemView.findViewById(R.id.ivDeleteTableItem);
            // Set once per holder. isEditTask is assigned only in the constructor, so every holder
            // shows the same state.
            if (!isEditTask)
                deleteBtn.setVisibility(View.GONE);
            else
                deleteBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick " + getAdapterPosition() + " ");
            // Logs the adapter position and redraws all rows.
            notifyDataSetChanged();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so RecyclerView supplies the layout manager's default layout
        // params when it adds the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_subtask_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A BodyList is read directly as a List<Body>.
        List<Body> rowObjects = bodyList.get(position);
        if (isEditTask) {
            // In edit mode each cell gets this row's index. This is redone on every bind, so the
            // indexes follow the rows after a deletion shifts them.
            for (int j = 0; j < rowObjects.size(); j++) {
                rowObjects.get(j).setPosition(position);
            }
        }

        // Recycled holders still hold the previous row's cells, which would pile up without this
        // clear.
        holder.llTableFields.removeAllViews();
        for (int pos = 0; pos < rowObjects.size(); pos++) {
            // Cell pos is paired with head.get(pos), so head needs at least as many entries as the
            // row has cells, or this throws IndexOutOfBoundsException.
            View view = new TableField(activity).render(rowObjects.get(pos), head.get(pos), isEditTask);
            holder.llTableFields.addView(view);
        }


        // The lambda keeps the position from bind time. After the activity deletes that row, the
        // full redraw rebinds every holder with its new position.
        holder.deleteBtn.setOnClickListener(view -> {
            activity.deleteTableItem(position);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return bodyList.size();
    }
}
