// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), retired and not served by Maven Central: our
// own code, written from the callers in service/. Runs ffmpeg command lines as processes of
// Debian's ffmpeg.
package com.arthenica.ffmpegkit;

public final class FFmpegKit {

    private FFmpegKit() {
    }

    /**
     * Queues the command on FFmpegKitConfig's async pool and returns its session at once; the
     * callback is called on the pool's thread when the session has ended.
     */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback) {
        FFmpegSession session = new FFmpegSession(command);
        FFmpegKitConfig.asyncExecute(() -> {
            session.run();
            if (completeCallback != null) {
                completeCallback.apply(session);
            }
        });
        return session;
    }

    /** Cancels the session with this id: a running process is stopped, a queued one never starts. */
    public static void cancel(long sessionId) {
        AbstractSession.cancel(sessionId);
    }
}
