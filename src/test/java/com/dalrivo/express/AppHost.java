/*
 * Launches the app through its launcher intent and waits for the first page's list to load. It
 * then prints the tab titles and the text of every row on screen. The selected tab is wrapped in
 * brackets, so three tabs with the second one selected print as "Tabs: A [B] C".
 */
package com.dalrivo.express;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.dalrivo.humblr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host: launches the launcher activity, as a device would, against the server
 * stand-in, and prints what the first screen shows.
 */
public class AppHost extends AppTestCase {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The first fragment the activity holds is taken as the first tab's page.
        Fragment first = ((AppCompatActivity) activity).getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = first.getView().findViewById(R.id.recyclerView);
        // More than one row means at least one post besides the list's trailing row.
        waitFor(() -> itemCount(list) > 1);
        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == tabs.getSelectedTabPosition() ? " [" : " ").append(tabs.getTabAt(i).getText()).append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        // The post count leaves out that trailing row. The child rows printed below are only those
        // laid out, which may be fewer than the count.
        screen.append("\nPosts on the first tab: ").append(itemCount(list) - 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            screen.append("\n  ").append(String.join(" | ", texts(list.getChildAt(i))).replace("\n", " ").trim());
        }
        System.out.println(screen);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent launch) {
        try {
            // A ClassNotFoundException becomes an AssertionError, so the test fails without
            // declaring the checked exception.
            return (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
