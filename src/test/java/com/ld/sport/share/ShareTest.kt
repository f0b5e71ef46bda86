package com.ld.sport.share

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.*
import android.graphics.drawable.BitmapDrawable
import android.provider.Settings
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.zxing.*
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.*
import com.ld.sport.http.eventbus.OpenFriendGiftEventMessage
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.*
import com.ld.sport.ui.me.invite.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import java.io.*

private fun clip(c: Context) = c.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
private fun names(rv: RecyclerView) = (rv.adapter as ShareQrCodeListAdapter2).data.map { it.name }
private fun toast() = ShadowToast.getTextOfLatestToast()

/** Adds SDK 35's file ImageDecoder, missing in Robolectric's legacy one, that MediaStore.insertImage uses. */
@Implements(ImageDecoder::class, isInAndroidSdk = false)
class FdImageDecoder : ShadowImageDecoder() {
    companion object {
        @JvmStatic @Implementation
        protected fun nCreate(fd: FileDescriptor, length: Long, anim: Boolean, src: ImageDecoder.Source): ImageDecoder =
            ImageDecoder_nCreateInputStream(FileInputStream(fd), ByteArray(8192), src)
    }
}

/** J13: the share sheet as the Me page's `ll_share` opens it, and the rules it rests on. */
@Config(shadows = [FdImageDecoder::class])
class ShareSheetTest : AppTest() {
    private lateinit var main: MainActivity
    private val me get() = main.supportFragmentManager.findFragmentByTag("tab_4")!!

    private fun open(): ShareQrCodeDialog {
        if (!::main.isInitialized) { main = startMain(); tap(main.findViewById(R.id.tv_tab_me)) }
        tap(me.requireView().findViewById(R.id.ll_share))
        return me.childFragmentManager.fragments.filterIsInstance<ShareQrCodeDialog>().single()
            .apply { waitUntil("share games") { requireView().findViewById<View>(R.id.rl).isShown } }
    }

    private fun ShareQrCodeDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun ShareQrCodeDialog.rv(id: Int) = requireView().findViewById<RecyclerView>(id)

    private fun ShareQrCodeDialog.qr(): String {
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
        val s = open()
        val link = backend.baseUrl() + "register?gameType=%d&key=DM8K2Q"
        assertEquals("Share Sports with your friends", s.text(R.id.tv_title))
        assertEquals(link.format(1), s.qr())
        assertEquals("DM8K2Q", s.text(R.id.tv_name))
        val acts = s.rv(R.id.recyclerView2)
        assertEquals(listOf("Save Picture", "Copy Link", "QQ", "WhatsApp", "Telegram", "Facebook", "More Sharing"), names(acts))

        tapRow(s.rv(R.id.recyclerView), 1)
        assertEquals("Share Live casino with your friends", s.text(R.id.tv_title))
        assertEquals(link.format(2), s.qr())
        tapRow(acts, 1)
        assertEquals(link.format(2), clip(main))
        assertEquals("Copied", toast())
        tapRow(acts, 6)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Live casino", chooser.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals(link.format(2), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        tapRow(acts, 2)
        assertEquals("QQ is not installed", toast())

        shadowOf(getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        tapRow(acts, 0)
        waitUntil("saved toast") { toast() == "Picture saved" }
        assertEquals(1, File(main.filesDir.toString() + "Photo/").listFiles()!!.count { it.name.endsWith(".png") })
    }

    @Test
    fun loggedOutLinkHasNoKeyHostIsAPromoteDomainElseLineUrl() {
        Constant.LINE_URL = "https://h5.test"
        val share = backend.state().getAsJsonObject("share")
        share.addProperty("promoteDomains", "")
        var s = open()
        assertEquals("https://h5.test/register?gameType=1", s.qr())
        assertEquals("", s.text(R.id.tv_name))
        tap(s.requireView().findViewById(R.id.btn_login))
        assertFalse(s.isAdded)
        share.addProperty("promoteDomains", "https://a.test;https://b.test")
        s = open()
        assertTrue(s.qr() in listOf("https://a.test/register?gameType=1", "https://b.test/register?gameType=1"))
    }

    @Test
    fun refusedStoragePermissionShowsSettingsPrompt() {
        tapRow(open().rv(R.id.recyclerView2), 0)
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
        main = startMain(); tap(main.findViewById(R.id.tv_tab_me))
        backend.stop()
        tap(me.requireView().findViewById(R.id.ll_share))
        waitUntil("sheet closed") { !ShadowDialog.getShownDialogs().single { it is BottomSheetDialog }.isShowing }
    }
}

/** J14: the invite screen as the Me page's `rl_invite_friends` opens it, and the rules it rests on. */
class InviteFriendsTest : AppTest() {
    private lateinit var a: InviteFriendsActivity
    private val tabs = listOf(R.id.tv_invite_introduce, R.id.tv_invite_friends, R.id.performance_inquiry, R.id.tv_query_friend, R.id.tv_rebate_percentage)
    private val pager get() = a.findViewById<ViewPager2>(com.rzaj.gdyisdh.R.id.viewpager)
    private fun page(i: Int) = a.supportFragmentManager.findFragmentByTag("f$i")
    private fun <T : View> v(id: Int) = a.findViewById<T>(id)

    @org.junit.Before
    fun open() {
        login()
        val main = startMain()
        tap(main.findViewById(R.id.tv_tab_me))
        tap(main.supportFragmentManager.findFragmentByTag("tab_4")!!.requireView().findViewById(R.id.rl_invite_friends))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(InviteFriendsActivity::class.java.name, intent.component!!.className)
        a = Robolectric.buildActivity(InviteFriendsActivity::class.java, intent).setup().get()
    }

    private fun tabTo(i: Int) {
        tap(v(tabs[i]))
        waitUntil("page $i") { pager.currentItem == i && page(i)?.view?.isShown == true }
    }

    private fun rows(i: Int): List<String> {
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
                tabs.map { v<TextView>(it).currentTextColor })
        }
        tap(v(R.id.tv_add_account1))
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.fl_container) is AddAccountFragment)
        assertTrue(v<View>(R.id.fl_container).isShown && !pager.isShown)
        tabTo(2)
        assertFalse(v<View>(R.id.fl_container).isShown)

        val share = v<RecyclerView>(R.id.rlv_share)
        waitUntil("share row") { share.adapter!!.itemCount > 1 }
        assertEquals(listOf("Copy Link", "QQ", "WhatsApp", "Telegram", "More"), names(share))
    }

    @Test
    fun shareRowCopiesTheInviteLinkOpensPlatformsAndTheSheet() {
        val share = v<RecyclerView>(R.id.rlv_share)
        waitUntil("share row") { share.childCount == 5 }
        allowToast()
        tap(share.getChildAt(0))
        assertEquals(backend.baseUrl() + "register?gameType=1&key=DM8K2Q", clip(a))
        assertEquals("Copied", toast())
        allowToast()
        tap(share.getChildAt(2))
        assertEquals("WhatsApp is not installed", toast())
        tap(share.getChildAt(4))
        assertTrue(a.supportFragmentManager.fragments.any { it is ShareQrCodeDialog })
    }

    @Test
    fun innerPagerAndTabRowFollowEachOtherThroughNormalEventBean() {
        tabTo(1)
        val inner = page(1)!!.childFragmentManager.fragments.single() as InviteFriendsFragment
        val vp = inner.requireView().findViewById<ViewPager2>(com.rzaj.gdyisdh.R.id.view_pager)
        val row = v<LinearLayout>(com.rzaj.gdyisdh.R.id.ll_layout)
        fun lit() = (0 until row.childCount).filter { (row.getChildAt(it) as TextView).currentTextColor == Color.WHITE }
        tap(row.getChildAt(2))
        waitUntil("inner page 2") { vp.currentItem == 2 }
        assertEquals(listOf(2), lit())
        vp.setCurrentItem(3, false)
        waitUntil("tab row follows") { lit() == listOf(3) }
    }

    @Test
    fun friendGiftEventOpensGiftIndexAndListPagesShowBackendRows() {
        EventBus.getDefault().post(OpenFriendGiftEventMessage())
        waitUntil("friends page") { pager.currentItem == 3 && (page(3)?.view as? TextView)?.text == "Friend Gifts" }
        tabTo(2)
        assertEquals(listOf("This week", "12,000.00", "3,000.00", "120.00", "Last week", "8,000.00", "2,500.00", "80.00"), rows(2))
        tabTo(4)
        assertEquals(listOf("1", "0.30", "0", "2", "0.50", "1 × 10,000 and above", "3", "0.80", "5 × 10,000 and above"), rows(4))
    }
}
