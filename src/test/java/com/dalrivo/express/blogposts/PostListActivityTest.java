/*
 * Drives PostListActivity through Robolectric: one test pages through bea's posts, filters them by
 * type, toggles follow and rotates; the other opens ada as admin and deletes a post. Each
 * asynchronous answer is awaited with waitFor, and ApiClient reads back server state to check that
 * follow and delete reached the backend.
 */
package com.dalrivo.express.blogposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.bean.PostsItem;
import com.dalrivo.express.utils.Preferences;
import com.dalrivo.humblr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PostListActivityTest extends AppTestCase {

    static PostListActivity open(String blogName, boolean admin) {
        return openController(blogName, admin).get();
    }

    /**
     * Returns the controller rather than the activity so a test can later recreate it; setup()
     * takes the activity through create, start and resume before any assertion runs.
     */
    static ActivityController<PostListActivity> openController(String blogName, boolean admin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostListActivity.class)
                .putExtra("blog_name", blogName).putExtra("is_admin", admin);
        return Robolectric.buildActivity(PostListActivity.class, intent).setup();
    }

    /**
     * Counts only the rows currently attached as child views, not every adapter position, and
     * compares classes exactly, so holders of a subclass of the given class are not counted.
     */
    static int rowsOfType(RecyclerView list, Class<?> holderClass) {
        int count = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            count += list.getChildViewHolder(list.getChildAt(i)).getClass() == holderClass ? 1 : 0;
        }
        return count;
    }

    @Test
    public void blogPostsPageFilterAndFollow() throws Exception {
        ActivityController<PostListActivity> controller = openController("bea", false);
        PostListActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // bea has 33 posts; a text post is dropped from the first page of 20.
        waitFor(() -> itemCount(list) == 20);
        // Bringing the last row of the first page into view asks for the next page, which brings
        // the list to all 33.
        list.scrollToPosition(19);
        waitFor(() -> itemCount(list) == 33);

        shadowOf(activity).clickMenuItem(R.id.post_filter);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second entry of the filter dialog; its position 1 is what ends up stored under
        // filter_type.
        dialog.getListView().performItemClick(null, 1, 1);
        waitFor(() -> itemCount(list) == 17);
        assertEquals(1, Preferences.getInt("filter_type"));
        assertEquals(0, rowsOfType(list, PostViewHolder.class));

        MenuItem follow = activity.<Toolbar>findViewById(R.id.toolBar).getMenu().findItem(R.id.blog_follow);
        // bea starts out followed, so the menu offers Unfollow; after the click the server reports
        // 24 followed blogs.
        assertEquals("Unfollow", follow.getTitle());
        shadowOf(activity).clickMenuItem(R.id.blog_follow);
        waitFor(() -> "Follow".equals(follow.getTitle().toString()));
        assertEquals(24, ApiClient.getInstance().getBlogApi().getUserInfo().execute().body().getResponse().getUser().getFollowing());
        shadowOf(activity).clickMenuItem(R.id.blog_follow);
        waitFor(() -> "Unfollow".equals(follow.getTitle().toString()));

        // A rotation restores the one list, which loads the chosen type again.
        PostListActivity rotated = controller.recreate().get();
        waitFor(() -> itemCount(rotated.findViewById(R.id.recyclerView)) == 17);
        // Exactly one fragment after recreate shows the restored list was reused rather than a
        // second one added on top.
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void adminBlogHidesFollowAndDeletesPosts() throws Exception {
        PostListActivity activity = open("ada", true);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> itemCount(list) == 3);
        // An admin blog hides the follow item and shows a delete button on each card.
        assertFalse(activity.<Toolbar>findViewById(R.id.toolBar).getMenu().findItem(R.id.blog_follow).isVisible());
        View delete = list.getChildAt(0).findViewById(R.id.post_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // The post is deleted only after the confirmation dialog's positive button is pressed, and
        // the count is then read from the server itself rather than from the list.
        delete.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> itemCount(list) == 2);
        assertEquals(1, ApiClient.getInstance().getPostsApi().getPosts("ada", "", new java.util.HashMap<>())
                .execute().body().getResponse().getCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.post_delete).isShown());

        // A card bound to another blog's post and then to an admin post again offers delete.
        PostViewHolder<?> holder = (PostViewHolder<?>) list.getChildViewHolder(list.getChildAt(0));
        // Reads the bound post straight from the holder and rebinds the same holder, checking that
        // the delete button's visibility is worked out on every bind rather than left hidden from
        // the earlier one.
        PostsItem post = holder.postsItem;
        post.setAdmin(false);
        holder.bind(new VideoPostsItem(post));
        post.setAdmin(true);
        holder.bind(new VideoPostsItem(post));
        assertTrue(list.getChildAt(0).findViewById(R.id.post_delete).isShown());
    }
}
