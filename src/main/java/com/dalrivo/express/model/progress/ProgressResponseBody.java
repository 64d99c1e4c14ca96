/*
 * Wraps an OkHttp response body so that every read from its source reports progress to a listener.
 * The counting source is built on the first source() call and cached, so the running byte count
 * lives in that one forwarding source and keeps growing across calls. The content type and length
 * come straight from the wrapped body.
 */
package com.dalrivo.express.model.progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports how many bytes of the body have been read so far.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        /**
         * result is true once the whole body has been read.
         */
        void onProgress(long current, long total, boolean result);
    }

    private final ResponseBody body;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(body.source()) {
                private long read = 0;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Every read is reported, including the final read past the end. That read
                    // returns -1, leaves the count unchanged and reports result true. A 100-byte
                    // body read as 64 and then 36 gives (64, 100, false), (100, 100, false), then
                    // (100, 100, true). The total is -1 when the wrapped body's length is unknown.
                    // The listener is called without a null check, so it must be set.
                    long count = super.read(sink, byteCount);
                    if (count != -1) {
                        read += count;
                    }
                    listener.onProgress(read, contentLength(), count == -1);
                    return count;
                }
            });
        }
        return source;
    }
}
