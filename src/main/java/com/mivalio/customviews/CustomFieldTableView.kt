/*
 * Inflates a table-type custom field row, which render fills from an Item while registering itself
 * as that item's listener. The layout depends on whether the host context is TaskDetailsActivity.
 * A tap on the list area hands the item to the optional listener. It then opens SubTaskActivity
 * for a result with request code 548, passing the serialized item and an is_edit_task flag.
 * updateData swaps the stored item without touching the labels.
 */
package com.mivalio.customviews

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.mivalio.R
import com.mivalio.activity.SubTaskActivity
import com.mivalio.activity.TaskDetailsActivity
import com.mivalio.listener.CustomFieldListener
import com.mivalio.models.userdata.Item
import com.mivalio.utility.Transition

import java.util.Locale

class CustomFieldTableView(context: Context, private var customFieldListener: CustomFieldListener?) : Item.Listener {
    /**
     * Set by render or updateData and read only when the list is tapped, so the item sent is
     * whichever was stored last.
     */
    private lateinit var tableItem: Item
    private var mContext: Context = context
    /**
     * Starts true and is only ever set to false, when the host is TaskDetailsActivity.
     */
    private var isEditTask: Boolean = true
    private var view: View = LayoutInflater.from(context).inflate(R.layout.layout_custom_field_table, null)

    override fun getView(): View {
        return view
    }

    fun render(item: Item): View {
        tableItem = item
        tableItem.listener = this
        if (mContext is TaskDetailsActivity) {
            view.findViewById<View>(R.id.vTableSeparator).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvTableFieldDetails).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvCustomFieldLabel).visibility = View.GONE
            // Underscores become spaces, then the first character is uppercased and the rest
            // lowercased, so "DUE_DATE" becomes "Due date"; an empty displayName makes substring
            // throw.
            view.findViewById<TextView>(R.id.tvTableFieldDetails).hint = item.displayName.replace("_", " ").substring(0, 1).toUpperCase(Locale.getDefault()) +
                    item.displayName.replace("_", " ").substring(1).toLowerCase(Locale.getDefault())

        } else {
            view.findViewById<View>(R.id.vTableSeparator).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvTableFieldDetails).visibility = View.GONE
            view.findViewById<TextView>(R.id.tvCustomFieldLabel).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tvCustomFieldLabel).hint = item.displayName.replace("_", " ").substring(0, 1).toUpperCase(Locale.getDefault()) +
                    item.displayName.replace("_", " ").substring(1).toLowerCase(Locale.getDefault())

        }
        view.findViewById<LinearLayout>(R.id.llTableList).setOnClickListener {
            val bundle = Bundle()
            customFieldListener?.setCustomFieldPosition(tableItem)
            bundle.putSerializable(Item::class.java.name, tableItem)
            if (mContext is TaskDetailsActivity)
                isEditTask = false
            bundle.putBoolean("is_edit_task", isEditTask)
            // The cast requires the host context to be an Activity, since the result returns to
            // it.
            Transition.transitForResult(mContext as Activity, SubTaskActivity::class.java, 548, bundle)
        }
        return view
    }

    fun updateData(item: Item) {
        tableItem = item
    }
}
