package com.ld.sport.ui.me.invite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.ui.base.BaseFragment
import com.ld.sport.ui.language.LanguageManager

/** An invite page that shows one TextView with the text of [pageText]. */
abstract class InviteTextFragment : BaseFragment() {
    abstract fun pageText(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply { setPadding(40, 40, 40, 40); text = pageText() }
}

/** Invite pager page 0: how inviting works. */
class InviteIntroduceFragment : InviteTextFragment() {
    override fun pageText() = LanguageManager.getString(R.string.me_invite_introduce)
}

/** Inner invite page 0: invitation bonus. */
class InvitationBonusFragment : InviteTextFragment() {
    override fun pageText() = LanguageManager.getString(R.string.invitation_bonus)
}

/** Inner invite page 1: limited-time gift. */
class LimitedGiftFragment : InviteTextFragment() {
    override fun pageText() = LanguageManager.getString(R.string.limited_celebration)
}

/** Inner invite page 2: friend upgrade. */
class FriendUpgradeFragment : InviteTextFragment() {
    override fun pageText() = LanguageManager.getString(R.string.friend_upgrade)
}

/** Inner invite page 3, also shown alone in the invite screen's `fl_container`: add account. */
class AddAccountFragment : InviteTextFragment() {
    override fun pageText() = LanguageManager.getString(R.string.add_account)
}

/** Invite pager page 3: the friends query, showing the label of the sub-tab chosen by [setIndex] (1 = friend gift). */
class InviteQueryFriendsFragment : InviteTextFragment() {
    private var index = 0

    override fun pageText() = LanguageManager.getString(if (index == 1) R.string.me_query_friend_gift else R.string.me_query_invited_friends)

    fun setIndex(index: Int) {
        this.index = index
        (view as? TextView)?.text = pageText()
    }
}
