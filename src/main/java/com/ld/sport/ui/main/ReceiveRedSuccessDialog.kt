/*
 * Shows a non-cancelable, centered dialog with a message, the app logo, and a share button that
 * opens ShareQrCodeDialog on top. content is the message text; it is saved in onSaveInstanceState
 * and restored in onCreateView, which then inflates the layout and runs init. Because of this, the
 * close and confirm handlers and the text are set before the view is returned. onViewCreated wires
 * the share button and loads the logo, and onStart sizes the window each time the dialog is shown.
 */
package com.ld.sport.ui.main

import android.content.DialogInterface
import android.graphics.drawable.PictureDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.utils.ImageUrlUtils
import com.ld.sport.ui.utils.SizeUtils
import com.ld.sport.ui.utils.svg.SvgSoftwareLayerSetter

class ReceiveRedSuccessDialog(var content: String = "") : DialogFragment(){

    private val SAVED_DIALOG_STATE_TAG = "android:savedDialogState"
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A dialog brought back by the system (rotation, process restore) keeps its text.
        savedInstanceState?.getString("content")?.let { content = it }
        rootView = View.inflate(requireActivity(), R.layout.layout_receive_res_success_dialog, container)
        init()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ShareQrCodeDialog is added to childFragmentManager, so it belongs to this dialog and is
        // destroyed along with it. Its tag is the empty string.
        getView()?.findViewById<ImageView>(R.id.iv_red_share)?.setOnClickListener {
            ShareQrCodeDialog().show(childFragmentManager, "")

        }
        ImageUrlUtils.getLogoUrl(requireActivity()) {
            // SVG logos need a PictureDrawable with a software layer
            if (Constants.logoUrl.lowercase().contains("svg")) {
                Glide
                    .with(requireActivity())
                    .`as`(PictureDrawable::class.java)
                    .listener(SvgSoftwareLayerSetter())
                    .load(Constants.logoUrl)
                    .into(
                        getView()?.findViewById<ImageView>(R.id.iv_logo)!!
                    )

            } else {
                // Plain Glide load for non-SVG logos; unlike the background images in the other
                // dialogs, no error drawable is set here.
                Glide.with(requireActivity())
                    .load(Constants.logoUrl)
                    .into(
                        getView()?.findViewById<ImageView>(R.id.iv_logo)!!
                    )
            }
        }
    }

    /**
     * Close and confirm both just dismiss. Because init runs inside onCreateView, it reads views
     * through rootView and relies on dialog already existing, so the fragment must be shown as a
     * dialog.
     */
    private fun init() {
        rootView.findViewById<ImageView>(com.rzaj.gdyisdh.R.id.iv_close).setOnClickListener { dismiss() }
        rootView.findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_confirm).setOnClickListener { dismiss() }
        rootView.findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_content).text = content
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can only be closed with its buttons
        dialog!!.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("content", content)
    }

    /**
     * Runs after super.onStart has shown the dialog. Writing lp back through attributes applies
     * the centered 300 by 350 size from SizeUtils.dp2px, together with the bg_dialogfragment
     * window background.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog!!.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.CENTER
            lp.width = SizeUtils.dp2px(requireActivity(), 300F)
            lp.height = SizeUtils.dp2px(requireActivity(), 350F)
            dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialogfragment)
            dialogWindow.attributes = lp
        }
    }
}
