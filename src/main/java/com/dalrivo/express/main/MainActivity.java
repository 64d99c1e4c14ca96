/*
 * Hosts four tabbed pages (video list, photo list, search and user) in a ViewPager linked to a
 * TabLayout. Titles and fragments are added in the same order, and the tab positions in the
 * reselect handler and TabPagerAdapter rely on that order. Reselecting the video or photo tab
 * scrolls that list to the top. When a sticky RefreshEvent is delivered, every page is reset and
 * the pager returns to the first tab.
 */
package com.dalrivo.express.main;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.dalrivo.express.application.BaseActivity;
import com.dalrivo.express.common.TabPagerAdapter;
import com.dalrivo.express.model.event.RefreshEvent;
import com.dalrivo.humblr.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    private ViewPager viewPager;

    private VideoDashboardFragment videoFragment;
    private DashboardFragment dashboardFragment;
    private SearchFragment searchFragment;
    private UserFragment userFragment;

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = findViewById(R.id.viewPager);
        // A limit of 5 exceeds the three neighbours any of the four pages can have, so all pages
        // stay alive and keep their state while the user switches tabs.
        viewPager.setOffscreenPageLimit(5);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Position 0 is the video list and 1 the photo list, matching the order fragments
                // are added below.
                if (tab.getPosition() == 0 && videoFragment != null) {
                    videoFragment.scrollToTop();
                } else if (tab.getPosition() == 1 && dashboardFragment != null) {
                    dashboardFragment.scrollToTop();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        tabTitles.add(getString(R.string.page_video));
        tabTitles.add(getString(R.string.page_photo));
        tabTitles.add(getString(R.string.page_search));
        tabTitles.add(getString(R.string.page_user));

        videoFragment = new VideoDashboardFragment();
        dashboardFragment = new DashboardFragment();
        searchFragment = new SearchFragment();
        userFragment = new UserFragment();

        fragments.clear();
        fragments.add(videoFragment);
        fragments.add(dashboardFragment);
        fragments.add(searchFragment);
        fragments.add(userFragment);

        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshData(RefreshEvent event){
        // Removing the sticky event first keeps it from being delivered again to a later
        // subscriber; the handler runs on the main thread because the resets touch views.
        EventBus.getDefault().removeStickyEvent(event);

        videoFragment.reset();
        dashboardFragment.reset();
        searchFragment.resetData();
        userFragment.reset();

        viewPager.setCurrentItem(0);
    }
}
