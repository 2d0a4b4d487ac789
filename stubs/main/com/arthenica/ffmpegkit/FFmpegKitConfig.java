// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), retired and not served by Maven Central: our
// own code, written from the callers in MainApp and service/. Holds the async pool whose size caps
// the ffmpeg processes running at once.
package com.arthenica.ffmpegkit;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class FFmpegKitConfig {

    private static final ThreadPoolExecutor ASYNC = newPool(10);
    private static volatile String ffmpegVersion;

    private FFmpegKitConfig() {
    }

    private static ThreadPoolExecutor newPool(int limit) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(limit, limit, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, "ffmpeg-kit-async");
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    static void asyncExecute(Runnable task) {
        ASYNC.execute(task);
    }

    /** How many async sessions may run at once; later ones wait in a queue. Ignored below 1. */
    public static synchronized void setAsyncConcurrencyLimit(int limit) {
        if (limit < 1) {
            return;
        }
        // The core size may never exceed the maximum, so the order depends on the direction.
        if (limit > ASYNC.getMaximumPoolSize()) {
            ASYNC.setMaximumPoolSize(limit);
            ASYNC.setCorePoolSize(limit);
        } else {
            ASYNC.setCorePoolSize(limit);
            ASYNC.setMaximumPoolSize(limit);
        }
    }

    public static int getAsyncConcurrencyLimit() {
        return ASYNC.getMaximumPoolSize();
    }

    /** The version of this library: a stand-in, not a release of ffmpeg-kit. */
    public static String getVersion() {
        return "stand-in";
    }

    /** The version ffmpeg reports ("ffmpeg version X ..."), or null when it cannot be run. */
    public static String getFFmpegVersion() {
        if (ffmpegVersion == null) {
            FFmpegSession session = new FFmpegSession("-version");
            session.run();
            String[] words = session.getOutput().trim().split("\\s+");
            if (words.length > 2 && words[0].equals("ffmpeg") && words[1].equals("version")) {
                ffmpegVersion = words[2];
            }
        }
        return ffmpegVersion;
    }

    /**
     * An input path ffmpeg can read for a content Uri. ffmpeg-kit hands over a file descriptor;
     * a separate process cannot use one of ours, so the content is copied to a file in the cache
     * directory (deleted when the VM exits) and that file's path is returned.
     */
    public static String getSafParameterForRead(Context context, Uri uri) {
        try {
            File copy = File.createTempFile("saf", null, context.getCacheDir());
            copy.deleteOnExit();
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            return copy.getPath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
