/*
 * Checks what a post card in PostListActivity shows and does: note counts, which blog each header,
 * source and trail entry opens, liking with the server's like count, a photoset row's fallback
 * height and the hidden-trail setting. Cards come from bea's first page of 20 and are clicked
 * directly; started activities and server state are read back to check each action.
 */
package com.dalrivo.express.blogposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.model.data.ImageDataManager;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.bean.PostsItem;
import com.dalrivo.humblr.R;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class PostViewHolderTest extends AppTestCase {

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only the
     * activity started by its own click.
     */
    static String openedBlog(PostListActivity activity, View clicked) {
        clicked.performClick();
        return shadowOf(activity).getNextStartedActivity().getStringExtra("blog_name");
    }

    static long userLikes() throws Exception {
        return ApiClient.getInstance().getBlogApi().getUserInfo().execute().body().getResponse().getUser().getLikes();
    }

    @Test
    public void cardLikesOpensBlogsAndCountsNotes() throws Exception {
        PostListActivity activity = PostListActivityTest.open("bea", false);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> itemCount(list) == 20);
        // The second row's note text has a part after the separator, while the photo card shows a
        // bare count even at zero.
        assertEquals("37 notes · 00:27", texts(row(list, 1).findViewById(R.id.note_count)).get(0));
        View photoCard = row(list, 0);
        assertEquals("0 notes", texts(photoCard.findViewById(R.id.note_count)).get(0));

        assertEquals("bea", openedBlog(activity, photoCard.findViewById(R.id.post_header)));
        assertEquals("mira", openedBlog(activity, photoCard.findViewById(R.id.post_source)));
        ViewGroup trail = photoCard.findViewById(R.id.post_trail);
        assertEquals("mira", openedBlog(activity, trail.getChildAt(0)));

        View like = photoCard.findViewById(R.id.post_like);
        like.performClick();
        // Each like click flips the selected state once the server answers; the user's likes go
        // from 3 to 4 and back.
        waitFor(like::isSelected);
        assertEquals(4, userLikes());
        like.performClick();
        waitFor(() -> !like.isSelected());
        assertEquals(3, userLikes());

        // A photoset row whose first photo reports no width is as high as half the width.
        PostViewHolder<?> holder = (PostViewHolder<?>) list.getChildViewHolder(photoCard);
        // The post is copied through a JSON tree so fields without setters can be changed, then
        // bound into the same card, whose views then show the new item.
        JsonObject post = new Gson().toJsonTree(holder.postsItem).getAsJsonObject();
        post.addProperty("photoset_layout", "1");
        post.getAsJsonArray("photos").get(0).getAsJsonObject().getAsJsonObject("original_size").addProperty("width", 0);
        holder.bind(new PhotoPostsItem(new Gson().fromJson(post, PostsItem.class)));
        View photo = photoCard.<ViewGroup>findViewById(R.id.post_content).getChildAt(0);
        assertEquals(photo.getLayoutParams().width / 2, photo.getLayoutParams().height);
    }

    @Test
    public void trailHidesWhenTheSettingIsOn() {
        // The setting is turned on before the activity opens so the first bind already sees it;
        // the source line stays visible.
        ImageDataManager.getInstance().setTrailHidden(true);
        PostListActivity activity = PostListActivityTest.open("bea", false);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> itemCount(list) == 20);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.post_trail).getVisibility());
        assertTrue(list.getChildAt(0).findViewById(R.id.post_source).isShown());
    }
}
