/*
 * Consumer half of the voice pipeline: run() configures one JNISoundTouch from the Settings
 * values, feeds it every buffer taken from the queue and collects the processed samples as
 * little-endian bytes in memory. Only then does it write a WAV header followed by that data. The
 * whole output is buffered because the header needs the data size first. The handler gets
 * MSG_FILE_SAVE_SUCCESS, or MSG_FILE_EXCEPTION on interruption or I/O failure.
 */
package com.ixmevel.soundtouch;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Takes the recorded buffers off the queue, changes them with SoundTouch as Settings say and
 * writes the result to path as a 16-bit PCM WAV file.
 */
public class SoundTouchThread extends Thread {
    private Handler handler;
    private BlockingQueue<short[]> queue;
    private String path;

    public SoundTouchThread(Handler handler, BlockingQueue<short[]> queue, String path) {
        this.handler = handler;
        this.queue = queue;
        this.path = path;
    }

    @Override
    public void run() {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            // The native side keeps one SoundTouch instance, so one conversion runs at a time.
            synchronized (JNISoundTouch.class) {
                JNISoundTouch soundTouch = new JNISoundTouch();
                soundTouch.setSampleRate(Settings.sampleRate);
                soundTouch.setChannels(Settings.channels);
                soundTouch.setPitchSemiTones(Settings.SemiTones);
                soundTouch.setRateChange(Settings.rateChange);
                soundTouch.setTempoChange(Settings.tempoChange);
                // Drains until the queue has stayed empty for 100 ms; data queued after such a gap
                // is never read by this thread.
                short[] samples;
                // The recorder may hand over one last buffer just after it was told to stop.
                while ((samples = queue.poll(100, TimeUnit.MILLISECONDS)) != null) {
                    // putSamples takes a frame count, so the sample count is divided by the
                    // channels: 1920 shorts are 1920 frames in mono or 960 in stereo.
                    soundTouch.putSamples(samples, samples.length / Settings.channels);
                    // receiveSamples returns only the processed output that is ready, which may be
                    // fewer samples than were put in.
                    for (short s : soundTouch.receiveSamples()) {
                        // ByteArrayOutputStream.write keeps the low 8 bits, so writing the low
                        // byte then the high byte gives 16-bit little-endian: 0x1234 becomes 0x34,
                        // 0x12.
                        pcm.write(s);
                        pcm.write(s >> 8);
                    }
                }
            }
            // The file is opened only after the lock is released, so disk writes do not hold up
            // the next conversion.
            FileOutputStream out = new FileOutputStream(path);
            out.write(wavHeader(pcm.size()));
            pcm.writeTo(out);
            out.close();
            handler.sendEmptyMessage(Settings.MSG_FILE_SAVE_SUCCESS);
        } catch (InterruptedException e) {
            handler.sendEmptyMessage(Settings.MSG_FILE_EXCEPTION);
        } catch (IOException e) {
            handler.sendEmptyMessage(Settings.MSG_FILE_EXCEPTION);
        }
    }

    /**
     * Builds the 44-byte header of a single-chunk PCM WAV file; the RIFF size is 36 + dataSize
     * because it counts everything after its own first 8 bytes. At 44100 Hz mono, byteRate is
     * 88200 and the block align is 2.
     */
    private static byte[] wavHeader(int dataSize) {
        int byteRate = Settings.sampleRate * Settings.channels * 2;
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, 36 + dataSize, 4);
        put(h, 8, "WAVEfmt ");
        // The fmt chunk body is 16 bytes, and the format code 1 that follows marks uncompressed
        // PCM.
        putInt(h, 16, 16, 4);
        putInt(h, 20, 1, 2);
        putInt(h, 22, Settings.channels, 2);
        putInt(h, 24, Settings.sampleRate, 4);
        putInt(h, 28, byteRate, 4);
        putInt(h, 32, Settings.channels * 2, 2);
        putInt(h, 34, 16, 2);
        put(h, 36, "data");
        putInt(h, 40, dataSize, 4);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes the n low bytes of v least significant first, as WAV requires; for dataSize 1000 the
     * RIFF size 1036 is written as 0x0C, 0x04, 0x00, 0x00.
     */
    private static void putInt(byte[] b, int at, int v, int n) {
        for (int i = 0; i < n; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
