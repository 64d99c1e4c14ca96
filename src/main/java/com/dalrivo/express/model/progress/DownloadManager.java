/*
 * Downloads a URL to the public Movies folder, into a file named after the URL's last path
 * segment, with one download per URL at a time. Data is written to a .part file and renamed when
 * complete. Progress and completion go through post, which runs on the main thread; there,
 * finished URLs leave the in-progress map and their listener lists are dropped.
 */
package com.dalrivo.express.model.progress;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Fetches videos into the public Movies folder. Listeners are called on the main thread, with
 * result true once a download has ended.
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * URLs being downloaded, in start order, so getUrlHolders lists them oldest first.
     */
    private final LinkedHashMap<String, UrlHolder> urlHolders = new LinkedHashMap<>();
    /**
     * Listener lists per URL, kept from registration until that URL's done call.
     */
    private final HashMap<String, List<ProgressResponseBody.ProgressListener>> listeners = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * @return 0 when the download started, -2 when the file is already there or on its way, -1
     * when it can't be fetched or stored
     */
    public int download(String url, ProgressResponseBody.ProgressListener listener) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            return -1;
        }
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Example: a URL whose path ends in /v/clip.mp4 saves as clip.mp4; two URLs with the same
        // last segment share one file.
        final File file = new File(directory, Uri.parse(url).getLastPathSegment());
        // Checked before creating the folder, so a duplicate request changes nothing.
        if (file.exists() || urlHolders.containsKey(url)) {
            return -2;
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return -1;
        }
        // Marked as running before the request starts, so a second call for the same URL returns
        // -2.
        urlHolders.put(url, new UrlHolder(url));
        if (listener != null) {
            registerListener(url, listener);
        }
        // Only a finished file gets the final name, so the exists check above never sees a partial
        // download.
        final File partFile = new File(directory, file.getName() + ".part");
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reported as done with 0 and 0, the same call that completion makes.
                post(url, 0, 0, true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (ProgressResponseBody body = new ProgressResponseBody(response.body(), (current, total, done) -> {
                    // The body's own done is ignored; the finally block sends the single done
                    // call.
                    if (!done) {
                        post(url, current, total, false);
                    }
                }); BufferedSink sink = Okio.buffer(Okio.sink(partFile))) {
                    if (response.isSuccessful()) {
                        sink.writeAll(body.source());
                    }
                } finally {
                    // Runs even if writing throws; a failed response or a failed rename deletes
                    // the part file.
                    if (!response.isSuccessful() || !partFile.renameTo(file)) {
                        partFile.delete();
                    }
                    post(url, 0, 0, true);
                }
            }
        });
        return 0;
    }

    /**
     * Calls the URL's listeners on the main thread; a download that has ended leaves the list.
     */
    private void post(final String url, final long current, final long total, final boolean done) {
        mainHandler.post(() -> {
            if (done) {
                // After this the URL may be downloaded again.
                urlHolders.remove(url);
            }
            List<ProgressResponseBody.ProgressListener> urlListeners = done ? listeners.remove(url) : listeners.get(url);
            if (urlListeners != null) {
                // Iterates over a copy, so a listener may unregister itself during the call.
                for (ProgressResponseBody.ProgressListener listener : new ArrayList<>(urlListeners)) {
                    listener.onProgress(current, total, done);
                }
            }
        });
    }

    public Collection<UrlHolder> getUrlHolders() {
        // A live view of the map, not a copy.
        return urlHolders.values();
    }

    public void registerListener(String url, ProgressResponseBody.ProgressListener listener) {
        List<ProgressResponseBody.ProgressListener> urlListeners = listeners.get(url);
        if (urlListeners == null) {
            urlListeners = new ArrayList<>();
            listeners.put(url, urlListeners);
        }
        urlListeners.add(listener);
    }

    public void unregisterListener(String url, ProgressResponseBody.ProgressListener listener) {
        List<ProgressResponseBody.ProgressListener> urlListeners = listeners.get(url);
        if (urlListeners != null) {
            // An emptied list stays in the map until the done call removes it.
            urlListeners.remove(listener);
        }
    }
}
