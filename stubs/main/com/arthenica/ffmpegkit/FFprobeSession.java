// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), retired and not served by Maven Central: our
// own code, written from the callers in service/. One run of Debian's ffprobe (see AbstractSession).
package com.arthenica.ffmpegkit;

public class FFprobeSession extends AbstractSession {

    FFprobeSession(String arguments) {
        super("ffprobe", arguments);
    }
}
