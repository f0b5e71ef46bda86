/*
 * Tests deposits on RechargeListActivity against the stub backend. openRecharge logs in, reaches
 * the screen through the Me tab or its static starter, builds it from the captured intent and
 * waits for three tabs. openPage taps a tab and waits until that page shows its limits.
 * Submissions are checked by reading orders back from the user's JSON in the backend state, and
 * the started details screen is built from its intent. The chosen coupon lives in static
 * Constants, so each test resets it first.
 */
package com.ld.sport.recharge

import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.ui.recharge_withdrawal.BankReachargeAdapter
import com.ld.sport.ui.recharge_withdrawal.BankReachargeDetailsActivity
import com.ld.sport.ui.recharge_withdrawal.ModifyAmountFragmentDialog
import com.ld.sport.ui.recharge_withdrawal.OtherReachargeAmountAdapter
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.recharge_withdrawal.WalletReachargeDetailsActivity
import com.ld.sport.ui.recharge_withdrawal.recharge_onespace.IconOtherPassagewayReachargeAdapter
import com.ld.sport.ui.widget.TipsFragmentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Bank transfer and other channels, opened from the Me tab's ll_recharge. */
class RechargeTest : AppTest() {
    @Before
    fun reset() {
        // selectConnenctRechage holds the chosen coupon in static state that survives between
        // tests, and the coupon assertions expect it unset at the start.
        Constants.selectConnenctRechage = null
    }

    /**
     * Set by openRecharge and read by openPage and waitForStarted, so openRecharge must run first.
     */
    private lateinit var act: RechargeListActivity

    /** Logs in, opens the recharge screen (through Me -> ll_recharge when [me], else its starter) at page [i]. */
    private fun openRecharge(i: Int, user: String = "demo", me: Boolean = false): Fragment {
        // Test accounts use the account name plus 123 as the password.
        login(user, user + "123")
        // Either path leaves the recharge intent on that context's shadow, which the next line
        // reads. The Me path goes through ll_recharge in the tab_4 fragment.
        val from: android.content.Context = if (me) startMain().also {
            tap(it.findViewById(R.id.tv_tab_me))
            tap(it.supportFragmentManager.findFragmentByTag("tab_4")!!.requireView().findViewById(R.id.ll_recharge))
        } else RuntimeEnvironment.getApplication().also { RechargeListActivity.startRechargeListActivity(it) }
        act = Robolectric.buildActivity(RechargeListActivity::class.java, shadowOf(from as ContextWrapper).nextStartedActivity).setup().get()
        // The three tabs appear once the deposit configuration has loaded.
        waitUntil("tabs") { act.findViewById<LinearLayout>(R.id.ll_recharge_tabs).childCount == 3 }
        return openPage(i)
    }

    /** Taps tab [i] and returns its page once the limits are shown. */
    private fun openPage(i: Int): Fragment {
        tap(act.findViewById<LinearLayout>(R.id.ll_recharge_tabs).getChildAt(i))
        var f: Fragment? = null
        // Pages are fragments tagged f plus their index; the also call keeps the found fragment
        // for the next wait.
        waitUntil("page") { act.supportFragmentManager.findFragmentByTag("f$i")?.also { f = it }?.view != null }
        // A non-empty quota shows that the limits for that page have arrived.
        waitUntil("limits") { f!!.findView<TextView>(R.id.tv_quota).text.isNotEmpty() }
        return f!!
    }

    private fun <T : View> Fragment.findView(id: Int): T = requireView().findViewById(id)

    /** The row at [i] once a layout pass has bound it (a data change leaves no rows until the next frame). */
    private fun Fragment.boundRow(list: Int, i: Int): View {
        var row: View? = null
        waitOverFrames("row $i") {
            // Looked up again on each frame, since a bound holder only exists after layout.
            row = findView<RecyclerView>(list).findViewHolderForAdapterPosition(i)?.itemView
            row != null
        }
        return row!!
    }

    private fun Fragment.amount() = findView<EditText>(R.id.et_amount).text.toString()

    /** Picks item [i] of the shown choice dialog. */
    private fun pickChoice(i: Int) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position i with id 0 fires the dialog's item listener as a real tap would.
        list.performItemClick(list, i, 0)
    }

    /**
     * Throws if no user has that account.
     */
    private fun user(name: String) = backend.state().getAsJsonArray("users").map { it as JsonObject }.first { it["account"].asString == name }
    /**
     * A user without an orders array counts as having none.
     */
    private fun orders(name: String) = user(name).getAsJsonArray("orders")?.map { it as JsonObject } ?: emptyList()

    private fun waitForStarted(): Intent {
        // peek leaves the intent in place; nextStartedActivity then removes it, so later checks
        // see only newer starts.
        waitUntil("order") { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    private fun startScreen(intent: Intent) = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()

    private fun <T : Fragment> Fragment.waitForDialog(type: Class<T>): T {
        // The dialogs are child fragments of the page, not of the activity.
        waitUntil(type.simpleName) { childFragmentManager.fragments.any(type::isInstance) }
        return type.cast(childFragmentManager.fragments.first(type::isInstance))!!
    }

    @Test
    fun bankTransferOrderWithCouponOpensDetails() {
        val f = openRecharge(0, me = true)
        // The bank page's limits, prefilled depositor name and quick amounts all come from the
        // backend.
        assertEquals("Amount range: 100~50,000", f.findView<TextView>(R.id.tv_quota).text)
        assertEquals("Zhang San", f.findView<EditText>(R.id.et_name).text.toString())
        assertEquals(listOf("100", "500", "1000", "5000", "10000"), (f.findView<RecyclerView>(R.id.rlv).adapter as BankReachargeAdapter).data)
        waitUntil("coupons") { f.findView<View>(R.id.ll_return).isShown }
        // The coupon row appears once the coupons load and shows their count.
        assertEquals("2 coupons available", f.findView<TextView>(R.id.tv_connenct_tips).text)
        tap(f.boundRow(R.id.rlv, 1))
        assertEquals("500", f.amount())
        tap(f.findView(R.id.ll_return))
        // The second coupon in the choice list is c2. Picking it shows its name and hides the
        // count tip.
        pickChoice(1)
        assertEquals("c2", Constants.selectConnenctRechage.id)
        assertEquals("Weekend +5%", f.findView<TextView>(R.id.tv_connenct_name).text)
        assertFalse(f.findView<View>(R.id.tv_connenct_tips).isShown)
        tap(f.findView(R.id.ll_submit))
        val intent = waitForStarted()
        assertEquals(BankReachargeDetailsActivity::class.java.name, intent.component!!.className)
        val order = orders("demo").single()
        // The created order stores the amount with two decimals and the chosen coupon id.
        assertEquals(listOf("500.00", "c2"), listOf(order["amountValue"].asString, order["couponId"].asString))
        val d = startScreen(intent)
        val text = d.findViewById<TextView>(R.id.tv_recharge_details).text
        // The details screen shows the order number, the depositor and the account number.
        for (s in listOf(order["orderNo"].asString, "Depositor: Zhang San", "6225 8801 2345 6789")) assertTrue(s, text.contains(s))
        assertTrue(d.findViewById<View>(R.id.tv_recharge_tips).isShown)
    }

    @Test
    fun limitsDefaultQuickAmountsAndNameRule() {
        val bank = backend.state().getAsJsonObject("deposit").getAsJsonObject("bank")
        // An empty quickAmount makes the page use a default list, which here also includes 50000.
        // A gatherMin of 500 disables the 100 button, so tapping it leaves the amount empty.
        bank.addProperty("quickAmount", "")
        bank.addProperty("gatherMin", "500")
        val f = openRecharge(0)
        val submit = f.findView<View>(R.id.ll_submit)
        assertEquals(listOf("100", "500", "1000", "5000", "10000", "50000"), (f.findView<RecyclerView>(R.id.rlv).adapter as BankReachargeAdapter).data)
        assertFalse(f.boundRow(R.id.rlv, 0).isEnabled)
        tap(f.boundRow(R.id.rlv, 0))
        assertEquals("", f.amount())
        // Submit is clickable only for amounts within 500 to 50,000 inclusive, and empty input is
        // rejected too.
        for ((a, ok) in listOf("499" to false, "500" to true, "50000" to true, "50001" to false, "" to false)) {
            f.findView<EditText>(R.id.et_amount).setText(a)
            assertEquals(a, ok, submit.isClickable)
        }
        // Tapping the 50000 quick amount enables submit again after the empty case.
        tap(f.boundRow(R.id.rlv, 5))
        assertTrue(submit.isClickable)
        // An empty depositor name stops submission with a toast, and no order reaches the backend.
        f.findView<EditText>(R.id.et_name).setText("")
        tap(submit)
        assertEquals("Please enter the depositor name", ShadowToast.getTextOfLatestToast())
        assertTrue(orders("demo").isEmpty())
    }

    @Test
    fun screenLeftBeforeLimitsAndCouponsArrive() {
        login()
        synchronized(backend) { // its answers wait until the screen is gone
            val screen = Robolectric.buildActivity(RechargeListActivity::class.java).setup()
            waitUntil("page") { screen.get().supportFragmentManager.findFragmentByTag("f0")?.view != null }
            screen.pause().stop().destroy()
        }
        settle()
    }

    @Test
    fun refusal300ShowsBindTipAnd530ResubmitsAdjustedAmount() {
        // The nobind account has no withdrawal way, so the first submit is refused with a tip
        // dialog.
        val f = openRecharge(0, "nobind")
        f.findView<EditText>(R.id.et_amount).setText("500")
        tap(f.findView(R.id.ll_submit))
        val tip = f.waitForDialog(TipsFragmentDialog::class.java).requireView()
        assertEquals("Please bind a withdrawal way first", tip.findViewById<TextView>(R.id.tv_tips_content).text)
        // Granting a withdrawal way and a pending 500.00 order makes the same amount collide, so
        // the backend asks for a changed amount.
        user("nobind").apply {
            addProperty("withdrawalWay", true)
            add("orders", com.google.gson.JsonParser().parse("""[{"amountValue":"500.00","status":"pending"}]"""))
        }
        tap(f.findView(R.id.ll_submit))
        val modify = f.waitForDialog(ModifyAmountFragmentDialog::class.java).dialog as AlertDialog
        // Confirming the dialog resubmits with the adjusted amount, 500.01, and opens the details
        // screen.
        modify.getButton(BUTTON_POSITIVE).performClick()
        assertEquals(BankReachargeDetailsActivity::class.java.name, waitForStarted().component!!.className)
        assertEquals("500.01", orders("nobind").last()["amountValue"].asString)
    }

    @Test
    fun channelOrderCarriesChannelBankAndCoupon() {
        val f = openRecharge(1, me = true)
        val grid = f.findView<RecyclerView>(R.id.rlv_passageway).adapter as IconOtherPassagewayReachargeAdapter
        assertEquals(listOf("Alipay", "WeChat Pay", "Online banking"), grid.data.map { it.bankName })
        // The first channel is selected by default, both in the adapter and on its row.
        assertSame(grid.data[0], grid.selest)
        assertTrue(f.boundRow(R.id.rlv_passageway, 0).isSelected)
        // The third channel first shows its first bank, ICBC; the channel picker then switches it
        // to CCB.
        tap(f.boundRow(R.id.rlv_passageway, 2))
        assertEquals("ICBC", f.findView<TextView>(R.id.tv_channel).text)
        tap(f.findView(R.id.ll_channel_select))
        pickChoice(1)
        assertEquals("CCB", f.findView<TextView>(R.id.tv_channel).text)
        // only the picked bank's code is accepted now
        backend.state().getAsJsonObject("deposit").getAsJsonArray("channels")[2].asJsonObject.getAsJsonArray("vndBank").remove(0)
        tap(f.boundRow(R.id.rlv, 0))
        assertEquals("100", f.amount())
        waitUntil("coupons") { f.findView<View>(R.id.ll_return).isShown }
        tap(f.findView(R.id.ll_return))
        pickChoice(0)
        assertEquals("First deposit +10%", f.findView<TextView>(R.id.tv_connenct_name).text)
        // Submits through ll_login. The order records the channel name, the amount with two
        // decimals and coupon c1.
        tap(f.findView(R.id.ll_login))
        val intent = waitForStarted()
        assertEquals(WalletReachargeDetailsActivity::class.java.name, intent.component!!.className)
        val order = orders("demo").single()
        assertEquals(listOf("Online banking", "100.00", "c1"), listOf("bankName", "amountValue", "couponId").map { order[it].asString })
        val d = startScreen(intent)
        assertTrue(d.findViewById<TextView>(R.id.tv_recharge_details).text.contains(order["orderNo"].asString))
        assertTrue(d.findViewById<View>(R.id.tv_recharge_pay).isShown)
    }

    @Test
    fun amountButtonsFieldAndLearnLinkFollowTheChannel() {
        val f = openRecharge(1)
        fun buttons() = (f.findView<RecyclerView>(R.id.rlv).adapter as OtherReachargeAmountAdapter).data.map { it.amount to it.isClickable }
        val et = f.findView<EditText>(R.id.et_amount)
        val submit = f.findView<View>(R.id.ll_login)
        assertEquals(listOf("50", "100", "200", "500").map { it to true }, buttons())
        // A lone dot is completed to 0.
        et.setText(".")
        assertEquals("0.", et.text.toString())
        // Alipay's limits are 50 to 5000, so 49 and 5001 disable submit.
        for ((a, ok) in listOf("49" to false, "50" to true, "5001" to false)) {
            et.setText(a)
            assertEquals(a, ok, submit.isClickable)
        }
        // The learn link names the channel and opens its h5 page through an external ACTION_VIEW
        // intent.
        assertEquals("Learn about Alipay", f.findView<TextView>(R.id.tv_laern).text)
        tap(f.findView(R.id.ll_learn))
        val learn = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, learn.action)
        assertTrue(learn.dataString!!.endsWith("/h5/learn-alipay"))
        tap(f.boundRow(R.id.rlv_passageway, 1)) // 10..13: steps of one, the last one above the limit
        assertEquals(listOf("10.0", "11.0", "12.0", "13.0").map { it to true } + ("14.0" to false), buttons())
        // This channel has no learn link.
        assertFalse(f.findView<View>(R.id.ll_learn).isShown)
        et.setText("")
        // Tapping the disabled 14.0 button leaves the amount empty.
        tap(f.boundRow(R.id.rlv, 4))
        assertEquals("", f.amount())
        tap(f.boundRow(R.id.rlv_passageway, 2)) // 100..20000: five amounts between the limits
        val five = buttons().map { it.first.toDouble() }
        // The generated list starts and ends at the limits and is in ascending order.
        assertEquals(listOf(100.0, 20000.0), listOf(five.first(), five.last()))
        assertEquals(five.sorted(), five)
        assertEquals(5, five.size)
        // On this channel the amount can still be typed.
        assertTrue(et.isEnabled)
        val usdt = openPage(2) // fixed list locks the field
        assertEquals(listOf("10", "50", "100", "500").map { it to true }, (usdt.findView<RecyclerView>(R.id.rlv).adapter as OtherReachargeAmountAdapter).data.map { it.amount to it.isClickable })
        assertFalse(usdt.findView<EditText>(R.id.et_amount).isEnabled)
    }
}
