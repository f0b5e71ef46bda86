/*
 * Shows a bottom-sheet poster for one shareable game, with a QR code for its invite link and a row
 * of share actions. onViewCreated runs initView first, which sets up both lists, their spacing,
 * their adapters and their tap handlers. It then runs initListener and getData, and getData writes
 * through the adapters that initView created. getData fetches the games and share platforms, fills
 * the action row, picks a share host and preselects a game. The shared fields shareHost and route
 * feed every link built here: the QR code, the clipboard text, the copy action and the system
 * share sheet.
 */
package com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.king.zxing.util.CodeUtils
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.ShareQrCodeBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.invite.ShareHandler
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.CopyUtils
import com.ld.sport.ui.utils.DownLoadImageUtils
import com.ld.sport.ui.utils.SizeUtils
import com.luck.picture.lib.tools.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.regex.Pattern

/**
 * Bottom sheet whose gameType picks the preselected game by comparing it with each route's
 * gameType query value; the default "" matches a route that has no gameType parameter.
 */
class ShareQrCodeDialog(var gameType: String = "") : BottomSheetDialogFragment(), View.OnClickListener {
    private var btn_login: TextView? = null
    private var shareQrCodeListAdapter: ShareQrCodeListAdapter? = null
    private var shareQrCodeListAdapter2: ShareQrCodeListAdapter2? = null
    /**
     * Never filled here; initView only seeds the game adapter with an empty copy of it before the
     * response replaces that list.
     */
    private val shareQrCodeBeanList: MutableList<ShareQrCodeBean> = mutableListOf()
    /**
     * Action entries built by initData; initView hands this list to the second adapter without
     * copying, and getData then appends to it and calls notifyDataSetChanged.
     */
    private val shareQrCodeBeanList2: MutableList<ShareQrCodeBean> = mutableListOf()

    //选中分享单个的地址
    private var saveImgUrl = ""
    /**
     * Path appended directly after shareHost to form the share link; set from the selected game's
     * route.
     */
    private var route = ""
    private var gameName = ""
    private val resIds_1 = intArrayOf(
        R.drawable.share_chess_and_cards, R.drawable.share_tiger, R.drawable.share_real_people,
        R.drawable.share_fishing
    )
    /**
     * Parallel to nameArray2: index i of one pairs with index i of the other. Both start with save
     * and copy; getData appends one entry per known platform and then "more share".
     */
    private val resIds_2 = arrayListOf(
        R.drawable.share_save_pic, R.drawable.share_copy_link_pic
    )
    private val nameArray1 = arrayOf(
        LanguageManager.getString(R.string.qipai),
        LanguageManager.getString(R.string.tiger_machine),
        LanguageManager.getString(R.string.real_people),
        LanguageManager.getString(R.string.fishing)
    )
    private var shareHost = ""

    /**
     * The action tap handler reads nameArray2[position], so adapter positions must match these
     * indices.
     */
    private val nameArray2 = arrayListOf(
        LanguageManager.getString(R.string.save_pic),
        LanguageManager.getString(R.string.copy_link)
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate because a dialog style has to be set before DialogFragment builds its
        // dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireActivity(), R.layout.layout_share_qrcode_dialog, container)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
        getData()
    }

    private fun initData() {
        // Builds one bean per drawable, so nameArray2 must hold at least as many entries as
        // resIds_2.
        for ((i, _) in resIds_2.withIndex()) {
            val shareQrCodeBean = ShareQrCodeBean()
            shareQrCodeBean.name = nameArray2[i]
            shareQrCodeBean.resId = resIds_2[i]
            shareQrCodeBeanList2.add(shareQrCodeBean)
        }
    }

    private fun getData() {
        TicketControllerLoader.getInstance().queryShareGame()
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<List<ShareQrCodeBean>>>(
                RxErrorHandler.newInstance(
                    requireActivity()
                ), viewLifecycleOwner
            ) {
                override fun onError(t: Throwable) {
                    super.onError(t)
                    dismiss()
                }

                override fun onNext(response: BaseResponse<List<ShareQrCodeBean>>) {
                    // Platform codes "1" to "7" each add a name and icon in response order; any
                    // other code adds nothing.
                    response.shareIconList?.forEach {
                        when (it.type) {
                            "1" -> {
                                nameArray2.add(LanguageManager.getString(R.string.qq))
                                resIds_2.add(R.drawable.share_qq)
                            }
                            "2" -> {
                                nameArray2.add(LanguageManager.getString(R.string.wechat))
                                resIds_2.add(R.drawable.share_wechat_pic)
                            }
                            "3" -> {
                                nameArray2.add(LanguageManager.getString(R.string.whatsapp))
                                resIds_2.add(R.drawable.share_whatsapp)
                            }
                            "4" -> {
                                nameArray2.add(LanguageManager.getString(R.string.telegram))
                                resIds_2.add(R.drawable.share_telegram)
                            }
                            "5" -> {
                                nameArray2.add(LanguageManager.getString(R.string.facebook))
                                resIds_2.add(R.drawable.share_facebook)
                            }
                            "6" -> {
                                nameArray2.add(LanguageManager.getString(R.string.twitter))
                                resIds_2.add(R.drawable.share_twitter)
                            }
                            "7" -> {
                                nameArray2.add(LanguageManager.getString(R.string.zalo))
                                resIds_2.add(R.drawable.share_zalo)
                            }
                        }
                    }
                    // "More share" is added after every platform, so it is always the last action.
                    nameArray2.add(LanguageManager.getString(R.string.more_share))
                    resIds_2.add(R.drawable.share_more_pic)
                    initData()
                    shareQrCodeListAdapter2?.notifyDataSetChanged()
                    // promoteDomains is a ";"-separated list, and one entry is picked at random on
                    // each response. For example, "A;B" gives host A or B. With no domains the
                    // host falls back to Constant.LINE_URL.
                    if (response.promoteDomains.isNullOrEmpty()) {
                        shareHost = Constant.LINE_URL
                    } else {
                        val domains = response.promoteDomains.split(";")
                        shareHost = if (domains.isNotEmpty()){
                            domains.random()
                        } else {
                            Constant.LINE_URL
                        }
                    }
                    val shareQrCodeBeans = response.data
                    // No game to share: closed, as on a failed query.
                    if (shareQrCodeBeans.isNullOrEmpty()) {
                        dismiss()
                        return
                    }
                    // The poster container stays hidden until at least one game is known; the save
                    // action later renders this view.
                    requireView().findViewById<RelativeLayout>(R.id.rl).visibility = View.VISIBLE
                    // Picks the game whose route has a gameType equal to the requested one. For
                    // example, with gameType "2" and routes "x?gameType=1" and "y?gameType=2", i
                    // becomes 1. When nothing matches, i falls back to 0.
                    var i = shareQrCodeBeans.indexOfFirst { getGameType(it.route) == gameType }
                    if (i == -1) {
                        i = 0
                    }
                    Glide.with(requireContext()).load(shareQrCodeBeans[i].imgUrl)
                        .into(requireView().findViewById(R.id.iv_promotions))
                    if (i == -1) {
                        saveImgUrl = shareQrCodeBeans[0].imgUrl
                        route = shareQrCodeBeans[0].route
                        shareQrCodeBeans[0].checked = true
                    } else {
                        // These fields must be set before the QR code is built below, because the
                        // link reads route.
                        saveImgUrl = shareQrCodeBeans[i].imgUrl
                        route = shareQrCodeBeans[i].route
                        gameName = shareQrCodeBeans[i].name
                        shareQrCodeBeans[i].checked = true
                        // Scrolls the horizontal game list so that the preselected entry is
                        // visible.
                        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                            .scrollToPosition(i)
                    }
                    // Gives the adapter a copy of the response list after the checked flag is set,
                    // so the preselection is drawn at once.
                    shareQrCodeListAdapter!!.setNewInstance(shareQrCodeBeans.toMutableList())
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        String.format(
                            LanguageManager.getString(R.string.share_tips),
                            shareQrCodeBeans[i].name
                        )

                    // The QR content is shareHost, then route, then "&key=" plus the stored
                    // inviteCode only when logged in. For example, host H, route R and code K give
                    // "HR&key=K". The code is rendered 50dp wide, converted to pixels.
                    val bitmap= CodeUtils.createQRCode("$shareHost$route${if (AppSPUtils.getInstance().isLogin()) "&key=" + AppSPUtils.getInstance().getString("inviteCode") else ""}", SizeUtils.dp2px(requireActivity(), 50f))

                    requireView().findViewById<ImageView>(R.id.iv_qr).setImageBitmap(bitmap)
                    // Only logged-in users see their invite code and avatar on the poster.
                    if (AppSPUtils.getInstance().isLogin()) {
                        requireView().findViewById<TextView>(R.id.tv_name).text = AppSPUtils.getInstance().getString("inviteCode")
                        if (activity != null) {
                            // "user_avatar" holds a 1-based number, default "1", so a stored "3"
                            // loads Constants.img_array[2].
                            Glide.with(requireActivity())
                                .load(
                                    Constants.img_array[AppSPUtils.getInstance().getString(
                                        "user_avatar",
                                        "1"
                                    ).toInt() - 1]
                                )
                                .into(requireView().findViewById(R.id.iv_personal_info))
                        }
                    }
                }

                // Left empty on purpose: everything runs in onNext, and onError closes the sheet.
                override fun onComplete() {}
            })
    }

    private fun initView() {
        (dialog as BottomSheetDialog).behavior.peekHeight = 2000 // 设置弹出的高度
        // Looked up on the dialog rather than the view; initListener dereferences it with !!, so
        // the layout must contain btn_login.
        btn_login = dialog!!.findViewById(R.id.btn_login)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // The first item gets no left gap and every later item gets 10dp, so the
                    // spacing only falls between items.
                    outRect.set(
                        if (parent.getChildAdapterPosition(view) == 0) 0 else SizeUtils.dp2px(context, 10f),
                        0,
                        0,
                        0
                    )
                }
            })
        requireView().findViewById<RecyclerView>(R.id.recyclerView2)
            .addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    outRect.set(
                        if (parent.getChildAdapterPosition(view) == 0) 0 else SizeUtils.dp2px(context, 10f),
                        0,
                        0,
                        0
                    )
                }
            })
        shareQrCodeListAdapter = ShareQrCodeListAdapter(R.layout.layout_share_qrcode_item)
        shareQrCodeListAdapter2 = ShareQrCodeListAdapter2(R.layout.layout_share_qrcode_item2)
        // Single selection: only the tapped game is marked checked before the redraw. The shared
        // fields, the poster image, the QR code and the title are then refreshed from that game.
        shareQrCodeListAdapter!!.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data
            for ((i, _) in data.withIndex()) {
                if (i == position) {
                    (data[i] as ShareQrCodeBean).checked = true
                } else {
                    (data[i] as ShareQrCodeBean).checked = false
                }
            }
            adapter.notifyDataSetChanged()
            saveImgUrl = (data[position] as ShareQrCodeBean).imgUrl
            route = (data[position] as ShareQrCodeBean).route
            Glide.with(requireActivity()).load((data[position] as ShareQrCodeBean).imgUrl)
                .into(requireView().findViewById(R.id.iv_promotions))

            // Rebuilt with the newly chosen route, using the same link format as in getData.
            val bitmap= CodeUtils.createQRCode("$shareHost$route${if (AppSPUtils.getInstance().isLogin()) "&key=" + AppSPUtils.getInstance().getString("inviteCode") else ""}", SizeUtils.dp2px(requireActivity(), 50f))

            requireView().findViewById<ImageView>(R.id.iv_qr).setImageBitmap(bitmap)

            requireView().findViewById<TextView>(R.id.tv_title).text = String.format(
                LanguageManager.getString(R.string.share_tips),
                (data[position] as ShareQrCodeBean).name
            )
            // Kept so that the "more share" chooser can use the chosen game's name as its title.
            gameName = (data[position] as ShareQrCodeBean).name
        }
        // Every action tap first puts the current share link on the clipboard, whichever action
        // was tapped.
        shareQrCodeListAdapter2!!.setOnItemClickListener { adapter, view, position ->
            val myClipboard =
                requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val myClip = ClipData.newPlainText(
                "text",
                "$shareHost$route${if (AppSPUtils.getInstance().isLogin()) "&key=" + AppSPUtils.getInstance().getString("inviteCode") else ""}"
            )
            myClipboard.setPrimaryClip(myClip)
            // Dispatches on the localized display name, so save, copy and more share must not
            // share a name with any platform entry.
            when (nameArray2[position]) {
                LanguageManager.getString(R.string.save_pic) -> {
                    // Saving asks for storage permission. Once it is granted, it renders the
                    // poster container at its current laid-out size into an ARGB_8888 bitmap.
                    RxPermissions(requireActivity()).request(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).subscribe{ granted ->
                        if (granted) {
                            val width = requireView().findViewById<RelativeLayout>(R.id.rl).width
                            val bitmap = Bitmap.createBitmap(
                                width,
                                requireView().findViewById<RelativeLayout>(R.id.rl).height,
                                Bitmap.Config.ARGB_8888
                            )
                            val canvas = Canvas(bitmap)
                            requireView().findViewById<RelativeLayout>(R.id.rl).draw(canvas)
                            try {
                                // The file name is the current time in milliseconds. The callback
                                // rebuilds the file path from photoUrl, inserts the image into
                                // MediaStore, requests a media scan and then shows a success
                                // toast.
                                DownLoadImageUtils.saveFile(
                                    bitmap,
                                    "${System.currentTimeMillis()}.png"
                                ) { photoUrl ->
                                    val file = File(requireActivity().filesDir.toString() + "Photo/" + photoUrl)
                                    try {
                                        MediaStore.Images.Media.insertImage(
                                            requireActivity().contentResolver,
                                            file.absolutePath,
                                            file.name,
                                            null
                                        )
                                        requireActivity().sendBroadcast(
                                            Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                Uri.parse(
                                                    "file://" + requireActivity().filesDir + "Photo/" + photoUrl
                                                )
                                            )
                                        )
                                        ToastUtils.s(
                                            requireActivity(),
                                            LanguageManager.getString(R.string.save_image_success)
                                        )
                                    } catch (e: FileNotFoundException) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        } else {
                            // A denied request shows the missing-permission dialog instead of
                            // saving.
                            ShareHandler.showMissingPermissionDialog(requireActivity())
                        }
                    }
                }
                LanguageManager.getString(R.string.copy_link) -> {
                    // Copies the same link again through CopyUtils, on top of the clipboard write
                    // done above.
                    CopyUtils.copyData(
                        requireActivity(),
                        "$shareHost$route${if (AppSPUtils.getInstance().isLogin()) "&key=" + AppSPUtils.getInstance().getString("inviteCode") else ""}"
                    )
                }
                LanguageManager.getString(R.string.more_share) -> {
                    // Plain-text ACTION_SEND of the share link, offered through the system
                    // chooser.
                    val shareIntent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "$shareHost$route${if (AppSPUtils.getInstance().isLogin()) "&key=" + AppSPUtils.getInstance().getString("inviteCode") else ""}"
                        )
                        type = "text/plain"
                    }
                    // The chooser title is gameName: the last tapped entry's name, or the
                    // preselected entry's name when set from the response.
                    startActivity(Intent.createChooser(shareIntent, gameName))
                }
                else -> {
                    // Every platform entry ends up here, and ShareHandler receives its display
                    // name to decide what to open.
                    if (activity!=null){
                        ShareHandler.openSharePlatform(activity!!, nameArray2[position])
                    }
                }
            }

        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
            shareQrCodeListAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView2).adapter =
            shareQrCodeListAdapter2
        // Starts with an empty game list; the response later replaces it through setNewInstance.
        shareQrCodeListAdapter!!.setNewInstance(shareQrCodeBeanList.toMutableList())
        shareQrCodeListAdapter2!!.setNewInstance(shareQrCodeBeanList2)

    }

    private fun initListener() {
        // The close button is the only view bound to this click listener.
        btn_login!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_login -> {
                dismiss()
            }
        }
    }

    // Reads the gameType query parameter from a route such as "...?gameType=x&..."
    fun getGameType(url: String): String {
        // Takes everything after the first "?"; with no "?", indexOf gives -1 and the whole string
        // is parsed. For example, "a?gameType=3&x=1" yields the query "gameType=3&x=1".
        val query = url.substring(url.indexOf("?") + 1)
        val keyValuePairs = HashMap<String, String>()
        val matcher = Pattern.compile("([^&=]+)=([^&=]*)").matcher(query)
        while (matcher.find()) {
            // Each key=value pair is stored, so a repeated key keeps its last value. A missing
            // gameType returns "".
            keyValuePairs[matcher.group(1)] = matcher.group(2)
        }
        return keyValuePairs["gameType"] ?: ""
    }
}
