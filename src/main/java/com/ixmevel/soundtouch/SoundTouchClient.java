/*
 * Drives recording and sound conversion on background threads that share one static queue of
 * sample blocks. start launches a RecordingThread on that queue. stop copies the queue into
 * YuanchuangFragment.recordQueueBackUp, stops recording and starts a SoundTouchThread. convert
 * refills the queue from that backup and starts another SoundTouchThread, so the same take can be
 * converted again.
 */
package com.ixmevel.soundtouch;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.ixmevel.ui.fragment.YuanchuangFragment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SoundTouchClient implements MediaPlayer.OnCompletionListener {
    private Handler mainHandler;
    private MediaPlayer mediaPlayer;
    /**
     * Because the queue is static, every client instance and all of their threads share it.
     */
    static BlockingQueue<short[]> recordQueue = new LinkedBlockingQueue<short[]>();

    private RecordingThread recordingThread;

    private SoundTouchThread soundTouchThread;

    private String path = "";



    public SoundTouchClient(Handler mainHandler){
        this.mainHandler = mainHandler;
    }


    public void start() {
        recordingThread = new RecordingThread(handler, recordQueue);
        recordingThread.start();
    }


    public void convert() {
        path = YuanchuangFragment.path;
        recordQueue.clear();
        recordQueue.addAll(YuanchuangFragment.recordQueueBackUp);
        soundTouchThread = new SoundTouchThread(handler, recordQueue,path);
        soundTouchThread.start();
    }


    /**
     * start must run first, because recordingThread is only assigned there.
     */
    public void stop() {
        path = YuanchuangFragment.path;
        YuanchuangFragment.recordQueueBackUp.clear();
        YuanchuangFragment.recordQueueBackUp.addAll(recordQueue);
        recordingThread.stopRecording();
        soundTouchThread =  new SoundTouchThread(handler, recordQueue,path);
        soundTouchThread.start();
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Sends the main handler an empty message with what 0, then frees the player that was
        // passed in.
        mainHandler.sendEmptyMessage(0);
        mp.release();
    }

    // Messages from the recording and conversion threads are ignored.
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        }


    };
}
