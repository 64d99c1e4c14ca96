/*
 * End-to-end screen tests against StubServer: the likes lists, the trail setting's refresh of the
 * main screen, opening a photo in the viewer, and reblogging. Each test starts its activities with
 * Robolectric and waits on the main looper until the expected row counts load. Only then does it
 * check views, started intents and ImageDataManager state.
 */
package com.dalrivo.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.express.blogposts.PostListActivity;
import com.dalrivo.express.blogposts.PostViewHolder;
import com.dalrivo.express.blogposts.VideoPostViewHolder;
import com.dalrivo.express.imageviewer.ImageViewerActivity;
import com.dalrivo.express.likes.LikesActivity;
import com.dalrivo.express.main.DashboardFragment;
import com.dalrivo.express.main.MainActivity;
import com.dalrivo.express.main.VideoDashboardFragment;
import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.event.RefreshEvent;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.reblog.ReblogActivity;
import com.dalrivo.express.settings.SettingsActivity;
import com.dalrivo.humblr.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class OpenedScreensTest extends AppTestCase {

    @Test
    public void likesOfTheUserAndOfABlog() {
        LikesActivity mine = Robolectric.setupActivity(LikesActivity.class);
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        // Four rows means three liked posts plus the trailing row, whose text is "No more".
        waitFor(() -> itemCount(list) == 4);
        // The video row is checked with instanceof, but the second row by exact class, so a
        // subclass of PostViewHolder in that row would fail the test.
        assertTrue(list.getChildViewHolder(row(list, 0)) instanceof VideoPostViewHolder);
        assertEquals(PostViewHolder.class, list.getChildViewHolder(row(list, 1)).getClass());
        assertEquals("No more", lastRow(list));

        PostListActivity blog = Robolectric.buildActivity(PostListActivity.class,
                new Intent().putExtra("blog_name", "bea")).setup().get();
        shadowOf(blog).clickMenuItem(R.id.blog_likes);
        // The menu item starts LikesActivity for that blog. Its intent is replayed to build the
        // activity, which then loads that blog's own likes.
        LikesActivity theirs = Robolectric.buildActivity(LikesActivity.class, shadowOf(blog).getNextStartedActivity()).setup().get();
        RecyclerView theirList = theirs.findViewById(R.id.recyclerView);
        waitFor(() -> itemCount(theirList) == 5);
    }

    @Test
    public void trailSettingRefreshesTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView videos = pageList(main.get(), VideoDashboardFragment.class);
        waitFor(() -> itemCount(videos) == 21);
        ViewPager pager = main.get().findViewById(R.id.viewPager);
        // Moving off the first page lets the test see the return to page 0 that comes with the
        // refresh.
        pager.setCurrentItem(2);
        // The main screen is paused and stopped as if SettingsActivity covered it; the event
        // posted meanwhile is checked after the restart.
        main.pause().stop();

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        // A click toggles the switch, which runs onCheckedChanged: the flag is stored and a sticky
        // RefreshEvent is posted.
        settings.findViewById(R.id.hide_trail).performClick();
        assertTrue(ImageDataManager.getInstance().isTrailHidden());
        settings.finish();

        main.restart().resume();
        // Being back on page 0 with the sticky event removed shows that the resumed main screen
        // handled the refresh.
        assertEquals(0, pager.getCurrentItem());
        assertNull(EventBus.getDefault().getStickyEvent(RefreshEvent.class));
        waitFor(() -> itemCount(videos) == 21);
        // Row 0 is read again after the reload, and its trail view is now hidden because the flag
        // is set.
        assertEquals(View.GONE, row(videos, 0).findViewById(R.id.post_trail).getVisibility());
    }

    @Test
    public void photoOpensTheViewerAtThatPhoto() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.<ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        RecyclerView photos = pageList(main, DashboardFragment.class);
        waitFor(() -> itemCount(photos) == 21);
        ((ViewGroup) row(photos, 2).findViewById(R.id.post_content)).getChildAt(1).performClick();
        // The click above, on the second child of the third row's content, starts the viewer; the
        // intent lists that post's three photo URLs.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(3, intent.getStringArrayListExtra("image_urls").size());

        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        // The viewer opens at the clicked photo, index 1, and mirrors its current page into
        // ImageDataManager. Moving to page 2 updates that stored position.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, ImageDataManager.getInstance().getPosition());
        pager.setCurrentItem(2);
        idle();
        assertEquals(2, ImageDataManager.getInstance().getPosition());
        assertEquals("name2", pager.getChildAt(pager.getChildCount() - 1).getTransitionName());
    }

    @Test
    public void reblogGoesToTheUsersBlogOrTellsTheFailure() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView videos = pageList(main, VideoDashboardFragment.class);
        // Also waits for the user, since ReblogActivity fails at once while ImageDataManager holds
        // none.
        waitFor(() -> itemCount(videos) == 21 && ImageDataManager.getInstance().getUser() != null);
        row(videos, 0).findViewById(R.id.post_reblog).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReblogActivity reblog = Robolectric.buildActivity(ReblogActivity.class, intent).setup().get();
        // The activity finishes on success and on failure alike; the post count below tells the
        // two apart.
        waitFor(reblog::isFinishing);
        // A synchronous call reads the posts total of the blog named here, which is expected to be
        // 3 after the reblog.
        assertEquals(3, ApiClient.getInstance().getPostsApi().getPosts("ada", "", new HashMap<>()).execute().body().getResponse().getCount());

        // Reuses the same intent with reblog_key changed to "0". StubServer answers that key with
        // an error, so this time the failure toast is expected.
        ReblogActivity refused = Robolectric.buildActivity(ReblogActivity.class, intent.putExtra("reblog_key", "0")).setup().get();
        waitFor(refused::isFinishing);
        assertEquals("Reblog failed", ShadowToast.getTextOfLatestToast());
    }
}
