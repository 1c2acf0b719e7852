/*
 * Lists jobs in a dialog, each row showing the job id, a one-letter (or workforce) label for its
 * task type, and an optional tick on the selected row. The constructor fixes whether ticks are
 * shown and which index starts selected. `setSelectedPosition` moves that index later. Row taps
 * are passed to `OnJobListItemClickListener` with the position and job.
 */
package com.mivalio.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.listener.OnJobListItemClickListener;
import com.mivalio.models.Job;

import java.util.ArrayList;

public class DialogJobListWithButtonAdapter extends RecyclerView.Adapter<DialogJobListWithButtonAdapter.ViewHolder> {
    private Context mContext;
    private OnJobListItemClickListener mListItemClickListener;
    private ArrayList<Job> mArrayItems;
    /**
     * When false, the tick image is hidden on every row, whatever `mSelectedPos` holds.
     */
    private boolean mIsSelectorRequired;
    /**
     * Index of the ticked row; a value outside the list ticks nothing.
     */
    private int mSelectedPos;

    public DialogJobListWithButtonAdapter(Context context, OnJobListItemClickListener listItemClickListener, ArrayList<Job> arrayItems, boolean isSelectorRequired, int selectedPos) {
        this.mContext = context;
        this.mListItemClickListener = listItemClickListener;
        this.mArrayItems = arrayItems;
        this.mIsSelectorRequired = isSelectorRequired;
        this.mSelectedPos = selectedPos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_job_list_with_buttons, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mArrayItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Visibility comes from the constructor flag. The tick drawable itself is set or cleared
        // per row, so recycled rows never keep an old tick.
        holder.ivSelected.setVisibility(mIsSelectorRequired ? View.VISIBLE : View.GONE);
        holder.tvItemName.setText(String.valueOf(mArrayItems.get(position).getJobId()));
        if (mSelectedPos == position) {
            holder.ivSelected.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_if_tick_mark_1398911));

        } else {
            holder.ivSelected.setImageDrawable(null);
        }

        // The separator is hidden only under the last row. In a list of 3, row 2 has none and rows
        // 0 and 1 keep theirs.
        holder.vSeparator.setVisibility(position == mArrayItems.size() -1 ? View.GONE : View.VISIBLE);

        // Job type is compared with the `Constants.TaskType` values. Pick-up, delivery and
        // appointment get their letters, mobile workforce gets its text, and other types set no
        // label here.
        if (Constants.TaskType.PICK_UP.value == mArrayItems.get(position).getJobType()) {
            holder.tvItemNumber.setText(R.string.char_p_caps);
        } else if (Constants.TaskType.DELIVERY.value == mArrayItems.get(position).getJobType()) {
            holder.tvItemNumber.setText(R.string.char_d_caps);
        } else if (Constants.TaskType.APPOINTMENT.value == mArrayItems.get(position).getJobType()) {
            holder.tvItemNumber.setText(R.string.char_a_caps);
        } else if (Constants.TaskType.MOBILE_WORKFORCE.value == mArrayItems.get(position).getJobType()) {
            holder.tvItemNumber.setText(R.string.mobile_workforce_text);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListItemClickListener.onJobListItemSelected(position, mArrayItems.get(position));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvItemName;
        private ImageView ivSelected;
        private TextView tvItemNumber;
        private View vSeparator;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvItemName = (TextView) itemView.findViewById(R.id.dialog_list_button_tv_name);
            ivSelected = (ImageView) itemView.findViewById(R.id.dialog_list_button_iv_selected);
            tvItemNumber = (TextView) itemView.findViewById(R.id.dialog_list_button_tv_number);
            vSeparator = itemView.findViewById(R.id.vSeparator);

        }
    }

    /**
     * Stores the new index only; rows show it the next time they are bound, so the caller must
     * trigger a rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPos = selectedPosition;
    }
}
