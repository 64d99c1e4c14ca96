/*
 * Robolectric tests that open MainActivity, switch its ViewPager to a page and drive that page's
 * views. The user page (index 3) is checked for its two blogs, its like and following counts, and
 * the activities its rows start. The search page (index 2) is checked for matching blog names once
 * the dashboard list has loaded. Started activities are read back through Robolectric's shadow,
 * whose getNextStartedActivity hands out each started intent only once, so every click is followed
 * by exactly one read. Lists fill asynchronously, so counts are asserted only after waitFor or
 * idle from AppTestCase.
 */
package com.dalrivo.express.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.blogposts.PostListActivity;
import com.dalrivo.express.downloading.DownloadingActivity;
import com.dalrivo.express.following.FollowingActivity;
import com.dalrivo.express.likes.LikesActivity;
import com.dalrivo.express.settings.SettingsActivity;
import com.dalrivo.humblr.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserAndSearchTest extends AppTestCase {

    @Test
    public void userTabShowsTheUserAndOpensItsScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.<ViewPager>findViewById(R.id.viewPager).setCurrentItem(3);
        RecyclerView blogs = activity.findViewById(R.id.user_blog_list);
        // The blog list fills after a load, so nothing is asserted until it holds two rows.
        waitFor(() -> itemCount(blogs) == 2);
        assertEquals("3", texts(activity.findViewById(R.id.like_text)).get(0));
        assertEquals("25", texts(activity.findViewById(R.id.following_text)).get(0));

        blogs.getChildAt(0).performClick();
        Intent blog = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("ada", blog.getStringExtra("blog_name"));
        // The default is false, so this passes only if the extra was set to true, not merely left
        // out.
        assertTrue(blog.getBooleanExtra("is_admin", false));

        // rows[i] must open screens[i], so the two arrays must keep the same length and order.
        int[] rows = {R.id.like_layout, R.id.following_layout, R.id.setting_layout, R.id.download_layout};
        Class<?>[] screens = {LikesActivity.class, FollowingActivity.class, SettingsActivity.class, DownloadingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void searchFindsBlogsSeenWhileTheDashboardsLoaded() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> itemCount(pageList(activity, DashboardFragment.class)) == 21);
        activity.<ViewPager>findViewById(R.id.viewPager).setCurrentItem(2);
        EditText input = activity.findViewById(R.id.search_input);
        // Searching from the input's parent finds the list on the search page, not whichever view
        // with this id the whole activity would find first.
        RecyclerView results = (RecyclerView) ((View) input.getParent()).findViewById(R.id.recyclerView);
        // mira posts nothing that the dashboards show; it is seen as a source and in trails.
        input.setText("MI");
        idle();
        // "MI" in capitals still finds mira, so matching ignores case.
        assertEquals(1, itemCount(results));
        assertEquals("mira", texts(results.getChildAt(0)).get(0));
        results.getChildAt(0).performClick();
        assertEquals("mira", shadowOf(activity).getNextStartedActivity().getStringExtra("blog_name"));

        input.setText("");
        // An empty query clears the list rather than listing every blog.
        assertEquals(0, itemCount(results));
        input.setText("a");
        assertTrue(itemCount(results) > 1);
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof SearchFragment) {
                ((SearchFragment) page).resetData();
            }
        }
        // resetData empties the results even though "a" is still typed.
        assertEquals(0, itemCount(results));
    }
}
