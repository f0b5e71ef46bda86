/*
 * Runs an invite-friends screen in which a row of five tab labels drives a ViewPager2 of five
 * fragments, a separate button swaps the pager for an add-account fragment, and a share row hands
 * out the invite link. onCreate styles the system bars, then binds views, builds the fragment
 * list, attaches the pager adapter, wires listeners and finally requests share data; each step
 * relies on the ones before it. The share request picks a host and route, and the share row's
 * click handler later joins them with the stored invite code. A second row of four tab views talks
 * only through NormalEventBean on the event bus: taps post a position and onEvent re-highlights
 * that row.
 */
package com.ld.sport.ui.me.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.gyf.immersionbar.ImmersionBar;
import com.ld.sport.R;
import com.ld.sport.config.Constant;
import com.ld.sport.config.Constants;
import com.ld.sport.http.TicketControllerLoader;
import com.ld.sport.http.bean.ShareQrCodeBean;
import com.ld.sport.http.core.BaseResponse;
import com.ld.sport.http.core.ErrorHandleSubscriber;
import com.ld.sport.http.core.RxErrorHandler;
import com.ld.sport.http.eventbus.OpenFriendGiftEventMessage;
import com.ld.sport.ui.base.BaseCoinDrawerActivity;
import com.ld.sport.ui.language.LanguageManager;
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog;
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeListAdapter2;
import com.ld.sport.ui.utils.AppSPUtils;
import com.ld.sport.ui.utils.CopyUtils;
import com.ld.sport.ui.widget.RightSelectCoinView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendsActivity extends BaseCoinDrawerActivity implements View.OnClickListener {

    /**
     * Localised once when the activity object is constructed, so a language switch made later is
     * not reflected in these strings.
     */
    private final String[] title = {LanguageManager.INSTANCE.getString(R.string.invitation_bonus), LanguageManager.INSTANCE.getString(R.string.limited_celebration), LanguageManager.INSTANCE.getString(R.string.friend_upgrade), LanguageManager.INSTANCE.getString(R.string.add_account)};
    protected List<Fragment> fragments = new ArrayList<>();
    private ViewPager2 viewpager;
    private LinearLayout ll_layout, ll_layout2;
    private TextView tv_invite_friends, tv_invite_introduce, performance_inquiry, tv_query_friend, tv_add_account1, tv_rebate_percentage, tv_agent_introduction;
    private TextView tv_share_invite_code;
    /**
     * Last position received through NormalEventBean; a value of -1 makes onEvent return without
     * changing any highlight.
     */
    private int position;
    private boolean isChecked;
    boolean isSlidtoRight;

    private FrameLayout fl_container;
    /**
     * Pager tab labels in the same order as fragments, so label i and page i always refer to each
     * other; filled in initView and read by the page callback, initListener and the add-account
     * button.
     */
    private List<TextView> textViews = new ArrayList<>();

    /**
     * Kept as a field instead of being created in initFragment so the gift event handler can reach
     * the same instance the pager shows.
     */
    private InviteQueryFriendsFragment inviteQueryFriendsFragment = new InviteQueryFriendsFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the themed color resolves to pure white the screen is in light mode, so the bars
        // turn white with dark icons; otherwise they take the dark theme color with light icons.
        if (getResources().getColor(R.color.color_ffffff_000000) == Color.parseColor("#ffffff")){
            ImmersionBar.with(this)
                    .reset()
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(true)
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
                    .statusBarColor(R.color.white)
                    .init();

        }else {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarDarkFont(false)
                    .navigationBarColor(R.color.color_ffffff_1f1f1f)
                    .navigationBarDarkIcon(false)
                    .statusBarColor(R.color.color_ffffff_1f1f1f)
                    .init();
        }
        // initView must run first because the later steps use its views and textViews,
        // initFragment must precede initViewpager because the adapter reads the list, and
        // getShareGame needs mShareAdapter from initView.
        initView();
        initFragment();
        initViewpager();
        initListener();
        getShareGame();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_invite_friends_activity;
    }

    protected void initView() {
        // Created before the RecyclerView lookup because it is attached right away and only filled
        // later by getShareGame.
        mShareAdapter = new ShareQrCodeListAdapter2(R.layout.layout_share_qrcode_item3);
        RightSelectCoinView rightSelectCoinView = findViewById(com.rzaj.gdyisdh.R.id.rscv);
        rightSelectCoinView.setNotAll();
        ll_layout = findViewById(com.rzaj.gdyisdh.R.id.ll_layout);
        ll_layout2 = findViewById(com.rzaj.gdyisdh.R.id.ll_layout2);
        ll_share_invite_code = findViewById(R.id.ll_share_invite_code);
        viewpager = findViewById(com.rzaj.gdyisdh.R.id.viewpager);
        tv_invite_friends = findViewById(R.id.tv_invite_friends);
        tv_invite_introduce = findViewById(R.id.tv_invite_introduce);
        performance_inquiry = findViewById(R.id.performance_inquiry);
        tv_query_friend = findViewById(R.id.tv_query_friend);
        tv_add_account1 = findViewById(R.id.tv_add_account1);
        tv_rebate_percentage = findViewById(R.id.tv_rebate_percentage);
        tv_agent_introduction = findViewById(R.id.tv_agent_introduction);
        tv_share_invite_code = findViewById(R.id.tv_share_invite_code);
        fl_container = findViewById(R.id.fl_container);
        rlv_share = findViewById(R.id.rlv_share);
        rlv_share.setAdapter(mShareAdapter);

        TextView textView = findViewById(com.rzaj.gdyisdh.R.id.tv_title);
        textView.setText(LanguageManager.INSTANCE.getString(R.string.invitation_friend));
        // This add order fixes the tab-to-page mapping: 0 introduce, 1 invite friends, 2
        // performance, 3 query friend, 4 rebate, matching initFragment and the indices in onClick.
        textViews.add(tv_invite_introduce);
        textViews.add(tv_invite_friends);
        textViews.add(performance_inquiry);
        textViews.add(tv_query_friend);
        textViews.add(tv_rebate_percentage);

        ll_share_invite_code.setOnClickListener(this);
        // Nothing happens until getShareGame has set both shareHost and route. Every item first
        // copies the full link, with the invite code key appended only for a logged-in user; for
        // example host h, route /r?x=1 and code 42 give h/r?x=1&key=42.
        mShareAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!TextUtils.isEmpty(shareHost) && !TextUtils.isEmpty(route)) {
                ShareQrCodeBean shareQrCodeBean = mShareAdapter.getData().get(position);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText("text", shareHost + route + (AppSPUtils.getInstance().isLogin() ? "&key=" + AppSPUtils.getInstance().getString("inviteCode") : ""));
                    clipboard.setPrimaryClip(clip);
                }
                // Items are told apart by their localized display name, so these strings must
                // equal the names set in getShareGame; any other name goes to the share handler as
                // a platform name.
                if (Objects.equals(LanguageManager.INSTANCE.getString(R.string.copy_link), shareQrCodeBean.getName())) {
                    CopyUtils.copyData(InviteFriendsActivity.this, shareHost + route + (AppSPUtils.getInstance().isLogin() ? "&key=" + AppSPUtils.getInstance().getString("inviteCode") : ""));
                } else if (Objects.equals(LanguageManager.INSTANCE.getString(R.string.more), shareQrCodeBean.getName())) {
                    ShareQrCodeDialog shareQrCodeDialog = new ShareQrCodeDialog();
                    shareQrCodeDialog.show(getSupportFragmentManager(), "");
                } else {
                    ShareHandler.Companion.openSharePlatform(this, shareQrCodeBean.getName());
                }
            }
        });
    }

    // Highlights the tab matching the selected page
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        float lastPositionOffset = 0f;
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        @Override
        public void onPageSelected(int position) {
            // The selected index gets the white rounded background and the overall accent color,
            // and all other labels lose their background and turn white; this needs textViews to
            // hold one label per page.
            for (int i = 0; i < textViews.size(); i++) {
                if (i == position) {
                    textViews.get(position).setBackgroundResource(R.drawable.bg_corner_white);
                    textViews.get(position).setTextColor(Color.parseColor(Constants.overallColor));
                }else {
                    textViews.get(i).setBackgroundResource(0);
                    textViews.get(i).setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                }
            }
        }
    };

    /**
     * Page order must stay in step with textViews and with the setCurrentItem indices in onClick.
     */
    protected void initFragment() {
        fragments.add(new InviteIntroduceFragment());
        fragments.add(new MyCommissionFragment());
        fragments.add(new PerformanceQueryFragment());
        fragments.add(inviteQueryFriendsFragment);
        fragments.add(new RebateRateFragment());
    }

    protected void initViewpager() {
        // createFragment returns the prebuilt instance at that index instead of a new one, and
        // getItemCount follows the list, so the pager shows exactly these five pages in order.
        FragmentStateAdapter fragmentStateAdapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        viewpager.setAdapter(fragmentStateAdapter);
        viewpager.registerOnPageChangeCallback(pageChangeCallback);
    }

    /**
     * Both stay empty until the share request succeeds, and while either is empty the share item
     * handler does nothing.
     */
    private String shareHost = "";
    private String route = "";

    private ShareQrCodeListAdapter2 mShareAdapter;
    private CommonNavigator mCommonNavigator;

    private RecyclerView rlv_share;
    private LinearLayout ll_share_invite_code;

    private void getShareGame() {
        // Copy link always comes first. A platform is added only while the list holds fewer than
        // four items, so at most three fit after it; more is appended last, for at most five
        // items.
        List<ShareQrCodeBean> shareQrCodeBeanList = new ArrayList<>();
        ShareQrCodeBean copyLinkBean = new ShareQrCodeBean();
        copyLinkBean.setName(LanguageManager.INSTANCE.getString(R.string.copy_link));
        copyLinkBean.setResId(R.drawable.share_copy_link_pic);
        shareQrCodeBeanList.add(copyLinkBean);
        // The list reaches the adapter only in onNext, so if the request fails the share row never
        // gets these items and shareHost and route stay empty.
        TicketControllerLoader.getInstance().queryShareGame().subscribe(new ErrorHandleSubscriber<BaseResponse<List<ShareQrCodeBean>>>(RxErrorHandler.newInstance(LanguageManager.mContext), false) {
            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onNext(BaseResponse<List<ShareQrCodeBean>> o) {
                // The server's domains are split on semicolons and one is chosen at random, so a;b
                // yields a or b. An empty field, or a value such as ; that splits into no parts,
                // falls back to Constant.LINE_URL.
                if (TextUtils.isEmpty(o.promoteDomains)) {
                    shareHost = Constant.LINE_URL;
                } else {
                    String[] split = o.promoteDomains.split(";");
                    if (split.length > 0) {
                        Random r = new Random();
                        int index = r.nextInt(split.length);
                        shareHost = split[index];
                    } else {
                        shareHost = Constant.LINE_URL;
                    }
                }
                // Without games the link keeps the route it had.
                if (o.data != null && !o.data.isEmpty()) route = o.data.get(0).getRoute();
                if (o != null) {
                    if (o.shareIconList != null) {
                        for (ShareQrCodeBean shareQrCodeBean : o.shareIconList) {
                            ShareQrCodeBean platformBean = new ShareQrCodeBean();
                            // Type codes 1 to 7 each map to a localized platform name and icon;
                            // that name is what the item click handler later matches on.
                            switch (shareQrCodeBean.getType()) {
                                case "1":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.qq));
                                    platformBean.setResId(R.drawable.share_qq);
                                    break;
                                case "2":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.wechat));
                                    platformBean.setResId(R.drawable.share_wechat_pic);
                                    break;
                                case "3":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.whatsapp));
                                    platformBean.setResId(R.drawable.share_whatsapp);
                                    break;
                                case "4":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.telegram));
                                    platformBean.setResId(R.drawable.share_telegram);
                                    break;
                                case "5":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.facebook));
                                    platformBean.setResId(R.drawable.share_facebook);
                                    break;
                                case "6":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.twitter));
                                    platformBean.setResId(R.drawable.share_twitter);
                                    break;
                                case "7":
                                    platformBean.setName(LanguageManager.INSTANCE.getString(R.string.zalo));
                                    platformBean.setResId(R.drawable.share_zalo);
                                    break;
                                default:
                                    // An unknown type has no name or icon, so it takes no slot.
                                    continue;
                            }
                            // Example: types 1, 9, 3, 4, 5 give copy link, 1, 3, 4. Type 9 is
                            // skipped, and 5 is dropped because the list already holds four items.
                            if (shareQrCodeBeanList.size() < 4) {
                                shareQrCodeBeanList.add(platformBean);
                            }
                        }
                    }
                }
                ShareQrCodeBean moreBean = new ShareQrCodeBean();
                moreBean.setName(LanguageManager.INSTANCE.getString(R.string.more));
                moreBean.setResId(R.drawable.icon_share_more);
                shareQrCodeBeanList.add(moreBean);
                // Replaces the adapter's data as a whole, so a repeated request does not stack up
                // duplicate items.
                mShareAdapter.setNewInstance(shareQrCodeBeanList);
            }
        });
    }

    private void initListener() {
        // Each child of the upper tab row is sent to onClick, which posts its position, so the
        // children's ids must be among the four handled there.
        for (int i = 0; i < ll_layout.getChildCount(); i++) {
            ll_layout.getChildAt(i).setOnClickListener(this);
        }

        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(this);
        }

        // Shows add-account in place of the pager: it hides the pager, clears every tab highlight
        // and puts a fresh AddAccountFragment in the container. The GONE check makes repeat taps
        // do nothing while it is shown; any pager tab handled in onClick hides the container
        // again.
        tv_add_account1.setOnClickListener(v -> {
            if (fl_container.getVisibility() == View.GONE) {
                viewpager.setVisibility(View.GONE);
                fl_container.setVisibility(View.VISIBLE);
                for (int i = 0; i < textViews.size(); i++) {
                    textViews.get(i).setBackgroundResource(0);
                    textViews.get(i).setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
                }
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.fl_container, new AddAccountFragment(), "");
                transaction.commit();
            }
        });
    }

    /**
     * 0：邀请收益，1：限时有礼，2：好友升级，3： 添加账号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NormalEventBean message) {

        // Positions come from onClick here or from a pager callback that posts the same event.
        // Each child of ll_layout is cast to TextView, so that row may hold only TextViews.
        position = message.getPosition();
        if (position == -1) {
            return;
        }
        for (int i = 0; i < ll_layout.getChildCount(); i++) {
            if (position == i) {
                ll_layout.getChildAt(i).setBackgroundResource(R.drawable.yqhy_btn_bg);
                ((TextView) ll_layout.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
            } else {
                ll_layout.getChildAt(i).setBackgroundResource(R.drawable.bg_f1f1f1_corner_r_5);
                ((TextView) ll_layout.getChildAt(i)).setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_9c9c9c, null));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenFriendGiftEventMessage message) {
        // Sets the index first and then fakes a tap on the query-friend tab, which goes through
        // onClick to show the pager and move it to page 3.
        inviteQueryFriendsFragment.setIndex(1);
        tv_query_friend.performClick();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops both onEvent handlers from running after the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onClick(View v) {
        // Upper row taps only post a position for event subscribers and leave the pager alone
        // here. Pager tabs show the pager, hide the add-account container and jump to their page
        // index, and the invite code button opens the share dialog.
        NormalEventBean normalEventBean = new NormalEventBean();
        switch (v.getId()) {


            case R.id.tv_invitation_bonus:
                normalEventBean.setPosition(0);
                EventBus.getDefault().post(normalEventBean);
                break;
            case R.id.tv_limited_celebration:
                normalEventBean.setPosition(1);
                EventBus.getDefault().post(normalEventBean);
                break;
            case R.id.tv_friend_upgrade:
                normalEventBean.setPosition(2);
                EventBus.getDefault().post(normalEventBean);
                break;
            case R.id.tv_add_account:
                normalEventBean.setPosition(3);
                EventBus.getDefault().post(normalEventBean);
                break;

            case R.id.tv_invite_introduce:
                viewpager.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv_invite_friends:
                viewpager.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                viewpager.setCurrentItem(1);
                break;
            case R.id.performance_inquiry:
                viewpager.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                viewpager.setCurrentItem(2);
                break;
            case R.id.tv_query_friend:
                viewpager.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                viewpager.setCurrentItem(3);
                break;
            case R.id.tv_rebate_percentage:
                viewpager.setVisibility(View.VISIBLE);
                fl_container.setVisibility(View.GONE);
                viewpager.setCurrentItem(4);
                break;
            case R.id.ll_share_invite_code:
                ShareQrCodeDialog shareQrCodeDialog = new ShareQrCodeDialog();
                shareQrCodeDialog.show(getSupportFragmentManager(), "");
                break;
        }
    }
}
