package com.ld.sport.promo

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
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
import com.ld.sport.http.eventbus.*
import com.ld.sport.ui.me.invite.InviteFriendsActivity
import com.ld.sport.ui.me.security_center.SafeCenterActivity
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.preferential.promotions.*
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.ld.sport.ui.webview.LuckyWheelView
import com.ld.sport.ui.webview.WebActivity
import com.ld.sport.ui.widget.NoH5NetWorkFragmentDialog
import com.luck.picture.lib.tools.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J17-J21: the promotions list, PromotionsKey routing and the promotion screens. */
class PromoTest : AppTest() {
    private val base get() = backend.baseUrl().trimEnd('/')
    private val got = mutableListOf<Any>()

    @Subscribe
    fun on(e: Any) { got += e }

    @Before
    fun site() {
        Constant.LINE_URL = base; Constants.currenthostUrl = base; Constant.CURRENCY_TYPE = "CNY"; Constant.LANGUAGE = "zh"
        // Static guards outlive a test while Robolectric's clock restarts: let the first tap and toast through.
        zero(NoDoubleClickUtils::class.java, "lastClickTime"); zero(ToastUtils::class.java, "lastToastTime")
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    }

    private fun t(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun v(a: Activity, id: Int) = a.findViewById<View>(id)
    private fun rows(rv: View?) = (rv as? RecyclerView)?.let { idle(20); (0 until it.childCount).map { i -> texts(it.getChildAt(i)) } }
    private fun rows(a: Activity, id: Int) = rows(a.findViewById(id))!!
    private fun prompted(a: Activity) = (a as FragmentActivity).supportFragmentManager.findFragmentByTag("login_tips") != null
    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    @Suppress("UNCHECKED_CAST")
    private fun build(from: Activity) = started(from).let { Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get() }

    private fun pref() = start(PreferentialActivity::class.java).get().also { p -> waitUntil("list") { data(p).size == 9 } }

    @Suppress("UNCHECKED_CAST")
    private fun data(p: Activity) = (p.findViewById<RecyclerView>(R.id.me_rv).adapter as BaseQuickAdapter<PromotionBean, *>).data

    private fun tapRow(p: Activity, title: String) {
        val rv = p.findViewById<RecyclerView>(R.id.me_rv)
        val i = data(p).indexOfFirst { it.title == title }
        rv.scrollToPosition(i); idle(0)
        tap(rv.findViewHolderForAdapterPosition(i)!!.itemView)
    }

    private fun open(title: String) = pref().let { tapRow(it, title); build(it) }

    /** The shown view [id] of a popup window (BasePopup's decor hides it from findViewById). */
    private fun pop(id: Int): View? = WindowManagerGlobal.getInstance().let { g ->
        g.viewRootNames.filter { it.startsWith("PopupWindow") }.flatMap { all(g.getRootView(it)) }.lastOrNull { it.id == id && it.isShown }
    }
    private fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    private fun zero(c: Class<*>, f: String) = c.getDeclaredField(f).run { isAccessible = true; setLong(null, 0) }
    private fun count(a: Activity, id: Int) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun j17ListTapsOpenTheirScreenOrTheWebPage() {
        login()
        val p = pref()
        assertEquals("Rescue bonus", texts(p.findViewById<RecyclerView>(R.id.me_rv).getChildAt(0))[0])
        tapRow(p, "Red envelope rain")
        started(p).let { assertEquals(RedRainPromotionsActivity::class.java.name, it.component!!.className); assertEquals("2", it.getStringExtra("id")) }
        tapRow(p, "New year party")
        val w = build(p)
        val token = AppSPUtils.getInstance().getString("token")
        val url = "$base/h5/new-year?token=$token&account=demo&loginFrom=5&theme=day&currencyType=CNY&language=zh"
        assertEquals(url, shadowOf(w.findViewById<com.tencent.smtt.sdk.WebView>(R.id.promo_web_view).view as android.webkit.WebView).lastLoadedUrl)
        assertEquals("New year party", t(w, R.id.tv_base_title))
    }

    @Test
    fun webUrlFollowsLinkTypeThemeCurrencyAndNeedsTheH5Host() {
        Constant.CURRENCY_TYPE = "USDT"; Constant.LANGUAGE = "en"
        val p = pref()
        tapRow(p, "World cup")
        assertEquals("$base/activity-detail/worldCup?token=&account=&loginFrom=5&id=8&theme=day&currencyType=USDT&language=en", started(p).getStringExtra("url"))
        val bean = PromotionBean().apply { routeUrl = "/x"; linkType = "2"; h5LinkUrl = "$base/h5/a?c=1+2&currencyType=VND"; title = "A" }
        PromotionsKey.handlePromotionsKey(bean, false, p as FragmentActivity)
        assertEquals("$base/h5/a?c=1%2B2&currencyType=VND&token=&account=&loginFrom=5&theme=night&language=en", started(p).getStringExtra("url"))
        Constant.LINE_URL = ""
        tapRow(p, "World cup")
        assertNull(started(p))
        assertTrue(p.supportFragmentManager.fragments.any { it is NoH5NetWorkFragmentDialog })
    }

    @Test
    fun codesOneToFiveAndRoutesById() {
        val p = pref() as FragmentActivity
        EventBus.getDefault().register(this)
        listOf("2", "3", "5").forEach { PromotionsKey.handlePromotionsKeytoId(it, "", p) }
        EventBus.getDefault().unregister(this)
        assertEquals(listOf(OpenGameEventMessage::class, OpenFunEventMessage::class, OpenESEventMessage::class), got.map { it::class })
        PromotionsKey.handlePromotionsKeytoId("4", "", p)
        assertEquals(PreferentialActivity::class.java.name, started(p).component!!.className)
        PromotionsKey.handlePromotionsKeytoId("1", "", p); idle(0)
        assertTrue(prompted(p)); assertNull(started(p))
        mapOf("/nope" to null, "/lucky-roulette" to LuckyRoulettePromotionActivity::class, "/highBonus/2" to HighBonusPromotionsActivity::class,
            "/a/template/b" to CommonPromotionsActivity::class, "/buttonTemplate?x" to BottonTemplatePromotionsActivity::class,
            "/daySignOn" to CommonPromotionsActivity::class).forEach { (route, type) ->
            PromotionsKey.handlePromotionsKeytoId(route, "9", p)
            assertEquals(route, type?.java?.name, started(p)?.component?.className)
        }
        login()
        PromotionsKey.handlePromotionsKeytoId("1", "", p)
        assertEquals(RechargeListActivity::class.java.name, started(p).component!!.className)
    }

    @Test
    fun helpActListsMatchesOtherRoutesShowTheHeader() {
        val h = open("Rescue bonus")
        waitUntil("matches") { count(h, R.id.rlv_promo_matches) == 2 }
        assertEquals(listOf("2024-06-14 21:00", "Euro Cup", "Germany VS Scotland"), rows(h, R.id.rlv_promo_matches)[0])
        val s = open("Super rebate")
        waitUntil("header") { v(s, R.id.ll_tops).isShown }
        assertEquals("Super rebate", t(s, R.id.tv_title_help))
        assertFalse(v(s, R.id.rlv_promo_matches).isShown)
    }

    @Test
    fun j18HighBonusTiersPickerAndLoginGatedApply() {
        val a = open("High deposit bonus")
        waitUntil("tiers") { t(a, R.id.tv_high_content).isNotEmpty() && v(a, R.id.ll_tops).isShown }
        assertEquals("2024-01-01 ~ 2030-12-31", t(a, R.id.tv_time))
        assertEquals(R.drawable.icon_preferential_new, shadowOf(a.findViewById<android.widget.ImageView>(R.id.iv_icon).drawable).createdFromResId)
        assertEquals(listOf(listOf("1000", "188"), listOf("500", "88"), listOf("100", "18")), rows(a, R.id.rlv))
        assertEquals("Deposit and complete 10 times turnover: deposit 1000, get a bonus on 1000, bonus 188, then finish 10 times turnover to withdraw a total of 11,880.00.", t(a, R.id.tv_high_content))
        assertEquals(listOf("10times", "100", "188", "11880", "1000"), listOf(R.id.tv_multiple, R.id.tv_first, R.id.tv_available_gift_amount, R.id.tv_need_bet_amount, R.id.tv_apply_amount).map { t(a, it) })
        tap(v(a, R.id.tv_click_recive))
        assertTrue(prompted(a))
        login()
        tap(v(a, R.id.tv_click_recive))
        waitUntil("refusal") { toast() == "Your deposits have not reached 1000 yet" }
        tap(v(a, R.id.ll_apply_amount))
        val d = (a as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<HighBonusFragmentDialog>().single()
        assertEquals(listOf(listOf("1000"), listOf("500"), listOf("100")), rows(d.requireView()))
        tap((d.requireView() as RecyclerView).getChildAt(1))
        assertEquals("500", t(a, R.id.tv_apply_amount))
        assertFalse(d.isAdded)
        tap(v(a, R.id.tv_click_recive))
        waitUntil("reload") { t(a, R.id.tv_apply_amount) == "1000" }
        assertEquals("1088.00", backend.state()["users"].asJsonArray[0].asJsonObject["balances"].asJsonObject["CNY"].asString)
        val b = open("High deposit bonus USDT")
        waitUntil("usdt tiers") { rows(b, R.id.rlv) == listOf(listOf("500", "50")) }
        assertEquals("12times", t(b, R.id.tv_multiple))
    }

    @Test
    fun j19RedRainScheduleMaxTipAndEmptyView() {
        val a = open("Red envelope rain")
        waitUntil("rounds") { count(a, R.id.rlv) == 2 }
        assertEquals(listOf("12:00", "88", "Rebate:100"), rows(a, R.id.rlv)[0])
        assertEquals("Grab up to 188 in every red envelope rain", t(a, R.id.tv_red_ran_promtions_content_tips))
        assertEquals("Join the red envelope rain on Sport and grab cash rewards every day.", t(a, R.id.tv_red_ran_promtions_content))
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
        assertEquals(listOf("Records", "Apply Now"), listOf(t(a, R.id.tv_cancle), t(a, R.id.tv_confirm)))
        Constants.currenthostUrl = ""
        tap(v(a, R.id.tv_confirm)); tap(v(a, R.id.tv_cancle))
        Constants.currenthostUrl = base
        tap(v(a, R.id.tv_cancle))
        waitUntil("no records") { rows(pop(R.id.rlv)) == listOf(listOf("No data")) }
        tap(pop(R.id.tv_submit)!!)
        tap(v(a, R.id.tv_confirm))
        waitUntil("claim") { toast() == "Received 8.88" }
        tap(v(a, R.id.tv_cancle))
        waitUntil("record") { rows(pop(R.id.rlv))?.singleOrNull()?.drop(1) == listOf("8.88", "Weekly gift") }
        EventBus.getDefault().register(this)
        a.handlerJump(btn("4", jump = "7"))
        EventBus.getDefault().unregister(this)
        assertEquals("7", (got.single() as OpenFunEventMessage).type)
        a.handlerJump(btn("5")); assertEquals(SafeCenterActivity::class.java.name, nextStarted(a))
        a.handlerJump(btn("6")); assertEquals(InviteFriendsActivity::class.java.name, nextStarted(a))
        zero(ToastUtils::class.java, "lastToastTime")
        a.handlerJump(btn("7", "/activity/template/receive?id=4"))
        waitUntil("sign") { toast() == "Already received" }
        btns("[{\"btnType\":\"3\"}]")
        val one = open("Weekly gift")
        waitUntil("one button") { v(one, R.id.ll_bottom).isShown }
        assertFalse(v(one, R.id.tv_cancle).isShown)
        assertEquals("Deposit Now", t(one, R.id.tv_confirm))
        tap(v(one, R.id.tv_confirm)); assertEquals(RechargeListActivity::class.java.name, nextStarted(one))
        AppSPUtils.getInstance().logout()
        tap(v(one, R.id.tv_confirm)); assertTrue(prompted(one))
        btns("[]")
        val none = open("Weekly gift")
        waitUntil("image") { none.findViewById<android.widget.ImageView>(R.id.iv_web).drawable != null }
        assertFalse(v(none, R.id.ll_bottom).isShown)
    }

    @Test
    fun j21LuckyRouletteSpinsToTheWonPrize() {
        val wheel = backend.state()["wheel"].asJsonObject
        wheel["items"].asJsonArray.forEach { it.asJsonObject.addProperty("weight", if (it.asJsonObject["id"].asString == "5") 1 else 0) }
        repeat(10) { wheel["records"].asJsonArray.add(wheel["records"].asJsonArray[0]) }
        val a = open("Lucky roulette") as LuckyRoulettePromotionActivity
        val w = a.findViewById<LuckyWheelView>(R.id.luckyWheelView)
        val start = v(a, R.id.tv_start)
        waitUntil("wheel") { w.prizeList.size == 8 && a.animator != null && t(a, R.id.tv_high_content).isNotEmpty() }
        assertEquals(listOf("8.88", "Thanks", "18.88", "Free bet", "88", "Thanks", "188", "888"), w.prizeList.map { it.name })
        assertEquals("Deposit at least 100 to get 1 spin, up to 3 spins a day.", t(a, R.id.tv_high_content))
        assertEquals("Remaining chances: 0", t(a, R.id.tv_remain_chance))
        assertTrue(t(a, R.id.marqueeTextView).startsWith("Congratulations ch*** on winning 88\nCongratulations ch***"))
        a.animator!!.let { it.end(); assertTrue(it.isRunning) }
        tap(start)
        assertTrue(prompted(a) && start.isEnabled)
        login()
        tap(start)
        assertFalse(start.isEnabled)
        waitUntil("draw") { t(a, R.id.tv_remain_chance) == "Remaining chances: 2" }
        idle(5600)
        assertEquals(1957.5f, w.rotation, 0.01f)
        assertTrue(start.isEnabled)
        assertEquals(listOf("Lucky you! The prize 88 has been credited", "Congratulations! You won 88"), texts(pop(R.id.tv_close)!!.parent as View).take(2))
        tap(v(a, R.id.tv_claim_records))
        waitUntil("own records") { rows(pop(R.id.rlv))?.singleOrNull()?.single()?.endsWith(" participated: 88") == true }
        backend.state()["users"].asJsonArray[0].asJsonObject["lucky"].asJsonObject.addProperty("used", 3)
        tap(start)
        waitUntil("refusal") { toast() == "No chances left" && start.isEnabled }
        val an = a.animator!!
        a.finish(); an.end()
        assertFalse(an.isRunning)
    }
}
