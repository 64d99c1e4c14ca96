/*
 * Runs one download against a loopback server the test answers by hand, so DownloadingActivity can
 * be checked while the download is under way and after it ends. It also pins DownloadManager's
 * return codes for a new, repeated and unusable URL and where the finished file lands.
 */
package com.dalrivo.express.downloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrivo.express.AppTestCase;
import com.dalrivo.express.model.progress.DownloadManager;
import com.dalrivo.humblr.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class DownloadingActivityTest extends AppTestCase {

    @Test
    public void downloadsUnderWayShowProgressAndLeaveWhenDone() throws Exception {
        // A server that sends the body when the test says, so the download stays under way.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server was bound to port 0, so the system picked a free port, read back here
            // into the URL.
            String url = "http://localhost:" + server.getLocalPort() + "/media/slow.mp4";
            DownloadManager manager = DownloadManager.getInstance();
            // 0 starts a download, -2 refuses a URL already under way and -1 refuses one that
            // isn't a usable address.
            assertEquals(0, manager.download(url, null));
            assertEquals(-2, manager.download(url, null));
            assertEquals(-1, manager.download("no address", null));

            DownloadingActivity activity = Robolectric.setupActivity(DownloadingActivity.class);
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            View row = list.getChildAt(0);
            assertEquals(url, texts(row).get(0));
            // accept blocks until the manager connects, so the download must run off the test
            // thread.
            try (Socket client = server.accept(); OutputStream out = client.getOutputStream()) {
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.write(new byte[512]);
                out.flush();
                waitFor(() -> "25%".equals(texts(row).get(1)));
                // 512 of the declared 2048 bytes is 25%, which the row shows as text and as
                // background level 2500 of the drawable's 0 to 10000 range.
                assertEquals(2500, row.getBackground().getLevel());
                out.write(new byte[1536]);
                out.flush();
                waitFor(() -> itemCount(list) == 0);
            }
            // The file is named after the URL's last path segment and lies in the public Movies
            // folder.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "slow.mp4");
            assertEquals(2048, file.length());
            assertEquals(-2, manager.download(url, null));
        }
    }
}
