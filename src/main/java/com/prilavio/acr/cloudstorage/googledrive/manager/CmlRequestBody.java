/*
 * OkHttp request body decorator. writeTo wraps the output sink in a counting sink and lets the
 * wrapped body write through it. After each chunk the counting sink calls the subclass's loading
 * with the running byte count and the total. The length comes from the wrapped body.
 */
package com.prilavio.acr.cloudstorage.googledrive.manager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body and reports through loading how many of its bytes have been written.
 */
public abstract class CmlRequestBody extends RequestBody {

    private final RequestBody requestBody;

    public CmlRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Called from the thread that writes the body, after every chunk.
     *
     * @param current bytes written so far
     * @param total   the body length, -1 when unknown
     * @param done    true once current has reached total
     */
    public abstract void loading(long current, long total, boolean done);

    /**
     * No type of its own: the Content-Type header set on the request
     * ("multipart/related; boundary=foo_bar_baz") is the one that is sent.
     */
    @Override
    public MediaType contentType() {
        return null;
    }

    @Override
    public long contentLength() throws IOException {
        return requestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // A new count for each write, so a retried request starts again from 0.
        BufferedSink bufferedSink = Okio.buffer(new CountingSink(sink, contentLength()));
        requestBody.writeTo(bufferedSink);
        // Flushes the buffer so the last bytes reach the counting sink before writeTo returns.
        // That way loading sees current equal to total.
        bufferedSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        private final long total;
        private long current = 0;

        CountingSink(Sink delegate, long total) {
            super(delegate);
            this.total = total;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            current += byteCount;
            // Example: a 10000-byte body written in chunks of 8192 and 1808 reports (8192, 10000,
            // false) and then (10000, 10000, true). With an unknown total of -1, done stays false.
            loading(current, total, current == total);
        }
    }

}
