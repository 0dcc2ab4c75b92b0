/*
 * Holds process-wide audio defaults in mutable static fields, plus distinct message codes 1
 * through 7 for recording and file-save events.
 */
package com.ixmevel.soundtouch;

public class Settings {
    /**
     * These fields are static and not final, so a change is seen by every later reader in the
     * process.
     */
    public static int sampleRate = 16000;
    public static int channels = 1;
    public static int SemiTones = 0;
    public static float rateChange = (float) -0.7;
    public static float tempoChange = (float)0.5;
    public static final int MSG_RECORDING_START = 1;
    public static final int MSG_RECORDING_STOP = 2;
    public static final int MSG_RECORDING_STATE_ERROR = 3;
    public static final int MSG_RECORDING_EXCEPTION = 4;
    public static final int MSG_RECORDING_RELEASE = 5;
    public static final int MSG_FILE_SAVE_SUCCESS = 6;
    public static final int MSG_FILE_EXCEPTION = 7;

}
