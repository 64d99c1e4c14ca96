/*
 * Opens FollowingActivity against the test backend and checks paging of the followed blogs and
 * that a row opens its blog.
 */
package com.dalrivo.express.following;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.humblr.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class FollowingActivityTest extends AppTestCase {

    @Test
    public void followedBlogsPageUntilTheTotalAndOpen() {
        FollowingActivity activity = Robolectric.setupActivity(FollowingActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 21 rows are 20 blogs and a trailing row; scrolling to it fetches the rest, 26 rows
        // ending in No more.
        waitFor(() -> itemCount(list) == 21);
        List<String> first = texts(list.getChildAt(0));
        assertEquals("bea", first.get(0));
        assertEquals("Birds at dawn", first.get(1));
        assertTrue(first.get(2), first.get(2).startsWith("Updated "));

        list.scrollToPosition(20);
        waitFor(() -> itemCount(list) == 26);
        assertEquals("No more", lastRow(list));

        // Scrolls back and lets layout settle so the first child is bea's row again before it is
        // clicked.
        list.scrollToPosition(0);
        idle();
        list.getChildAt(0).performClick();
        assertEquals("bea", shadowOf(activity).getNextStartedActivity().getStringExtra("blog_name"));
    }
}
