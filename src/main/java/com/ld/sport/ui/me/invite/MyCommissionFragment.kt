/*
 * Builds a bare container in code and puts the invite pager fragment into it through the child
 * fragment manager.
 */
package com.ld.sport.ui.me.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ld.sport.R
import com.ld.sport.ui.base.BaseFragment

/** Invite pager page 1: hosts [InviteFriendsFragment], the inner four-page pager, as a child fragment. */
class MyCommissionFragment : BaseFragment() {
    /**
     * The fixed id lets the child transaction target this view and lets a restored child find its
     * container again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.me_fl_child }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After re-creation the child manager has already restored InviteFriendsFragment, so this
        // check stops a second copy from being stacked on top.
        if (childFragmentManager.findFragmentById(R.id.me_fl_child) == null) {
            childFragmentManager.beginTransaction().add(R.id.me_fl_child, InviteFriendsFragment()).commit()
        }
    }
}
