package com.ld.sport.ui.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ld.sport.R

/**
 * Tip dialog: an optional picture, the message, an optional second line, a left (cancel) button
 * and a right (confirm) button. Confirm runs [onConfirm]; both buttons close the dialog.
 * Empty texts hide their views.
 */
class TipsFragmentDialog(
    private val content: String,
    private val second: String,
    private val leftText: String,
    private val rightText: String,
    private val onConfirm: () -> Unit
) : DialogFragment() {

    private var imageRes = 0
    private var leftVisibility = View.VISIBLE

    /** Used by the system when it re-creates the dialog; such a copy has lost its callback. */
    constructor() : this("", "", "", "", {})

    fun setIvImageResource(res: Int) {
        imageRes = res
    }

    /** View.GONE leaves only the confirm button. */
    fun setLeftViewVisibility(visibility: Int) {
        leftVisibility = visibility
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_tips, container, false)
        val image = view.findViewById<ImageView>(R.id.iv_tips_image)
        if (imageRes != 0) image.setImageResource(imageRes) else image.visibility = View.GONE
        bind(view.findViewById(R.id.tv_tips_content), content)
        bind(view.findViewById(R.id.tv_tips_second), second)
        val left = view.findViewById<TextView>(R.id.tv_tips_left)
        bind(left, leftText)
        if (leftVisibility != View.VISIBLE) left.visibility = leftVisibility
        left.setOnClickListener { dismiss() }
        val right = view.findViewById<TextView>(R.id.tv_tips_right)
        right.text = rightText.ifEmpty { getString(R.string.confirm) }
        right.setOnClickListener {
            dismiss()
            onConfirm()
        }
        return view
    }

    private fun bind(view: TextView, text: String) {
        view.text = text
        view.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
    }
}
