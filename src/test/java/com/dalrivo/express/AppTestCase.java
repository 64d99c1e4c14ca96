/*
 * Base class of the Robolectric tests. Its static helpers drive the main looper, where ApiClient
 * delivers every response, and read rows and texts out of RecyclerViews. Answers arrive only when
 * that looper is run, so tests wait through waitFor or runNextPost rather than by sleeping alone.
 */
package com.dalrivo.express;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivo.express.application.ExpressApplication;
import com.dalrivo.humblr.R;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Starts the server stand-in afresh for each test, and undoes the app's process-wide state after
 * it, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void startServer() throws Exception {
        // The port is parsed from the same resource that ApiClient uses as its base URL, so the
        // app's requests reach StubServer.
        StubServer.start(Uri.parse(ExpressApplication.context.getString(R.string.api_base_url)).getPort());
    }

    @After
    public void resetProcess() throws Exception {
        Fresco.shutDown();
        // EventBus keeps its default bus in a private static field. Setting that field to null
        // makes the next getDefault build a new bus, so subscribers and sticky events, such as a
        // RefreshEvent, don't carry over into the next test.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
    }

    /**
     * Runs the main looper, where the app's callbacks arrive, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time; the looper's own clock is advanced
        // separately below.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Each pass moves the looper clock forward 20 ms, which runs any posts that are due.
            // It then sleeps 10 ms so that network threads can post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits until a callback, such as a request's answer, is posted to the main looper, then runs
     * it.
     */
    public static void runNextPost() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        // isIdle holds while nothing is due on the looper. Once something is queued, idle runs it,
        // along with anything else due in the next 100 ms.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The texts of the TextViews under view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /**
     * The list's row at position, scrolled into view.
     */
    public static View row(RecyclerView list, int position) {
        // Scrolling and then running the looper lays the row out. findViewByPosition returns null
        // for a position that is not laid out.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static String lastRow(RecyclerView list) {
        // Takes the first text of the last row; a row with no TextView makes get(0) throw.
        return texts(row(list, itemCount(list) - 1)).get(0);
    }

    /**
     * The list on the main screen's page of that fragment class.
     */
    public static RecyclerView pageList(AppCompatActivity activity, Class<?> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matches the exact class, so a subclass of page is not found.
            if (fragment.getClass() == page) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError(page);
    }

    public static int itemCount(RecyclerView recyclerView) {
        // Returns 0 before the fragment has set an adapter, so waitFor conditions can be polled
        // from the very start.
        return recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
    }
}
