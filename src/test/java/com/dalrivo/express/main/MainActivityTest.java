/*
 * Checks MainActivity's tab pager and its two dashboards: tab titles, which holder class each list
 * uses, the layout of a photoset card, paging to the end, reselect scrolling, pull-to-refresh and
 * retrying after StubServer is stopped. Lists are looked up per fragment class and awaited with
 * waitFor on their item counts.
 */
package com.dalrivo.express.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.application.ExpressApplication;
import com.dalrivo.express.blogposts.PostViewHolder;
import com.dalrivo.express.blogposts.VideoPostViewHolder;
import com.dalrivo.humblr.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import stubs.StubServer;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsOnFourTabsWithVideoAndPhotoDashboards() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Video", "Photo", "Search", "User"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText());
        }
        RecyclerView videos = pageList(activity, VideoDashboardFragment.class);
        RecyclerView photos = pageList(activity, DashboardFragment.class);
        waitFor(() -> itemCount(videos) == 21 && itemCount(photos) == 21);
        // Video rows may be any VideoPostViewHolder, while photo rows must be exactly
        // PostViewHolder.
        assertTrue(videos.findViewHolderForAdapterPosition(0) instanceof VideoPostViewHolder);
        assertEquals(PostViewHolder.class, photos.findViewHolderForAdapterPosition(0).getClass());
    }

    @Test
    public void photoCardsFollowTheirPhotosetLayout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        RecyclerView photos = pageList(activity, DashboardFragment.class);
        waitFor(() -> itemCount(photos) == 21);
        // The third photo post has layout "12": one photo on a full row, then two side by side.
        photos.scrollToPosition(2);
        idle();
        ViewGroup content = photos.getLayoutManager().findViewByPosition(2).findViewById(R.id.post_content);
        // 4 dp converted to pixels and truncated; with a width of 480 and density 1.5 the spacing
        // is 6 and each of the pair is 237 wide.
        int spacing = (int) (4 * activity.getResources().getDisplayMetrics().density);
        assertEquals(3, content.getChildCount());
        assertEquals(ExpressApplication.width, content.getChildAt(0).getLayoutParams().width);
        assertEquals((ExpressApplication.width - spacing) / 2, content.getChildAt(1).getLayoutParams().width);
        assertEquals(content.getChildAt(1).getLayoutParams().height, content.getChildAt(2).getLayoutParams().height);
    }

    @Test
    public void dashboardsPageOnRefreshAndScrollToTopOnReselect() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.<android.support.v4.view.ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        RecyclerView photos = pageList(activity, DashboardFragment.class);
        waitFor(() -> itemCount(photos) == 21);
        photos.scrollToPosition(20);
        // 29 rows are 20 and then 8 posts plus the trailing row reading No more.
        waitFor(() -> itemCount(photos) == 29);
        assertEquals("No more", lastRow(photos));

        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Selecting the tab that is already selected scrolls its list back to the top.
        tabs.getTabAt(1).select();
        idle();
        assertEquals(0, ((LinearLayoutManager) photos.getLayoutManager()).findFirstVisibleItemPosition());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) photos.getParent();
        // SwipeRefreshLayout keeps its listener in a private field, read by reflection to run a
        // refresh without a swipe gesture; a changed field name breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // A refresh replaces the list with the first page, so the count drops back to 21 instead
        // of growing.
        waitFor(() -> itemCount(photos) == 21);
    }

    @Test
    public void failedLoadShowsErrorRowThatRetries() throws Exception {
        // Stopping the server before the activity opens makes the first load fail into an error
        // row.
        StubServer.stop();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView videos = pageList(activity, VideoDashboardFragment.class);
        waitFor(() -> texts(videos.getChildAt(0)).get(0).startsWith("Loading failed (-1)"));
        // The server is started on the port of the app's API base URL so the retry reaches it.
        StubServer.start(Uri.parse(activity.getString(R.string.api_base_url)).getPort());
        videos.getChildAt(0).performClick();
        waitFor(() -> itemCount(videos) == 21);
    }
}
