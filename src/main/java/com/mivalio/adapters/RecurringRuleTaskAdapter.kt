/*
 * Binds each projected occurrence of a recurring rule to a row that shows its formatted date, its
 * weekday and an icon for its state. A row marked removed restores the occurrence through
 * apiRemoveException when tapped. Any other row toggles its selection when tapped. After each
 * toggle the running selection count and the list of selected dates go to the count-change
 * listener. updateAdapter swaps in a new list, resets both pieces of state and reports a count of
 * zero.
 */
package com.mivalio.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mivalio.R
import com.mivalio.listener.OnCountChange
import com.mivalio.listener.OnItemSelectedListener
import com.mivalio.models.recurringRulesModel.ProjectedTask
import com.mivalio.utility.DateUtils

class RecurringRuleTaskAdapter(private var allProjectedTask: ArrayList<ProjectedTask>, private var onCountChangeListener: OnCountChange, private var onItemSelectedListener: OnItemSelectedListener) : RecyclerView.Adapter<RecurringRuleTaskAdapter.ViewHolder>() {
    /**
     * Number of currently selected rows, changed only by taps on rows that are not removed and
     * reset by updateAdapter.
     */
    private var count: Int = 0
    /**
     * Dates of the selected occurrences, handed as a whole to deleteTask after every toggle.
     */
    private val disableTaskList = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_recurring_task_rule, parent, false))


    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvRecurringDate.text = DateUtils.getInstance().parseDateAs(allProjectedTask[position].date, "dd MMM, yyyy")
        holder.tvRecurringDay.text = DateUtils.getInstance().getDayName(DateUtils.getInstance().getDate(allProjectedTask[position].date))

        // A removed row is forced unselected on every bind, so it never counts toward the
        // selection.
        if (allProjectedTask[position].removed != null && allProjectedTask[position].removed == 1) {
            holder.ivRecurring.setImageResource(R.drawable.ic_recurring_black)
            allProjectedTask[position].isChecked = false
            holder.rlContent.setOnClickListener {
                allProjectedTask[position].isChecked = false
                onItemSelectedListener.apiRemoveException(allProjectedTask[position].date)
            }
        } else {
            if (allProjectedTask[position].isChecked)
                holder.ivRecurring.setImageResource(R.drawable.ic_radio_on)
            else
                holder.ivRecurring.setImageResource(R.drawable.ic_radio_button_off)

            holder.rlContent.setOnClickListener {
                if (allProjectedTask[position].isChecked) {
                    allProjectedTask[position].isChecked = false
                    // The guard keeps count from going negative if a row arrives already checked
                    // and is then deselected.
                    if (count > 0)
                        count -= 1
                    // Drop every entry matching this task's date, re-checking the shifted index after a removal
                    var i = 0
                    while (i < disableTaskList.size) {
                        if (disableTaskList[i] == allProjectedTask[position].date) {
                            disableTaskList.remove(disableTaskList[i])
                            i--
                        }
                        i++
                    }
                } else {
                    // Selecting raises the count and appends the date, so selecting two rows and
                    // deselecting one leaves count 1 and one date in the list.
                    count += 1
                    allProjectedTask[position].isChecked = true
                    disableTaskList.add(allProjectedTask[position].date)
                    notifyItemChanged(position)
                }
                notifyItemChanged(position)
                // Both listener calls run after either toggle direction, so the host always
                // receives the current count and the full date list.
                onCountChangeListener.onCountChanged(count)
                onCountChangeListener.deleteTask(disableTaskList)
            }
        }
    }

    override fun getItemCount() = allProjectedTask.size

    /**
     * Caches the row's views once per inflation; ivRecurring is looked up under the rbRecurring
     * id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvRecurringDate: TextView = itemView.findViewById(R.id.tvRecurringDate)
        val tvRecurringDay: TextView = itemView.findViewById(R.id.tvRecurringDay)
        val ivRecurring: ImageView = itemView.findViewById(R.id.rbRecurring)
        var rlContent:RelativeLayout = itemView.findViewById(R.id.rlContent)
    }

    /**
     * Clears the selection bookkeeping for a fresh list, but the isChecked flags on the new items
     * stay as they arrive.
     */
    fun updateAdapter(allProjectedTask: ArrayList<ProjectedTask>) {
        this.allProjectedTask = allProjectedTask
        onCountChangeListener.onCountChanged(0)
        disableTaskList.clear()
        count = 0
        notifyDataSetChanged()
    }
}
