package com.parse;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the Parse client library's counting stream: passes bytes on and tells the callback
 * (if any) each new whole percentage of total written.
 */
class ProgressOutputStream extends FilterOutputStream {

    private final ProgressCallback callback;
    private final long total;
    private long written = 0;
    private int lastPercent = -1;

    ProgressOutputStream(OutputStream out, ProgressCallback callback, long total) {
        super(out);
        this.callback = callback;
        this.total = total;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count(len);
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count(1);
    }

    private void count(int len) {
        written += len;
        int percent = total > 0 ? (int) Math.min(100, written * 100 / total) : 100;
        if (callback != null && percent != lastPercent) {
            lastPercent = percent;
            callback.done(percent);
        }
    }
}
