// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), retired and not served by Maven Central: our
// own code, written from the callers in service/. Called once an async FFmpeg session has ended.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
