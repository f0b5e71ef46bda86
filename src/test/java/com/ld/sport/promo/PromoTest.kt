/*
 * Drives the promotion screens against the stub backend. It opens PreferentialActivity, waits for
 * its nine-row list, taps rows and builds the activity each tap started, so later assertions run
 * on that screen. Helpers read row texts after idling the main looper, treat the fragment tagged
 * login_tips as the login prompt, find views inside PopupWindow roots through WindowManagerGlobal,
 * and collect EventBus posts through this class's own subscriber. Several tests edit
 * backend.state() JSON between screens, so a reopened screen shows the new data. The @Before
 * method points LINE_URL and currenthostUrl at the backend with CNY as currency, and individual
 * tests change these.
 */
package com.ld.sport.promo

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonParser
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.http.eventbus.OpenESEventMessage
import com.ld.sport.http.eventbus.OpenFunEventMessage
import com.ld.sport.http.eventbus.OpenGameEventMessage
import com.ld.sport.ui.me.invite.InviteFriendsActivity
import com.ld.sport.ui.me.security_center.SafeCenterActivity
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.preferential.promotions.BottonTemplatePromotionsActivity
import com.ld.sport.ui.preferential.promotions.CommonPromotionsActivity
import com.ld.sport.ui.preferential.promotions.HighBonusFragmentDialog
import com.ld.sport.ui.preferential.promotions.HighBonusPromotionsActivity
import com.ld.sport.ui.preferential.promotions.LuckyRoulettePromotionActivity
import com.ld.sport.ui.preferential.promotions.PromotionsKey
import com.ld.sport.ui.preferential.promotions.RedRainPromotionsActivity
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.webview.LuckyWheelView
import com.ld.sport.ui.widget.NoH5NetWorkFragmentDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.reflect.KClass

/** The promotions list, PromotionsKey routing and the promotion screens. */
@Suppress("UNCHECKED_CAST")
class PromoTest : AppTest() {
    /**
     * The backend URL without its trailing slash, so expected web URLs can be built by appending
     * paths.
     */
    private val base get() = backend.baseUrl().trimEnd('/')
    /**
     * Holds every event collect receives. JUnit makes a fresh test instance per test, so the list
     * starts empty in each test but keeps events from earlier postedEvents calls in the same test.
     */
    private val posted = mutableListOf<Any>()

    /**
     * Subscribed to Any, so while registered this receives every event posted on the default bus.
     */
    @Subscribe
    fun collect(e: Any) {
        posted += e
    }

    /** The classes of the events posted while [action] runs. */
    private fun postedEvents(action: () -> Unit): List<KClass<out Any>> {
        EventBus.getDefault().register(this)
        action()
        EventBus.getDefault().unregister(this)
        // Maps the whole posted list, so the result also includes events from earlier calls in the
        // same test.
        return posted.map { it::class }
    }

    @Before
    fun site() {
        // Web links are built from LINE_URL and requests go to currenthostUrl, both the stub
        // backend here. CNY is the default currency, which some tests change.
        Constant.LINE_URL = base
        Constants.currenthostUrl = base
        Constant.CURRENCY_TYPE = "CNY"
    }

    private fun textOf(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun viewOf(a: Activity, id: Int) = a.findViewById<View>(id)

    /** The texts of each row of the list [rv] after a frame; null when [rv] is no list. */
    private fun rowTexts(rv: View?): List<List<String>>? {
        // Returns null for anything other than a RecyclerView. A popup lookup that finds nothing
        // yet then makes a waitUntil condition false instead of throwing.
        if (rv !is RecyclerView) return null
        // Advancing 20 ms lets the list lay out. Only attached children are read, so these are the
        // rows on screen, not the adapter's data.
        idleFor(20)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)) }
    }

    private fun rowTexts(a: Activity, id: Int) = rowTexts(a.findViewById(id))!!

    private fun loginPrompted(a: Activity): Boolean {
        // Idling 16 ms runs the pending fragment transaction before the lookup of the dialog
        // tagged login_tips.
        idleFor(16)
        return (a as FragmentActivity).supportFragmentManager.findFragmentByTag("login_tips") != null
    }

    private fun idleFor(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so a second call without a
     * new start gives null. Several assertions rely on this.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    /** Creates the screen that [from] started last. */
    private fun startedScreen(from: Activity): Activity {
        val intent = started(from)
        // setup drives the new activity through create, start and resume with the captured intent
        // and its extras.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /**
     * Nine is the number of promotions the stub backend serves, so reaching it means the list
     * request has finished.
     */
    private fun openPromotions() = start(PreferentialActivity::class.java).get().also { p -> waitUntil("list") { promotions(p).size == 9 } }

    private fun promotions(p: Activity) = (p.findViewById<RecyclerView>(R.id.me_rv).adapter as BaseQuickAdapter<PromotionBean, *>).data

    private fun tapRow(p: Activity, title: String) {
        val rv = p.findViewById<RecyclerView>(R.id.me_rv)
        val i = promotions(p).indexOfFirst { it.title == title }
        // Scrolling and then idling gives the target row a bound view holder even when it was off
        // screen. A missing title gives index -1, and the !! then throws.
        rv.scrollToPosition(i)
        idleFor(20)
        tap(rv.findViewHolderForAdapterPosition(i)!!.itemView)
    }

    /** Taps the promotion [title] in the list and creates the screen it starts. */
    private fun openPromotion(title: String): Activity {
        val list = openPromotions()
        tapRow(list, title)
        return startedScreen(list)
    }

    /** Shown view [id] of a popup (BasePopup's decor hides it from findViewById). */
    private fun popupView(id: Int): View? = WindowManagerGlobal.getInstance().let { g ->
        g.viewRootNames.filter { it.startsWith("PopupWindow") }.flatMap { allViews(g.getRootView(it)) }.lastOrNull { it.id == id && it.isShown }
    }

    /**
     * Lists v and then every descendant, depth first.
     */
    private fun allViews(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { allViews(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T> nameOf() = T::class.java.name
    /**
     * The first user in the backend state; balances read from it show what the backend credited.
     */
    private fun demoUser() = backend.state()["users"].asJsonArray[0].asJsonObject
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun listTapsOpenTheirScreenOrTheWebPage() {
        login()
        val p = openPromotions()
        // The first text of the first row is the title of the first promotion.
        assertEquals("Rescue bonus", rowTexts(p, R.id.me_rv)[0][0])
        tapRow(p, "Red envelope rain")
        val redRain = started(p)
        assertEquals(nameOf<RedRainPromotionsActivity>(), redRain.component!!.className)
        // Native screens get the promotion id as an extra; Red envelope rain carries id 2.
        assertEquals("2", redRain.getStringExtra("id"))
        tapRow(p, "New year party")
        val w = startedScreen(p)
        val token = AppSPUtils.getInstance().getString("token")
        // The web page URL appends token, account, loginFrom, theme, currency and language to the
        // base and the route.
        val url = "$base/h5/new-year?token=$token&account=demo&loginFrom=5&theme=day&currencyType=CNY&language=en"
        assertEquals(url, shadowOf(w.findViewById<com.tencent.smtt.sdk.WebView>(R.id.promo_web_view).view as android.webkit.WebView).lastLoadedUrl)
        assertEquals("New year party", textOf(w, R.id.tv_base_title))
    }

    @Test
    fun webUrlByLinkTypeThemeCurrencyAndH5Host() {
        Constant.CURRENCY_TYPE = "USDT"
        val p = openPromotions()
        tapRow(p, "World cup")
        // Logged out, token and account are empty, and the currency follows CURRENCY_TYPE, now
        // USDT.
        assertEquals("$base/activity-detail/worldCup?token=&account=&loginFrom=5&id=8&theme=day&currencyType=USDT&language=en", started(p).getStringExtra("url"))
        val external = PromotionBean()
        external.routeUrl = "/x"
        external.linkType = "2"
        external.h5LinkUrl = "$base/h5/a?c=1+2&currencyType=VND"
        // linkType 2 uses h5LinkUrl instead of routeUrl. The literal + is encoded as %2B, the
        // link's own currencyType is kept rather than replaced by USDT, and passing false gives
        // theme=night.
        PromotionsKey.handlePromotionsKey(external, false, p)
        assertEquals("$base/h5/a?c=1%2B2&currencyType=VND&token=&account=&loginFrom=5&theme=night&language=en", started(p).getStringExtra("url"))
        // With no line URL, no web screen starts and the no-network dialog is shown instead.
        Constant.LINE_URL = ""
        tapRow(p, "World cup")
        assertNull(started(p))
        assertTrue(p.supportFragmentManager.fragments.any { it is NoH5NetWorkFragmentDialog })
    }

    @Test
    fun codesOneToFiveAndRoutesById() {
        val p = openPromotions()
        // Codes 2, 3 and 5 only post events, each of its own type, in call order.
        assertEquals(listOf(OpenGameEventMessage::class, OpenFunEventMessage::class, OpenESEventMessage::class),
            postedEvents { listOf("2", "3", "5").forEach { PromotionsKey.handlePromotionsKeytoId(it, "", p) } })
        PromotionsKey.handlePromotionsKeytoId("4", "", p)
        assertEquals(nameOf<PreferentialActivity>(), started(p).component!!.className)
        // Code 1 while logged out shows the login prompt and starts nothing. After the login at
        // the end, the same code opens the recharge list.
        PromotionsKey.handlePromotionsKeytoId("1", "", p)
        assertTrue(loginPrompted(p))
        assertNull(started(p))
        // Each route is checked for the screen it starts, where null means none. Routes with extra
        // path parts or a query still reach their screen in these cases, and the id argument 9 is
        // passed for all of them.
        mapOf("/nope" to null, "/lucky-roulette" to LuckyRoulettePromotionActivity::class, "/highBonus/2" to HighBonusPromotionsActivity::class,
            "/a/template/b" to CommonPromotionsActivity::class, "/buttonTemplate?x" to BottonTemplatePromotionsActivity::class,
            "/daySignOn" to CommonPromotionsActivity::class).forEach { (route, type) ->
            PromotionsKey.handlePromotionsKeytoId(route, "9", p)
            assertEquals(route, type?.java?.name, started(p)?.component?.className)
        }
        login()
        PromotionsKey.handlePromotionsKeytoId("1", "", p)
        assertEquals(nameOf<RechargeListActivity>(), started(p).component!!.className)
    }

    @Test
    fun helpActListsMatchesOthersShowHeader() {
        val h = openPromotion("Rescue bonus")
        // The help promotion lists two matches, the first with kickoff time, league and teams.
        waitUntil("rows") { rowTexts(h, R.id.rlv_promo_matches).let { it.size == 2 && it[0] == listOf("2024-06-14 21:00", "Euro Cup", "Germany VS Scotland") } }
        val s = openPromotion("Super rebate")
        waitUntil("header") { viewOf(s, R.id.ll_tops).isShown }
        assertEquals("Super rebate", textOf(s, R.id.tv_title_help))
        // The rebate promotion shows a header with its title instead of the match list.
        assertFalse(viewOf(s, R.id.rlv_promo_matches).isShown)
    }

    @Test
    fun highBonusTiersPickerAndLoginGatedApply() {
        val a = openPromotion("High deposit bonus")
        val apply = viewOf(a, R.id.tv_click_recive)
        waitUntil("tiers") { textOf(a, R.id.tv_high_content).isNotEmpty() && viewOf(a, R.id.ll_tops).isShown }
        assertEquals("2024-01-01 ~ 2030-12-31", textOf(a, R.id.tv_time))
        assertEquals(R.drawable.icon_preferential_new, shadowOf(a.findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
        // Tiers are listed highest deposit first, each with its deposit and bonus.
        assertEquals(listOf(listOf("1000", "188"), listOf("500", "88"), listOf("100", "18")), rowTexts(a, R.id.rlv))
        // Worked from the top tier: (1000 + 188) × 10 = 11,880 must be turned over before
        // withdrawal.
        assertEquals("Deposit and complete 10 times turnover: deposit 1000, get a bonus on 1000, bonus 188, then finish 10 times turnover to withdraw a total of 11,880.00.", textOf(a, R.id.tv_high_content))
        assertEquals(listOf("10times", "100", "188", "11880", "1000"), listOf(R.id.tv_multiple, R.id.tv_first, R.id.tv_available_gift_amount, R.id.tv_need_bet_amount, R.id.tv_apply_amount).map { textOf(a, it) })
        // Applying while logged out only shows the login prompt. Once logged in, the backend
        // refuses because the deposits are below the selected 1000.
        tap(apply)
        assertTrue(loginPrompted(a))
        login()
        tap(apply)
        waitUntil("refusal") { toast() == "Your deposits have not reached 1000 yet" }
        // The amount picker offers the tier deposits. Choosing the second row sets 500 and
        // dismisses the dialog.
        tap(viewOf(a, R.id.ll_apply_amount))
        val d = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HighBonusFragmentDialog>().single()
        assertEquals(listOf(listOf("1000"), listOf("500"), listOf("100")), rowTexts(d.requireView()))
        tap((d.requireView() as RecyclerView).getChildAt(1))
        assertEquals("500", textOf(a, R.id.tv_apply_amount))
        assertFalse(d.isAdded)
        tap(apply)
        // After a successful apply, the screen reloads and the selection returns to the top tier
        // of 1000. The backend's CNY balance then reads 1088.00.
        waitUntil("reload") { textOf(a, R.id.tv_apply_amount) == "1000" }
        assertEquals("1088.00", demoUser()["balances"].asJsonObject["CNY"].asString)
        val b = openPromotion("High deposit bonus USDT")
        waitUntil("usdt") { rowTexts(b, R.id.rlv) == listOf(listOf("500", "50")) }
        assertEquals("12times", textOf(b, R.id.tv_multiple))
        tap(viewOf(b, R.id.tv_click_recive))
        // The USDT promotion credits the USDT balance, not CNY.
        waitUntil("usdt bonus") { demoUser()["balances"].asJsonObject["USDT"].asString == "100.00" } // its own currency
        // With the tiers of promotion 2 emptied, the screen must still show its header with no
        // rows and stay open.
        backend.state()["highBonus"].asJsonObject.add("2", JsonParser().parse("[]"))
        val empty = openPromotion("High deposit bonus USDT")
        waitUntil("no tiers") { viewOf(empty, R.id.ll_tops).isShown && rowTexts(empty, R.id.rlv).isEmpty() }
        settle()
        assertFalse(empty.isFinishing)
    }

    @Test
    fun redRainScheduleMaxTipAndEmptyView() {
        val a = openPromotion("Red envelope rain")
        // Each round row shows time, amount and required bet.
        waitUntil("rounds") { rowTexts(a, R.id.rlv).let { it.size == 2 && it[0] == listOf("12:00", "88", "Required bet: 100") } }
        assertEquals("Grab up to 188 in every red envelope rain", textOf(a, R.id.tv_red_ran_promtions_content_tips))
        // With no rounds, the list shows the empty view and the max tip is hidden.
        backend.state().add("redRain", JsonParser().parse("[]"))
        val e = openPromotion("Red envelope rain")
        waitUntil("empty") { rowTexts(e, R.id.rlv) == listOf(listOf("No data")) }
        assertFalse(viewOf(e, R.id.tv_red_ran_promtions_content_tips).isShown)
    }

    /**
     * Replaces the buttons of the fourth promotion in the backend state, the one opened as Weekly
     * gift below.
     */
    private fun setBottomButtons(json: String) = backend.state()["promotions"].asJsonArray[3].asJsonObject.add("bottomBtnList", JsonParser().parse(json))
    private fun button(type: String, href: String = "", jump: String = ""): PromotionBean.BtnBean {
        val button = PromotionBean.BtnBean()
        button.btnType = type
        button.href = href
        button.jumpType = jump
        return button
    }

    @Test
    fun buttonTemplateButtonsByCountAndEachType() {
        login()
        val a = openPromotion("Weekly gift") as BottonTemplatePromotionsActivity
        waitUntil("buttons") { viewOf(a, R.id.ll_bottom).isShown }
        val (rec, ok) = listOf(R.id.tv_cancle, R.id.tv_confirm).map { a.findViewById<TextView>(it) }
        assertEquals(listOf("Records", "Apply Now"), listOf(rec.text, ok.text).map { "$it" })
        // Both buttons are tapped with no host. The empty records list seen afterwards shows that
        // neither tap made a claim.
        Constants.currenthostUrl = ""
        tap(ok)
        tap(rec)
        Constants.currenthostUrl = base
        tap(rec)
        waitUntil("none") { rowTexts(popupView(R.id.rlv)) == listOf(listOf("No data")) }
        tap(popupView(R.id.tv_submit)!!)
        tap(ok)
        waitUntil("claim") { toast() == "Received 8.88" }
        tap(rec)
        waitUntil("record") { rowTexts(popupView(R.id.rlv))?.singleOrNull()?.drop(1) == listOf("8.88", "Weekly gift") }
        // Button types 4 to 7 are tried directly through handlerJump. Type 4 posts a fun event
        // carrying the jumpType, 5 and 6 open screens, and 7 calls the href, which reports the
        // gift as already received.
        postedEvents { a.handlerJump(button("4", jump = "7")) }
        assertEquals("7", (posted.single() as OpenFunEventMessage).type)
        a.handlerJump(button("5"))
        assertEquals(nameOf<SafeCenterActivity>(), nextStarted(a))
        a.handlerJump(button("6"))
        assertEquals(nameOf<InviteFriendsActivity>(), nextStarted(a))
        allowToast()
        a.handlerJump(button("7", "/activity/template/receive?id=4"))
        waitUntil("sign") { toast() == "Already received" }
        // A single type 3 button fills the confirm slot as Deposit Now and hides the other slot.
        // Using it needs a login.
        setBottomButtons("[{\"btnType\":\"3\"}]")
        val one = openPromotion("Weekly gift")
        waitUntil("one") { viewOf(one, R.id.ll_bottom).isShown }
        assertFalse(viewOf(one, R.id.tv_cancle).isShown)
        assertEquals("Deposit Now", textOf(one, R.id.tv_confirm))
        tap(viewOf(one, R.id.tv_confirm))
        assertEquals(nameOf<RechargeListActivity>(), nextStarted(one))
        AppSPUtils.getInstance().logout()
        tap(viewOf(one, R.id.tv_confirm))
        assertTrue(loginPrompted(one))
        // With no buttons, the bar is hidden and only the image is shown.
        setBottomButtons("[]")
        val none = openPromotion("Weekly gift")
        waitUntil("image") { none.findViewById<ImageView>(R.id.iv_web).drawable != null }
        assertFalse(viewOf(none, R.id.ll_bottom).isShown)
        val list = openPromotions()
        tapRow(list, "Weekly gift")
        synchronized(backend) { // closed before its promotion arrives
            Robolectric.buildActivity(BottonTemplatePromotionsActivity::class.java, started(list)).setup().pause().stop().destroy()
        }
        // Delivers the held answers after destroy; the test passes if nothing throws.
        settle()
    }

    @Test
    fun luckyRouletteSpinsToWonPrize() {
        val wheel = backend.state()["wheel"].asJsonObject
        // Only prize id 5 keeps weight 1, so every draw lands on it.
        wheel["items"].asJsonArray.forEach { it.asJsonObject.addProperty("weight", if (it.asJsonObject["id"].asString == "5") 1 else 0) }
        // Ten copies of the first record give the marquee eleven entries.
        repeat(10) { wheel["records"].asJsonArray.add(wheel["records"].asJsonArray[0]) }
        login()
        val p = openPromotions().also { tapRow(it, "Lucky roulette") }
        // The records marquee scrolls forever: from here frames (and layout) run only as the clock advances.
        ShadowChoreographer.setPaused(true)
        val a = startedScreen(p) as LuckyRoulettePromotionActivity
        val w = a.findViewById<LuckyWheelView>(R.id.luckyWheelView)
        val start = viewOf(a, R.id.tv_start)
        // waitOverFrames is needed because frames are paused and run only as the clock advances.
        waitOverFrames("wheel") { w.prizeList.size == 8 && a.animator != null && textOf(a, R.id.tv_high_content).isNotEmpty() }
        assertEquals(listOf("8.88", "Thanks", "18.88", "Free bet", "88", "Thanks", "188", "888"), w.prizeList.map { it.name })
        assertEquals("Deposit at least 100 to get 1 spin, up to 3 spins a day.", textOf(a, R.id.tv_high_content))
        assertEquals("Remaining chances: 3", textOf(a, R.id.tv_remain_chance))
        assertTrue(textOf(a, R.id.marqueeTextView).startsWith("Congratulations ch*** on winning 88\n"))
        val marquee = a.animator!!
        // end() does not stop the marquee, which is still running afterwards, so it restarts
        // itself.
        marquee.end()
        assertTrue(marquee.isRunning)
        val token = AppSPUtils.getInstance().getString("token")
        AppSPUtils.getInstance().logout()
        // Logged out, start only prompts for login and stays enabled. The token is then restored
        // without a new login.
        tap(start)
        assertTrue(loginPrompted(a) && start.isEnabled)
        AppSPUtils.getInstance().put("token", token)
        tap(start)
        // Start stays disabled while a draw is in progress.
        assertFalse(start.isEnabled)
        waitOverFrames("draw") { textOf(a, R.id.tv_remain_chance) == "Remaining chances: 2" && a.animator !== marquee }
        assertFalse(marquee.isRunning) // the reload's marquee replaced it
        // Advances the clock through the spin animation before the result is shown.
        idleFor(5600)
        waitOverFrames("result") { start.isEnabled }
        // The wheel's final rotation for the forced prize.
        assertEquals(1957.5f, w.rotation, 0.01f)
        assertEquals(listOf("Lucky you! The prize 88 has been credited", "Congratulations! You won 88"), texts(popupView(R.id.tv_close)!!.parent as View).take(2))
        tap(viewOf(a, R.id.tv_claim_records))
        waitOverFrames("own records") { rowTexts(popupView(R.id.rlv))?.singleOrNull()?.single()?.endsWith(" participated: 88") == true }
        // Marking all three daily spins as used makes the next tap end in a refusal toast.
        demoUser()["lucky"].asJsonObject.addProperty("used", 3)
        tap(start)
        waitOverFrames("refusal") { toast() == "No chances left" && start.isEnabled }
        val lastMarquee = a.animator!!
        // After finish, ending the last marquee stops it, unlike the earlier end while the screen
        // was alive.
        a.finish()
        lastMarquee.end()
        assertFalse(lastMarquee.isRunning)
    }
}
