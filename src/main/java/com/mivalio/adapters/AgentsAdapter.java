/*
 * Shows each service provider's fleet name with a radio icon. A tap makes that provider the only
 * chosen one, flags the activity's isAgentSelected, and redraws all rows so that only one radio
 * shows as on.
 */
package com.mivalio.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.activity.SelectAgentActivity;
import com.mivalio.models.getServiceProviders.Array;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the service providers of {@link SelectAgentActivity}; a tap chooses one of them.
 */
public class AgentsAdapter extends RecyclerView.Adapter<AgentsAdapter.ViewHolder> {

    /**
     * The chosen provider's fleet id, or none yet; read by the activity on Continue.
     */
    public ArrayList<Integer> currentSelectedFleetId = new ArrayList<>();

    private SelectAgentActivity activity;
    /**
     * Rows are drawn in this list's order, and the row count is its size.
     */
    private List<Array> dataList;

    public AgentsAdapter(SelectAgentActivity activity, List<Array> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_agents, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Array agent = dataList.get(position);
        holder.tvAgentName.setText(agent.getFleetName());
        // The radio is on only when this row's fleet id is in the chosen list.
        holder.ivAgentSelected.setImageResource(currentSelectedFleetId.contains(agent.getFleetId())
                ? R.drawable.ic_radio_on : R.drawable.ic_radio_button_off);
        holder.rlAgent.setOnClickListener(v -> {
            // Clearing before adding keeps at most one id, giving a single choice; tapping the
            // chosen row again leaves it chosen.
            currentSelectedFleetId.clear();
            currentSelectedFleetId.add(agent.getFleetId());
            // Lets the activity know that a provider has been chosen.
            activity.isAgentSelected = true;
            // Every row is redrawn so that the previously chosen radio turns off.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rlAgent;
        private TextView tvAgentName;
        private ImageView ivAgentSelected;

        ViewHolder(View itemView) {
            super(itemView);
            rlAgent = itemView.findViewById(R.id.rlAgent);
            tvAgentName = itemView.findViewById(R.id.tvAgentName);
            ivAgentSelected = itemView.findViewById(R.id.ivAgentSelected);
        }
    }
}
