/*
 * Producer half of the voice pipeline: run() opens the microphone, then loops reading PCM and
 * pushing private copies onto the shared queue, such as the one SoundTouchThread drains, reporting
 * each stage to the handler. Another thread ends the loop through stopRecording(). The handler
 * sees MSG_RECORDING_START then MSG_RECORDING_STOP, or MSG_RECORDING_STATE_ERROR or
 * MSG_RECORDING_EXCEPTION instead, and MSG_RECORDING_RELEASE whenever a recorder was created.
 */
package com.ixmevel.soundtouch;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * Reads 16-bit mono PCM at Settings.sampleRate from the microphone into the queue until
 * stopRecording is called.
 */
public class RecordingThread extends Thread {
    public AudioRecord audioRecord;
    private Handler handler;
    private BlockingQueue<short[]> queue;
    /**
     * Declared volatile so that the write made in stopRecording on another thread is seen by the
     * read loop.
     */
    private volatile boolean stopped = false;

    public RecordingThread() {
    }

    public RecordingThread(Handler handler, BlockingQueue<short[]> queue) {
        this.handler = handler;
        this.queue = queue;
    }

    @Override
    public void run() {
        try {
            int bufferSize = AudioRecord.getMinBufferSize(Settings.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, Settings.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                handler.sendEmptyMessage(Settings.MSG_RECORDING_STATE_ERROR);
                return;
            }
            audioRecord.startRecording();
            handler.sendEmptyMessage(Settings.MSG_RECORDING_START);
            // getMinBufferSize counts bytes and each 16-bit sample takes two of them, so 3840
            // bytes give a 1920-sample buffer.
            short[] buffer = new short[bufferSize / 2];
            while (!stopped) {
                // read blocks until samples arrive, so a stop takes effect only after the current
                // read returns; n of 0 or a negative error code is skipped.
                int n = audioRecord.read(buffer, 0, buffer.length);
                if (n > 0) {
                    // The buffer is reused by the next read, so each queue entry is a copy trimmed
                    // to the n samples actually read.
                    queue.add(Arrays.copyOf(buffer, n));
                }
            }
            audioRecord.stop();
            handler.sendEmptyMessage(Settings.MSG_RECORDING_STOP);
        } catch (Exception e) {
            handler.sendEmptyMessage(Settings.MSG_RECORDING_EXCEPTION);
        } finally {
            // Runs on every path, the state-error return included, so a created recorder is always
            // released.
            if (audioRecord != null) {
                audioRecord.release();
                handler.sendEmptyMessage(Settings.MSG_RECORDING_RELEASE);
            }
        }
    }

    public void stopRecording() {
        stopped = true;
    }
}
