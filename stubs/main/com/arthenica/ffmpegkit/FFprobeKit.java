// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), retired and not served by Maven Central: our
// own code, written from the callers in service/. Runs ffprobe command lines as processes of
// Debian's ffprobe.
package com.arthenica.ffmpegkit;

public final class FFprobeKit {

    private FFprobeKit() {
    }

    /** Runs the command on the calling thread and returns the ended session. */
    public static FFprobeSession execute(String command) {
        FFprobeSession session = new FFprobeSession(command);
        session.run();
        return session;
    }
}
