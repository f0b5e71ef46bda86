/*
 * Inflates a notice with one button, and that confirm button only dismisses it.
 */
package com.ld.sport.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ld.sport.R

/** Tells the user that no H5 line is available yet (shown while Constant.LINE_URL is empty). */
class NoH5NetWorkFragmentDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The transparent window background lets the layout's own look replace the default dialog
        // frame. DialogFragment creates the dialog before onCreateView, so the dialog is available
        // here.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_no_h5_network, container, false)
        view.findViewById<TextView>(R.id.tv_no_h5_confirm).setOnClickListener { dismiss() }
        return view
    }
}
