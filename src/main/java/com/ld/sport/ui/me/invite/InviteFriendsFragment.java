/*
 * Hosts a four-page ViewPager2 (bonus, gift, upgrade, add account) that stays in step with a tab
 * row through NormalEventBean on the event bus. Selecting a page posts its index, and an incoming
 * event moves the pager to its position, so swipes here and taps elsewhere drive each other.
 * onViewCreated registers and builds the pages, and onDestroyView undoes both.
 */
package com.ld.sport.ui.me.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ld.sport.R;
import com.ld.sport.ui.base.BaseFragment;
import com.ld.sport.ui.widget.CustomFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class InviteFriendsFragment extends BaseFragment {

    private ViewPager2 viewPager;
    private CustomFrameLayout framelayout;
    private List<Fragment> fragments = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_invite_friends_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so events are received only while the
        // view exists.
        EventBus.getDefault().register(this);
        framelayout = view.findViewById(R.id.framelayout);
        viewPager = view.findViewById(com.rzaj.gdyisdh.R.id.view_pager);
        viewPager.requestDisallowInterceptTouchEvent(true);
        fragments.add(new InvitationBonusFragment());
        fragments.add(new LimitedGiftFragment());
        fragments.add(new FriendUpgradeFragment());
        fragments.add(new AddAccountFragment());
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
        viewPager.setAdapter(fragmentStateAdapter);

        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    // Broadcasts the selected page so the tab row can follow it
    private ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        float lastPositionOffset = 0f;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Posted on every page change, including swipes, so listeners can re-highlight the
            // matching tab.
            NormalEventBean normalEventBean = new NormalEventBean();
            normalEventBean.setPosition(position);
            EventBus.getDefault().post(normalEventBean);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        // Clearing the list lets onViewCreated rebuild it without duplicate pages when the view is
        // recreated.
        fragments.clear();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NormalEventBean message) {
        // A position of -1 leaves the pager where it is.
        if (message.getPosition() != -1) {
            viewPager.setCurrentItem(message.getPosition());
        }
    }
}
