// Stand-in for ffmpeg-kit (com.arthenica.ffmpegkit), retired and not served by Maven Central: our
// own code, written from the callers in service/. A session's return code: the exit status of the
// ffmpeg/ffprobe process, or CANCEL for a cancelled session.
package com.arthenica.ffmpegkit;

public class ReturnCode {

    public static final int SUCCESS = 0;
    public static final int CANCEL = 255;

    private final int value;

    public ReturnCode(int value) {
        this.value = value;
    }

    /** True for a non-null code whose value is SUCCESS. */
    public static boolean isSuccess(ReturnCode returnCode) {
        return returnCode != null && returnCode.isValueSuccess();
    }

    public int getValue() {
        return value;
    }

    public boolean isValueSuccess() {
        return value == SUCCESS;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
