/*
 * Drives the dashboard PostsPresenter for one post type with a view that records each page, its
 * more-flag and whether it replaced the list. The tests check paging until a short page, refresh
 * starting over, that posts pushed into the next page by new ones are shown only once, and that
 * detaching while an answer is pending does not stop later loads.
 */
package com.dalrivo.express.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.model.data.bean.PhotoPostsItem;
import com.dalrivo.express.model.data.bean.VideoPostsItem;
import com.dalrivo.express.model.rest.ApiClient;
import com.dalrivo.express.model.rest.bean.PostsItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostsPresenterTest extends AppTestCase {

    /**
     * Records what the presenter shows; replaced marks the pages that replace the list.
     */
    static class RecordingView implements DashboardContract.DashboardView {
        final List<List<PhotoPostsItem>> pages = new ArrayList<>();
        final List<Boolean> hasMore = new ArrayList<>();
        final List<Boolean> replaced = new ArrayList<>();

        @Override
        public void appendPage(List<PhotoPostsItem> items, boolean more) {
            record(items, more, false);
        }

        @Override
        public void showFirstPage(List<PhotoPostsItem> items, boolean more) {
            record(items, more, true);
        }

        private void record(List<PhotoPostsItem> items, boolean more, boolean replacing) {
            pages.add(items);
            hasMore.add(more);
            replaced.add(replacing);
        }

        @Override
        public void onError(int code, String message) {
            // Throwing makes any reported error fail the test.
            throw new AssertionError(code + " " + message);
        }
    }

    @Test
    public void pagesByTypeUntilShortPageThenRefreshStartsOver() {
        RecordingView view = new RecordingView();
        // The type string passed here limits every page to posts of that type.
        PostsPresenter presenter = new PostsPresenter(view, "video");
        presenter.startLoading();
        waitFor(() -> view.pages.size() == 1);
        presenter.loadNextPage();
        waitFor(() -> view.pages.size() == 2);
        assertEquals(20, view.pages.get(0).size());
        assertTrue(view.hasMore.get(0));
        assertEquals(7, view.pages.get(1).size());
        // A second page of 7, fewer than 20, is what marks the end.
        assertFalse(view.hasMore.get(1));
        for (List<PhotoPostsItem> page : view.pages) {
            for (PhotoPostsItem item : page) {
                assertTrue(item instanceof VideoPostsItem);
                assertEquals("video", item.getPostsItem().getType());
            }
        }

        // refresh sends its first page through showFirstPage and starts again from the first post.
        presenter.refresh();
        waitFor(() -> view.pages.size() == 3);
        assertTrue(view.replaced.get(2));
        assertEquals(view.pages.get(0).get(0).getPostsItem().getId(), view.pages.get(2).get(0).getPostsItem().getId());
    }

    @Test
    public void postsShiftedIntoTheNextPageAreNotShownTwice() throws Exception {
        RecordingView view = new RecordingView();
        PostsPresenter presenter = new PostsPresenter(view, "photo");
        presenter.startLoading();
        waitFor(() -> view.pages.size() == 1);
        // 21 new photo posts on the user's blog push every post 21 places down, so the next page
        // holds only posts already shown and the one after it starts with one.
        PostsItem first = view.pages.get(0).get(0).getPostsItem();
        for (int i = 0; i < 21; i++) {
            // Every reblog must succeed, or fewer than 21 posts would shift in and the page
            // boundaries would differ.
            assertTrue(ApiClient.getInstance().getPostsApi()
                    .reblog("ada", String.valueOf(first.getId()), first.getReblog_key()).execute().isSuccessful());
        }
        presenter.loadNextPage();
        waitFor(() -> view.pages.size() == 2);
        Set<Long> ids = new HashSet<>();
        for (List<PhotoPostsItem> page : view.pages) {
            for (PhotoPostsItem item : page) {
                // Set.add returns false on a repeat, so any post shown twice fails here.
                assertTrue(ids.add(item.getPostsItem().getId()));
            }
        }
        // 28 distinct ids: the first page's 20 plus 8 from the next page delivered.
        assertEquals(28, ids.size());
    }

    @Test
    public void aViewAttachedAgainLoadsAfterAnAnswerCameWhileDetached() throws Exception {
        RecordingView view = new RecordingView();
        PostsPresenter presenter = new PostsPresenter(view, "photo");
        presenter.startLoading();
        // Detaching before runNextPost delivers the answer checks that an answer reaching a
        // detached presenter does not block the next startLoading.
        presenter.onDetach();
        runNextPost();
        presenter.attachView(view);
        presenter.startLoading();
        waitFor(() -> view.pages.size() == 1);
    }
}
