package com.ld.sport.promo

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonParser
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.*
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.http.eventbus.*
import com.ld.sport.ui.me.invite.InviteFriendsActivity
import com.ld.sport.ui.me.security_center.SafeCenterActivity
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.preferential.promotions.*
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.webview.*
import com.ld.sport.ui.widget.NoH5NetWorkFragmentDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.time.Duration

/** J17-J21: the promotions list, PromotionsKey routing and the promotion screens. */
@Suppress("UNCHECKED_CAST")
class PromoTest : AppTest() {
    private val base get() = backend.baseUrl().trimEnd('/')
    private val got = mutableListOf<Any>()

    @Subscribe
    fun on(e: Any) { got += e }

    private fun events(f: () -> Unit) = EventBus.getDefault().run { register(this@PromoTest); f(); unregister(this@PromoTest); got.map { it::class } }

    @Before
    fun site() {
        Constant.LINE_URL = base; Constants.currenthostUrl = base; Constant.CURRENCY_TYPE = "CNY"; Constant.LANGUAGE = "zh"
    }

    private fun t(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun v(a: Activity, id: Int) = a.findViewById<View>(id)
    private fun rows(rv: View?) = (rv as? RecyclerView)?.let { idle(20); (0 until it.childCount).map { i -> texts(it.getChildAt(i)) } }
    private fun rows(a: Activity, id: Int) = rows(a.findViewById(id))!!
    private fun prompted(a: Activity) = idle(16).let { (a as FragmentActivity) }.supportFragmentManager.findFragmentByTag("login_tips") != null
    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    private fun build(from: Activity) = started(from).let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }

    private fun pref() = start(PreferentialActivity::class.java).get().also { p -> waitUntil("list") { data(p).size == 9 } }

    private fun data(p: Activity) = (p.findViewById<RecyclerView>(R.id.me_rv).adapter as BaseQuickAdapter<PromotionBean, *>).data

    private fun tapRow(p: Activity, title: String) {
        val rv = p.findViewById<RecyclerView>(R.id.me_rv)
        val i = data(p).indexOfFirst { it.title == title }
        rv.scrollToPosition(i); idle(20)
        tap(rv.findViewHolderForAdapterPosition(i)!!.itemView)
    }

    private fun open(title: String) = pref().let { tapRow(it, title); build(it) }

    /** Shown view [id] of a popup (BasePopup's decor hides it from findViewById). */
    private fun pop(id: Int): View? = WindowManagerGlobal.getInstance().let { g ->
        g.viewRootNames.filter { it.startsWith("PopupWindow") }.flatMap { all(g.getRootView(it)) }.lastOrNull { it.id == id && it.isShown }
    }
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private inline fun <reified T> n() = T::class.java.name
    private fun demo() = backend.state()["users"].asJsonArray[0].asJsonObject
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    @Test
    fun j17ListTapsOpenTheirScreenOrTheWebPage() {
        login()
        val p = pref()
        assertEquals("Rescue bonus", rows(p, R.id.me_rv)[0][0])
        tapRow(p, "Red envelope rain")
        started(p).let { assertEquals(n<RedRainPromotionsActivity>(), it.component!!.className); assertEquals("2", it.getStringExtra("id")) }
        tapRow(p, "New year party")
        val w = build(p)
        val token = AppSPUtils.getInstance().getString("token")
        val url = "$base/h5/new-year?token=$token&account=demo&loginFrom=5&theme=day&currencyType=CNY&language=zh"
        assertEquals(url, shadowOf(w.findViewById<com.tencent.smtt.sdk.WebView>(R.id.promo_web_view).view as android.webkit.WebView).lastLoadedUrl)
        assertEquals("New year party", t(w, R.id.tv_base_title))
    }

    @Test
    fun webUrlByLinkTypeThemeCurrencyAndH5Host() {
        Constant.CURRENCY_TYPE = "USDT"; Constant.LANGUAGE = "en"
        val p = pref()
        tapRow(p, "World cup")
        assertEquals("$base/activity-detail/worldCup?token=&account=&loginFrom=5&id=8&theme=day&currencyType=USDT&language=en", started(p).getStringExtra("url"))
        PromotionsKey.handlePromotionsKey(PromotionBean().apply { routeUrl = "/x"; linkType = "2"; h5LinkUrl = "$base/h5/a?c=1+2&currencyType=VND" }, false, p as FragmentActivity)
        assertEquals("$base/h5/a?c=1%2B2&currencyType=VND&token=&account=&loginFrom=5&theme=night&language=en", started(p).getStringExtra("url"))
        Constant.LINE_URL = ""
        tapRow(p, "World cup")
        assertNull(started(p))
        assertTrue(p.supportFragmentManager.fragments.any { it is NoH5NetWorkFragmentDialog })
    }

    @Test
    fun codesOneToFiveAndRoutesById() {
        val p = pref() as FragmentActivity
        assertEquals(listOf(OpenGameEventMessage::class, OpenFunEventMessage::class, OpenESEventMessage::class),
            events { listOf("2", "3", "5").forEach { PromotionsKey.handlePromotionsKeytoId(it, "", p) } })
        PromotionsKey.handlePromotionsKeytoId("4", "", p)
        assertEquals(n<PreferentialActivity>(), started(p).component!!.className)
        PromotionsKey.handlePromotionsKeytoId("1", "", p)
        assertTrue(prompted(p)); assertNull(started(p))
        mapOf("/nope" to null, "/lucky-roulette" to LuckyRoulettePromotionActivity::class, "/highBonus/2" to HighBonusPromotionsActivity::class,
            "/a/template/b" to CommonPromotionsActivity::class, "/buttonTemplate?x" to BottonTemplatePromotionsActivity::class,
            "/daySignOn" to CommonPromotionsActivity::class).forEach { (route, type) ->
            PromotionsKey.handlePromotionsKeytoId(route, "9", p)
            assertEquals(route, type?.java?.name, started(p)?.component?.className)
        }
        login()
        PromotionsKey.handlePromotionsKeytoId("1", "", p)
        assertEquals(n<RechargeListActivity>(), started(p).component!!.className)
    }

    @Test
    fun helpActListsMatchesOthersShowHeader() {
        val h = open("Rescue bonus")
        waitUntil("rows") { rows(h, R.id.rlv_promo_matches).let { it.size == 2 && it[0] == listOf("2024-06-14 21:00", "Euro Cup", "Germany VS Scotland") } }
        val s = open("Super rebate")
        waitUntil("header") { v(s, R.id.ll_tops).isShown }
        assertEquals("Super rebate", t(s, R.id.tv_title_help))
        assertFalse(v(s, R.id.rlv_promo_matches).isShown)
    }

    @Test
    fun j18HighBonusTiersPickerAndLoginGatedApply() {
        val a = open("High deposit bonus")
        val apply = v(a, R.id.tv_click_recive)
        waitUntil("tiers") { t(a, R.id.tv_high_content).isNotEmpty() && v(a, R.id.ll_tops).isShown }
        assertEquals("2024-01-01 ~ 2030-12-31", t(a, R.id.tv_time))
        assertEquals(R.drawable.icon_preferential_new, shadowOf(a.findViewById<ImageView>(R.id.iv_icon).drawable).createdFromResId)
        assertEquals(listOf(listOf("1000", "188"), listOf("500", "88"), listOf("100", "18")), rows(a, R.id.rlv))
        assertEquals("Deposit and complete 10 times turnover: deposit 1000, get a bonus on 1000, bonus 188, then finish 10 times turnover to withdraw a total of 11,880.00.", t(a, R.id.tv_high_content))
        assertEquals(listOf("10times", "100", "188", "11880", "1000"), listOf(R.id.tv_multiple, R.id.tv_first, R.id.tv_available_gift_amount, R.id.tv_need_bet_amount, R.id.tv_apply_amount).map { t(a, it) })
        tap(apply)
        assertTrue(prompted(a))
        login()
        tap(apply)
        waitUntil("refusal") { toast() == "Your deposits have not reached 1000 yet" }
        tap(v(a, R.id.ll_apply_amount))
        val d = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HighBonusFragmentDialog>().single()
        assertEquals(listOf(listOf("1000"), listOf("500"), listOf("100")), rows(d.requireView()))
        tap((d.requireView() as RecyclerView).getChildAt(1))
        assertEquals("500", t(a, R.id.tv_apply_amount))
        assertFalse(d.isAdded)
        tap(apply)
        waitUntil("reload") { t(a, R.id.tv_apply_amount) == "1000" }
        assertEquals("1088.00", demo()["balances"].asJsonObject["CNY"].asString)
        val b = open("High deposit bonus USDT")
        waitUntil("usdt") { rows(b, R.id.rlv) == listOf(listOf("500", "50")) }
        assertEquals("12times", t(b, R.id.tv_multiple))
    }

    @Test
    fun j19RedRainScheduleMaxTipAndEmptyView() {
        val a = open("Red envelope rain")
        waitUntil("rounds") { rows(a, R.id.rlv).let { it.size == 2 && it[0] == listOf("12:00", "88", "Required bet: 100") } }
        assertEquals("Grab up to 188 in every red envelope rain", t(a, R.id.tv_red_ran_promtions_content_tips))
        backend.state().add("redRain", JsonParser().parse("[]"))
        val e = open("Red envelope rain")
        waitUntil("empty") { rows(e, R.id.rlv) == listOf(listOf("No data")) }
        assertFalse(v(e, R.id.tv_red_ran_promtions_content_tips).isShown)
    }

    private fun btns(json: String) = backend.state()["promotions"].asJsonArray[3].asJsonObject.add("bottomBtnList", JsonParser().parse(json))
    private fun btn(type: String, href: String = "", jump: String = "") = PromotionBean.BtnBean().apply { btnType = type; this.href = href; jumpType = jump }

    @Test
    fun j20ButtonTemplateButtonsByCountAndEachType() {
        login()
        val a = open("Weekly gift") as BottonTemplatePromotionsActivity
        waitUntil("buttons") { v(a, R.id.ll_bottom).isShown }
        val (rec, ok) = listOf(R.id.tv_cancle, R.id.tv_confirm).map { a.findViewById<TextView>(it) }
        assertEquals(listOf("Records", "Apply Now"), listOf(rec.text, ok.text).map { "$it" })
        Constants.currenthostUrl = ""
        tap(ok); tap(rec)
        Constants.currenthostUrl = base
        tap(rec)
        waitUntil("none") { rows(pop(R.id.rlv)) == listOf(listOf("No data")) }
        tap(pop(R.id.tv_submit)!!)
        tap(ok)
        waitUntil("claim") { toast() == "Received 8.88" }
        tap(rec)
        waitUntil("record") { rows(pop(R.id.rlv))?.singleOrNull()?.drop(1) == listOf("8.88", "Weekly gift") }
        events { a.handlerJump(btn("4", jump = "7")) }
        assertEquals("7", (got.single() as OpenFunEventMessage).type)
        a.handlerJump(btn("5")); assertEquals(n<SafeCenterActivity>(), nextStarted(a))
        a.handlerJump(btn("6")); assertEquals(n<InviteFriendsActivity>(), nextStarted(a))
        allowToast()
        a.handlerJump(btn("7", "/activity/template/receive?id=4"))
        waitUntil("sign") { toast() == "Already received" }
        btns("[{\"btnType\":\"3\"}]")
        val one = open("Weekly gift")
        waitUntil("one") { v(one, R.id.ll_bottom).isShown }
        assertFalse(v(one, R.id.tv_cancle).isShown)
        assertEquals("Deposit Now", t(one, R.id.tv_confirm))
        tap(v(one, R.id.tv_confirm)); assertEquals(n<RechargeListActivity>(), nextStarted(one))
        AppSPUtils.getInstance().logout()
        tap(v(one, R.id.tv_confirm)); assertTrue(prompted(one))
        btns("[]")
        val none = open("Weekly gift")
        waitUntil("image") { none.findViewById<ImageView>(R.id.iv_web).drawable != null }
        assertFalse(v(none, R.id.ll_bottom).isShown)
    }

    @Test
    fun j21LuckyRouletteSpinsToWonPrize() {
        val wheel = backend.state()["wheel"].asJsonObject
        wheel["items"].asJsonArray.forEach { it.asJsonObject.addProperty("weight", if (it.asJsonObject["id"].asString == "5") 1 else 0) }
        repeat(10) { wheel["records"].asJsonArray.add(wheel["records"].asJsonArray[0]) }
        login()
        val wait = { what: String, cond: () -> Boolean -> waitUntil(what) { idle(16); cond() } }
        val p = pref().also { tapRow(it, "Lucky roulette") }
        // The records marquee scrolls forever: from here frames (and layout) run only as the clock advances.
        ShadowChoreographer.setPaused(true)
        val a = build(p) as LuckyRoulettePromotionActivity
        val w = a.findViewById<LuckyWheelView>(R.id.luckyWheelView)
        val start = v(a, R.id.tv_start)
        wait("wheel") { w.prizeList.size == 8 && a.animator != null && t(a, R.id.tv_high_content).isNotEmpty() }
        assertEquals(listOf("8.88", "Thanks", "18.88", "Free bet", "88", "Thanks", "188", "888"), w.prizeList.map { it.name })
        assertEquals("Deposit at least 100 to get 1 spin, up to 3 spins a day.", t(a, R.id.tv_high_content))
        assertEquals("Remaining chances: 3", t(a, R.id.tv_remain_chance))
        assertTrue(t(a, R.id.marqueeTextView).startsWith("Congratulations ch*** on winning 88\n"))
        a.animator!!.let { it.end(); assertTrue(it.isRunning) }
        val token = AppSPUtils.getInstance().getString("token")
        AppSPUtils.getInstance().logout()
        tap(start)
        assertTrue(prompted(a) && start.isEnabled)
        AppSPUtils.getInstance().put("token", token)
        tap(start)
        assertFalse(start.isEnabled)
        wait("draw") { t(a, R.id.tv_remain_chance) == "Remaining chances: 2" }
        idle(5600)
        wait("result") { start.isEnabled }
        assertEquals(1957.5f, w.rotation, 0.01f)
        assertEquals(listOf("Lucky you! The prize 88 has been credited", "Congratulations! You won 88"), texts(pop(R.id.tv_close)!!.parent as View).take(2))
        tap(v(a, R.id.tv_claim_records))
        wait("own records") { rows(pop(R.id.rlv))?.singleOrNull()?.single()?.endsWith(" participated: 88") == true }
        demo()["lucky"].asJsonObject.addProperty("used", 3)
        tap(start)
        wait("refusal") { toast() == "No chances left" && start.isEnabled }
        a.animator!!.let { a.finish(); it.end(); assertFalse(it.isRunning) }
    }
}
