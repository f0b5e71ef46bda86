package com.ld.sport.share

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.JsonArray
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.eventbus.OpenFriendGiftEventMessage
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeListAdapter2
import com.ld.sport.ui.me.invite.AddAccountFragment
import com.ld.sport.ui.me.invite.InviteFriendsActivity
import com.ld.sport.ui.me.invite.InviteFriendsFragment
import com.ld.sport.ui.me.invite.InviteIntroduceFragment
import com.ld.sport.ui.me.invite.InviteQueryFriendsFragment
import com.ld.sport.ui.me.invite.MyCommissionFragment
import com.ld.sport.ui.me.invite.PerformanceQueryFragment
import com.ld.sport.ui.me.invite.RebateRateFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream

private fun clipboardText(c: Context) = c.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
private fun rowNames(rv: RecyclerView) = (rv.adapter as ShareQrCodeListAdapter2).data.map { it.name }
private fun latestToast() = ShadowToast.getTextOfLatestToast()

/** Adds SDK 35's file ImageDecoder, missing in Robolectric's legacy one, that MediaStore.insertImage uses. */
@Implements(ImageDecoder::class, isInAndroidSdk = false)
class FdImageDecoder : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation
        protected fun nCreate(fd: FileDescriptor, length: Long, anim: Boolean, src: ImageDecoder.Source): ImageDecoder =
            ImageDecoder_nCreateInputStream(FileInputStream(fd), ByteArray(8192), src)
    }
}

/** The share sheet as the Me page's `ll_share` opens it, and the rules it rests on. */
@Config(shadows = [FdImageDecoder::class])
class ShareSheetTest : AppTest() {
    private lateinit var main: MainActivity
    private val me get() = main.supportFragmentManager.findFragmentByTag("tab_4")!!

    private fun openMeTab() {
        main = startMain()
        tap(main.findViewById(R.id.tv_tab_me))
    }

    /** Opens the sheet through the Me tab's ll_share (opening the Me tab first if needed). */
    private fun openShareSheet(): ShareQrCodeDialog {
        if (!::main.isInitialized) openMeTab()
        tap(me.requireView().findViewById(R.id.ll_share))
        val sheet = me.childFragmentManager.fragments.filterIsInstance<ShareQrCodeDialog>().single()
        waitUntil("share games") { sheet.requireView().findViewById<View>(R.id.rl).isShown }
        return sheet
    }

    private fun ShareQrCodeDialog.textOf(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun ShareQrCodeDialog.recyclerViewOf(id: Int) = requireView().findViewById<RecyclerView>(id)

    private fun ShareQrCodeDialog.decodedQr(): String {
        val b = (requireView().findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable).bitmap
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    private fun tapRow(rv: RecyclerView, pos: Int) {
        rv.scrollToPosition(pos)
        waitUntil("row $pos") { rv.findViewHolderForAdapterPosition(pos) != null }
        allowToast()
        tap(rv.findViewHolderForAdapterPosition(pos)!!.itemView)
    }

    @Test
    fun meShareSheetShowsPosterQrAndRunsEachAction() {
        login()
        val s = openShareSheet()
        val link = backend.baseUrl() + "register?gameType=%d&key=DM8K2Q"
        assertEquals("Share Sports with your friends", s.textOf(R.id.tv_title))
        assertEquals(link.format(1), s.decodedQr())
        assertEquals("DM8K2Q", s.textOf(R.id.tv_name))
        val acts = s.recyclerViewOf(R.id.recyclerView2)
        assertEquals(listOf("Save Picture", "Copy Link", "QQ", "WhatsApp", "Telegram", "Facebook", "More Sharing"), rowNames(acts))

        tapRow(s.recyclerViewOf(R.id.recyclerView), 1)
        assertEquals("Share Live casino with your friends", s.textOf(R.id.tv_title))
        assertEquals(link.format(2), s.decodedQr())
        tapRow(acts, 1)
        assertEquals(link.format(2), clipboardText(main))
        assertEquals("Copied", latestToast())
        tapRow(acts, 6)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Live casino", chooser.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(link.format(2), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        tapRow(acts, 2)
        assertEquals("QQ is not installed", latestToast())

        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        tapRow(acts, 0)
        waitUntil("saved toast") { latestToast() == "Picture saved" }
        assertEquals(1, File(main.filesDir.toString() + "Photo/").listFiles()!!.count { it.name.endsWith(".png") })
    }

    @Test
    fun loggedOutLinkHasNoKeyHostIsAPromoteDomainElseLineUrl() {
        Constant.LINE_URL = "https://h5.test"
        val share = backend.state().getAsJsonObject("share")
        share.addProperty("promoteDomains", "")
        var s = openShareSheet()
        assertEquals("https://h5.test/register?gameType=1", s.decodedQr())
        assertEquals("", s.textOf(R.id.tv_name))
        tap(s.requireView().findViewById(R.id.btn_login))
        assertFalse(s.isAdded)
        share.addProperty("promoteDomains", "https://a.test;https://b.test")
        s = openShareSheet()
        assertTrue(s.decodedQr() in listOf("https://a.test/register?gameType=1", "https://b.test/register?gameType=1"))
    }

    @Test
    fun refusedStoragePermissionShowsSettingsPrompt() {
        tapRow(openShareSheet().recyclerViewOf(R.id.recyclerView2), 0)
        val asked = shadowOf(main).lastRequestedPermission
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        waitUntil("prompt") { ShadowDialog.getLatestDialog() is AlertDialog }
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Storage permission is needed. Please allow it in the settings.",
            prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        tap(prompt.getButton(AlertDialog.BUTTON_POSITIVE))
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + main.packageName, settings.dataString)
    }

    @Test
    fun failedLoadClosesTheSheet() {
        openMeTab()
        backend.stop()
        tap(me.requireView().findViewById(R.id.ll_share))
        waitUntil("sheet closed") { !ShadowDialog.getShownDialogs().single { it is BottomSheetDialog }.isShowing }
    }

    @Test
    fun sheetClosedBeforeItsGamesArriveAndNoGamesClosesIt() {
        openMeTab()
        synchronized(backend) { // its games come after it is closed
            tap(me.requireView().findViewById(R.id.ll_share))
            val sheet = me.childFragmentManager.fragments.filterIsInstance<ShareQrCodeDialog>().single()
            me.childFragmentManager.beginTransaction().remove(sheet).commitNow()
        }
        settle()
        backend.state().getAsJsonObject("share").add("games", JsonArray())
        tap(me.requireView().findViewById(R.id.ll_share))
        waitUntil("sheet closed") { me.childFragmentManager.fragments.none { it is ShareQrCodeDialog } }
    }
}

/** The invite screen as the Me page's `rl_invite_friends` opens it, and the rules it rests on. */
class InviteFriendsTest : AppTest() {
    private lateinit var invite: InviteFriendsActivity
    private val tabs = listOf(R.id.tv_invite_introduce, R.id.tv_invite_friends, R.id.performance_inquiry, R.id.tv_query_friend, R.id.tv_rebate_percentage)
    private val pager get() = invite.findViewById<ViewPager2>(com.rzaj.gdyisdh.R.id.viewpager)
    private fun page(i: Int) = invite.supportFragmentManager.findFragmentByTag("f$i")
    private fun <T : View> view(id: Int) = invite.findViewById<T>(id)

    @Before
    fun openInviteScreen() {
        login()
        val main = startMain()
        tap(main.findViewById(R.id.tv_tab_me))
        tap(main.supportFragmentManager.findFragmentByTag("tab_4")!!.requireView().findViewById(R.id.rl_invite_friends))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(InviteFriendsActivity::class.java.name, intent.component!!.className)
        invite = Robolectric.buildActivity(InviteFriendsActivity::class.java, intent).setup().get()
    }

    private fun tabTo(i: Int) {
        tap(view(tabs[i]))
        waitUntil("page $i") { pager.currentItem == i && page(i)?.view?.isShown == true }
    }

    private fun rowTexts(i: Int): List<String> {
        waitUntil("rows of page $i") { page(i)!!.requireView().findViewById<RecyclerView>(R.id.me_rv).childCount > 0 }
        return texts(page(i)!!.requireView())
    }

    @Test
    fun meOpensInviteScreenWithFivePagesAddAccountAndShareRow() {
        val types = listOf(InviteIntroduceFragment::class, MyCommissionFragment::class, PerformanceQueryFragment::class, InviteQueryFriendsFragment::class, RebateRateFragment::class)
        for (i in 4 downTo 0) {
            tabTo(i)
            assertTrue(types[i].isInstance(page(i)))
            assertEquals(tabs.map { if (it == tabs[i]) Color.parseColor(Constants.overallColor) else Color.WHITE },
                tabs.map { view<TextView>(it).currentTextColor })
        }
        tap(view(R.id.tv_add_account1))
        assertTrue(invite.supportFragmentManager.findFragmentById(R.id.fl_container) is AddAccountFragment)
        assertTrue(view<View>(R.id.fl_container).isShown && !pager.isShown)
        tabTo(2)
        assertFalse(view<View>(R.id.fl_container).isShown)

        val share = view<RecyclerView>(R.id.rlv_share)
        waitUntil("share row") { share.adapter!!.itemCount > 1 }
        assertEquals(listOf("Copy Link", "QQ", "WhatsApp", "Telegram", "More"), rowNames(share))
    }

    @Test
    fun noShareGamesStillFillsTheShareRow() {
        backend.state().getAsJsonObject("share").add("games", JsonArray())
        invite = Robolectric.buildActivity(InviteFriendsActivity::class.java).setup().get()
        val share = view<RecyclerView>(R.id.rlv_share)
        waitUntil("share row") { share.adapter!!.itemCount > 1 }
        assertEquals(listOf("Copy Link", "QQ", "WhatsApp", "Telegram", "More"), rowNames(share))
    }

    @Test
    fun shareRowCopiesTheInviteLinkOpensPlatformsAndTheSheet() {
        val share = view<RecyclerView>(R.id.rlv_share)
        waitUntil("share row") { share.childCount == 5 }
        allowToast()
        tap(share.getChildAt(0))
        assertEquals(backend.baseUrl() + "register?gameType=1&key=DM8K2Q", clipboardText(invite))
        assertEquals("Copied", latestToast())
        allowToast()
        tap(share.getChildAt(2))
        assertEquals("WhatsApp is not installed", latestToast())
        tap(share.getChildAt(4))
        assertTrue(invite.supportFragmentManager.fragments.any { it is ShareQrCodeDialog })
    }

    @Test
    fun innerPagerAndTabRowFollowEachOtherThroughNormalEventBean() {
        tabTo(1)
        val inner = page(1)!!.childFragmentManager.fragments.single() as InviteFriendsFragment
        val vp = inner.requireView().findViewById<ViewPager2>(com.rzaj.gdyisdh.R.id.view_pager)
        val row = view<LinearLayout>(com.rzaj.gdyisdh.R.id.ll_layout)
        fun litTabs() = (0 until row.childCount).filter { (row.getChildAt(it) as TextView).currentTextColor == Color.WHITE }
        tap(row.getChildAt(2))
        waitUntil("inner page 2") { vp.currentItem == 2 }
        assertEquals(listOf(2), litTabs())
        vp.setCurrentItem(3, false)
        waitUntil("tab row follows") { litTabs() == listOf(3) }
        // Its view rebuilt (the fragment kept): the same four pages, still following the tab row.
        page(1)!!.childFragmentManager.beginTransaction().detach(inner).commitNow()
        page(1)!!.childFragmentManager.beginTransaction().attach(inner).commitNow()
        val rebuilt = inner.requireView().findViewById<ViewPager2>(com.rzaj.gdyisdh.R.id.view_pager)
        assertEquals(4, rebuilt.adapter!!.itemCount)
        tap(row.getChildAt(1))
        waitUntil("rebuilt inner page 1") { rebuilt.currentItem == 1 }
    }

    @Test
    fun friendGiftEventOpensGiftIndexAndListPagesShowBackendRows() {
        EventBus.getDefault().post(OpenFriendGiftEventMessage())
        waitUntil("friends page") { pager.currentItem == 3 && (page(3)?.view as? TextView)?.text == "Friend Gifts" }
        tabTo(2)
        assertEquals(listOf("This week", "12,000.00", "3,000.00", "120.00", "Last week", "8,000.00", "2,500.00", "80.00"), rowTexts(2))
        tabTo(4)
        assertEquals(listOf("1", "0.30", "0", "2", "0.50", "1 × 10,000 and above", "3", "0.80", "5 × 10,000 and above"), rowTexts(4))
    }
}
