/*
 * Lists the HighBonusBean tiers in a RecyclerView, passes the tapped tier to onPick, then
 * dismisses itself. The list and the callback are held only as constructor arguments.
 */
package com.ld.sport.ui.preferential.promotions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ld.sport.R
import com.ld.sport.http.bean.HighBonusBean

/**
 * Picker of the high bonus tiers' deposit amounts: a tap hands the tier to [onPick] and closes.
 */
class HighBonusFragmentDialog(private val list: List<HighBonusBean>, private val onPick: (HighBonusBean) -> Unit) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_promo_high_bonus_amount, container, false)
        val adapter = HighBonusAmountAdapter()
        // The adapter gets a copy of the list, so the caller's list is not changed through it.
        adapter.setNewInstance(list.toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            onPick(adapter.getItem(position))
            // Dismisses only after onPick has run, so the callback sees the dialog still attached.
            dismiss()
        }
        view.findViewById<RecyclerView>(R.id.rlv_promo_amounts).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Sizes the window to 80% of the screen width, e.g. 864 px on a 1080 px screen, with
        // height fitting the content. This is done in onStart because the dialog's window exists
        // by then.
        dialog?.window?.setLayout((resources.displayMetrics.widthPixels * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
