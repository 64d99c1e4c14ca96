/*
 * Drives PostsPresenterImpl for a single blog with a view that records each page, its more-flag
 * and the last follow or admin state shown. Paging, type filtering and detaching are checked
 * against the backend's fixed blogs, with waitFor blocking until the recorded pages reach the
 * expected count.
 */
package com.dalrivo.express.blogposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class PostsPresenterImplTest extends AppTestCase {

    /**
     * replacePosts records through appendPosts, so a replacing page also lands in pages and only
     * the replaced flag tells them apart; onError throws so any reported error fails the test.
     */
    static class RecordingView implements PostsContract.PostsView {
        final List<Object[]> pages = new ArrayList<>();
        final List<Boolean> hasMore = new ArrayList<>();
        boolean replaced;
        String state;

        @Override
        public void appendPosts(Object[] posts, boolean more) {
            pages.add(posts);
            hasMore.add(more);
        }

        @Override
        public void replacePosts(Object[] posts, boolean more) {
            appendPosts(posts, more);
            replaced = true;
        }

        @Override
        public void showFollowedState() {
            state = "followed";
        }

        @Override
        public void showUnfollowedState() {
            state = "unfollowed";
        }

        @Override
        public void showAdminState() {
            state = "admin";
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(code + " " + message);
        }
    }

    @Test
    public void allTypesDropOtherPostsAndPageOnTheServersCount() {
        RecordingView view = new RecordingView();
        PostsPresenterImpl presenter = new PostsPresenterImpl(view);
        presenter.loadPosts("bea");
        waitFor(() -> view.pages.size() == 1);
        // A second loadPosts for the same blog continues from where the first page ended rather
        // than starting over.
        presenter.loadPosts("bea");
        waitFor(() -> view.pages.size() == 2);
        // The page of 20 holds a text post, which is left out; 13 of bea's 33 posts remain after it.
        assertEquals(19, view.pages.get(0).length);
        assertTrue(view.hasMore.get(0));
        // The second request starts at the server's offset 20, not at the 19 posts shown, so it
        // gets 33 − 20 = 13.
        assertEquals(13, view.pages.get(1).length);
        assertFalse(view.hasMore.get(1));
        assertEquals("followed", view.state);
        assertTrue(view.pages.get(0)[1] instanceof VideoPostsItem);
        // An exact class check, since a VideoPostsItem is itself a PhotoPostsItem and would pass
        // instanceof.
        assertEquals(PhotoPostsItem.class, view.pages.get(0)[0].getClass());
    }

    @Test
    public void filterReplacesWithPostsOfThatTypeMarkedAdmin() {
        RecordingView view = new RecordingView();
        PostsPresenterImpl presenter = new PostsPresenterImpl(view);
        presenter.loadPosts("ada");
        waitFor(() -> view.pages.size() == 1);
        // Filter 2 replaces the list with ada's single photo post, which comes back marked admin,
        // and the view is put into its admin state.
        presenter.setFilterType(2);
        waitFor(() -> view.replaced);
        Object[] photos = view.pages.get(1);
        assertEquals(1, photos.length);
        assertEquals(PhotoPostsItem.class, photos[0].getClass());
        assertTrue(((PhotoPostsItem) photos[0]).getPostsItem().isAdmin());
        assertEquals("admin", view.state);
    }

    @Test
    public void aViewAttachedAgainLoadsAfterAnAnswerCameWhileDetached() throws Exception {
        RecordingView view = new RecordingView();
        PostsPresenterImpl presenter = new PostsPresenterImpl(view);
        presenter.loadPosts("bea");
        // The presenter is detached before runNextPost delivers its answer; reattaching and
        // loading again must still deliver a page.
        presenter.onDetach();
        runNextPost();
        presenter.attachView(view);
        presenter.loadPosts("bea");
        waitFor(() -> view.pages.size() == 1);
    }
}
