/*
 * Exercises video cards on MainActivity's video dashboard: inline playback through the one player
 * held by PlayerInstance, the permalink for external videos, pausing with the pager and lifecycle,
 * downloading behind the storage permission and the long-press link sheet. The private player is
 * read by reflection, so playback state is checked on the player itself rather than on views
 * alone.
 */
package com.dalrivo.express.blogposts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.common.ItemAdapter;
import com.dalrivo.express.common.PlayerInstance;
import com.dalrivo.express.main.MainActivity;
import com.dalrivo.express.main.VideoDashboardFragment;
import com.dalrivo.humblr.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class VideoPostViewHolderTest extends AppTestCase {

    /**
     * 21 rows are the first page of 20 posts plus the list's trailing row.
     */
    static RecyclerView videos(MainActivity activity) {
        RecyclerView list = pageList(activity, VideoDashboardFragment.class);
        waitFor(() -> itemCount(list) == 21);
        return list;
    }

    /**
     * Reads PlayerInstance's private field named player by reflection; renaming that field breaks
     * every test using this.
     */
    static SimpleExoPlayer player() throws Exception {
        Field field = PlayerInstance.class.getDeclaredField("player");
        field.setAccessible(true);
        return (SimpleExoPlayer) field.get(PlayerInstance.getInstance());
    }

    static View thumbnail(View card) {
        return ((ViewGroup) card.findViewById(R.id.post_video)).getChildAt(1);
    }

    @Test
    public void nativeVideosPlayInlineInOneSharedPlayer() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = videos(controller.get());
        View first = row(list, 0);
        // A native video hides its thumbnail and starts the shared player on that post's media.
        first.findViewById(R.id.post_video).performClick();
        assertEquals(View.INVISIBLE, thumbnail(first).getVisibility());
        assertTrue(player().getPlayWhenReady());
        assertTrue(player().getCurrentMediaItem().playbackProperties.uri.toString().endsWith("/media/v2.mp4"));

        View external = row(list, 1);
        // An external video offers no download, and clicking it opens the post's permalink in a
        // view intent instead of playing inline.
        assertEquals(View.GONE, external.findViewById(R.id.post_download).getVisibility());
        external.findViewById(R.id.post_video).performClick();
        Intent permalink = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, permalink.getAction());
        assertTrue(permalink.getDataString().endsWith("/blog/bea/post/4"));

        View third = row(list, 2);
        third.findViewById(R.id.post_video).performClick();
        assertEquals(View.INVISIBLE, thumbnail(third).getVisibility());
        // Starting the third card brings the first card's thumbnail back, so only one card plays
        // at a time.
        assertEquals(View.VISIBLE, thumbnail(row(list, 0)).getVisibility());

        ((ItemAdapter.LoadMoreListener) controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(VideoDashboardFragment.class::isInstance).findFirst().get()).onLoadMore();
        // Loading the next page straight through the fragment must leave the playing third card
        // and the player running.
        waitFor(() -> itemCount(list) > 21);
        assertEquals(View.INVISIBLE, thumbnail(row(list, 2)).getVisibility());
        assertTrue(player().getPlayWhenReady());
        assertFalse(player().getPlaybackState() == Player.STATE_IDLE);

        // Moving to the second tab pauses playback; stopping the activity leaves the player idle,
        // and restarting resumes it.
        controller.get().<ViewPager>findViewById(R.id.viewPager).setCurrentItem(1);
        assertFalse(player().getPlayWhenReady());
        controller.pause().stop();
        assertEquals(Player.STATE_IDLE, player().getPlaybackState());
        controller.restart().resume();
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void downloadAsksForStorageThenFetchesOnce() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View download = row(videos(activity), 0).findViewById(R.id.post_download);
        // Without the permission the first click only requests it and shows no toast.
        download.performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, ShadowToast.getLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        // Waits until the download manager holds no URL, after which a further click is refused as
        // already downloaded.
        waitFor(() -> com.dalrivo.express.model.progress.DownloadManager.getInstance().getUrlHolders().isEmpty());
        download.performClick();
        assertEquals("The video is already downloaded", ShadowToast.getTextOfLatestToast());
    }

    static ViewGroup openSheet(View download) {
        // The long click must report itself handled; idle lets the sheet dialog appear before it
        // is looked up.
        assertTrue(download.performLongClick());
        idle();
        // Returns the container holding the sheet's rows, found as the parent of the link row.
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.item_link).getParent();
    }

    @Test
    public void longPressOpensTheLinkSheet() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View download = row(videos(activity), 0).findViewById(R.id.post_download);
        ViewGroup content = openSheet(download);
        String link = texts(content).get(0);
        assertTrue(link.endsWith("/media/v2.mp4"));
        content.findViewById(R.id.item_link).performClick();
        // Opening the link starts an activity with the link as data and hides the sheet.
        assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
        idle();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from((View) content.getParent()).getState());

        // The sheet is opened again, and copying puts the same link on the clipboard.
        openSheet(download).findViewById(R.id.item_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
