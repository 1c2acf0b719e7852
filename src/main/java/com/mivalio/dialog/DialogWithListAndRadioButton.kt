/*
 * Builds and shows a modal dialog with two single-choice rows, then reports the chosen row to an
 * OnDisableSelectedListener. with() creates an instance, and show() inflates the layout, binds the
 * views and routes every row and button click to this object's onClick. onClick keeps the choice
 * in isDisable, swaps the radio icons and, on submit, passes the choice to apiAddExceptions. The
 * lateinit views and listener are assigned only in show, so clicks can only be handled after show
 * has run.
 */
package com.mivalio.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.mivalio.R
import com.mivalio.listener.OnDisableSelectedListener

class DialogWithListAndRadioButton(private var mContext: Context) : View.OnClickListener {
    private var mDialog: Dialog? = null
    private val dimAmount = 0.6f
    private lateinit var ivRadioCancelSelected: ImageView
    private lateinit var ivRadioDisable: ImageView
    /**
     * Stays false unless the rlDisableOnly row is chosen; submit passes this value unchanged.
     */
    private var isDisable = false
    private lateinit var onDisableSelectedListener: OnDisableSelectedListener
    private lateinit var btnOk: Button
    fun show(header: String, onDisableSelectedListener: OnDisableSelectedListener) {
        // Any failure during setup is only printed, so the dialog may not appear and the listener
        // is never called.
        try {
            this.onDisableSelectedListener = onDisableSelectedListener
            mDialog = Dialog(mContext)
            mDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            mDialog!!.setContentView(R.layout.dialog_with_list_and_radio_buttons)
            mDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            mDialog!!.window!!.attributes.dimAmount = dimAmount
            // Together with dimAmount, this darkens the screen behind the dialog to 60 percent.
            mDialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // Back presses and outside taps cannot close it, so only the two buttons end the
            // dialog.
            mDialog!!.setCancelable(false)
            mDialog!!.setCanceledOnTouchOutside(false)
            val txtHeader = mDialog!!.findViewById<TextView>(R.id.dialog_radio_buttons_tv_header)
            val btnCancel = mDialog!!.findViewById<Button>(R.id.dialog_radio_buttons_btn_cancel)
            btnOk = mDialog!!.findViewById(R.id.dialog_radio_buttons_btn_ok)
            val rlDisable = mDialog!!.findViewById<RelativeLayout>(R.id.rlDisableOnly)
            val rlCancel = mDialog!!.findViewById<RelativeLayout>(R.id.rlCancelSelected)
            ivRadioDisable = mDialog!!.findViewById(R.id.ivRadioDisable)
            ivRadioCancelSelected = mDialog!!.findViewById(R.id.ivRadioCancelSelected)
            rlCancel.setOnClickListener(this)
            rlDisable.setOnClickListener(this)
            btnOk.text = mContext.getString(R.string.submit)
            // setOnClickListener makes a view clickable again, so the isClickable = false below
            // must stay after this call.
            btnOk.setOnClickListener(this)
            btnCancel.text = mContext.getString(R.string.cancel)
            btnCancel.setOnClickListener(this)
            // Submit stays disabled until one of the options is chosen
            btnOk.isClickable = false
            btnOk.alpha = 0.6f
            // An empty header removes the header view from the layout instead of showing blank
            // text.
            if (header.isEmpty()) {
                txtHeader.visibility = View.GONE
            } else {
                txtHeader.text = header
            }
            mDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Cancel closes the dialog without notifying the listener.
            R.id.dialog_radio_buttons_btn_cancel -> mDialog?.dismiss()
            // Both branches do the same thing: the listener gets true after the disable row is
            // chosen and false after the cancel row.
            R.id.dialog_radio_buttons_btn_ok -> if (isDisable) {
                onDisableSelectedListener.apiAddExceptions(isDisable)
                mDialog!!.dismiss()
            } else {
                onDisableSelectedListener.apiAddExceptions(isDisable)
                mDialog!!.dismiss()
            }
            // Choosing either row turns its icon on and the other off, and it enables submit by
            // restoring full alpha and clickability.
            R.id.rlDisableOnly -> {
                isDisable = true
                btnOk.alpha = 1.0f
                btnOk.isClickable = true
                ivRadioDisable.setImageResource(R.drawable.ic_radio_on)
                ivRadioCancelSelected.setImageResource(R.drawable.ic_radio_button_off)
            }
            R.id.rlCancelSelected -> {
                isDisable = false
                btnOk.isClickable = true
                btnOk.alpha = 1.0f
                ivRadioCancelSelected.setImageResource(R.drawable.ic_radio_on)
                ivRadioDisable.setImageResource(R.drawable.ic_radio_button_off)
            }
        }
    }

    companion object {
        /**
         * Each call creates a fresh instance, and each show call builds a new Dialog.
         */
        fun with(context: Context): DialogWithListAndRadioButton {
            return DialogWithListAndRadioButton(context)
        }
    }
}
