/*
 * Wraps a MediaPlayer that plays audio from a URL and keeps an optional SeekBar in step with it.
 * playUrl resets the player, sets the source and prepares it, and onPrepared starts playback. A
 * Timer task runs every 500 ms on a background thread. It posts to the internal handler so the
 * SeekBar is updated on the thread that built this object, and it sends what=1 progress messages
 * to the caller's handler. onCompletion sends what=2 with the position equal to the duration.
 * stop() must be the last call, because it releases the player and cancels the timer for good.
 */
package com.ixmevel.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixmevel.model.PlayProgressBean;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class Player implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	public MediaPlayer mediaPlayer; // 媒体播放器
	private SeekBar seekBar; // 拖动条
	private ImageView img;
	private Timer mTimer = new Timer(); // 计时器
	private Handler myHandler = null;
	public static int currentProgress;

	// 初始化播放器
	public Player() {
		try {
			// mediaPlayer is always null at construction time. This constructor registers only the
			// prepared listener, so it gets no completion or buffering callbacks and, with no
			// SeekBar, no progress updates.
			if(mediaPlayer==null){
				mediaPlayer = new MediaPlayer();
				System.out.println("lkkkkkkkkkkkk");
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnPreparedListener(this);
			}else if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
				
				mediaPlayer.pause();
				mediaPlayer.stop();
				System.out.println("stopppppppppppppppp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Player(SeekBar seekBar) {
		// 更改拖动条状态
		this.seekBar = seekBar;
		// 初始化播放器
		try {
			mediaPlayer = new MediaPlayer();
			// 设置播放结束时监听
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置播放时打开了缓冲提示功能
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Player(SeekBar seekBar,Handler handler) {
		// 更改拖动条状态
		this.seekBar = seekBar;
		// Only this constructor sets myHandler, so only players built with it send what=1 and
		// what=2 messages to a caller.
		this.myHandler = handler;
		// 初始化播放器
		try {
			mediaPlayer = new MediaPlayer();
			// 设置播放结束时监听
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置播放时打开了缓冲提示功能
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Player(SeekBar order_seekBar, final ImageView img_circle) {
		this.seekBar = order_seekBar;
		this.img=img_circle;
		// 初始化播放器
		try {
			// This variant registers no completion listener, so reaching the end of the track does
			// not fill the bar or send a message.
			mediaPlayer = new MediaPlayer();
			// 设置播放时音频流类型
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 设置播放时打开了缓冲提示功能
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 播放音乐
	public void play() {
		mediaPlayer.start();
	}

	// 开始播放音频
	public void playUrl(String audioUrl) {
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(audioUrl);
			mediaPlayer.prepare();// prepare之后自动播放

			// A TimerTask can be scheduled only once. A second playUrl on the same Player throws
			// IllegalStateException here, which the catch below takes, so setMax is skipped while
			// the first schedule keeps running.
			mTimer.schedule(timerTask, 0, 500);
			
			if(seekBar!=null){
				// The duration is in milliseconds, so the bar's range is milliseconds. A 3-minute
				// track gives a max of 180000.
				seekBar.setMax(mediaPlayer.getDuration());
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		if (mediaPlayer != null) {
			// The task and timer are cancelled before release so that no later tick queries a
			// released player. After this, mediaPlayer is null, and play, pause or playUrl would
			// fail.
			timerTask.cancel();
			mTimer.cancel();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			Log.e("md===stop");
		}
	}
	
	// 准备完成后开始播放
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		android.util.Log.e("mediaPlayer", "onPrepared");
	}

	// 实现MediaPlayer.OnBufferingUpdateListener
	// 重写onBufferingUpdate方法
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// 设置当前进度条的第二进度
		seekBar.setSecondaryProgress(bufferingProgress);
		// This listener is registered only by the constructors that take a SeekBar.
		// currentProgress is static and shared by every Player instance, and it holds a position
		// in milliseconds.
		currentProgress = mediaPlayer.getCurrentPosition();
		android.util.Log.e(currentProgress + "% play", bufferingProgress + " buffer");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		android.util.Log.e("mediaPlayer", "onCompletion");
		System.out.println("我被调用了");
		if(seekBar!=null){
			// Sets the bar to its full length at the end. The what=2 message then reports the same
			// value twice, for example 180000 of 180000.
			seekBar.setProgress(mp.getDuration());
			if(myHandler!=null){
				Message msg = new Message();
				msg.what = 2;
				PlayProgressBean ppBean = new PlayProgressBean();
				ppBean.setCurrentPosition(mediaPlayer.getDuration());
				ppBean.setDuration(mediaPlayer.getDuration());
				msg.obj = ppBean;
				myHandler.sendMessage(msg);
			}
			
		}		
	}

	/**
	 * Runs on the Timer's own thread, where views must not be touched, so the UI update is handed
	 * to the handler.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			if (mediaPlayer != null && seekBar != null) {
				// Skipping updates while the user holds the SeekBar keeps the thumb from jumping
				// back under the user's finger during a drag.
				if (mediaPlayer.isPlaying() && seekBar.isPressed() == false) {
					handler.sendEmptyMessage(0);
					if(myHandler!=null){
						Message msg = new Message();
						msg.what = 1;
						PlayProgressBean ppBean = new PlayProgressBean();
						ppBean.setCurrentPosition(mediaPlayer.getCurrentPosition());
						ppBean.setDuration(mediaPlayer.getDuration());
						msg.obj = ppBean;
						myHandler.sendMessage(msg);
					}
				}
			}
		}
	};

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the Player, so the
	 * Player must be created on a thread that has one, normally the main thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An update the timer queued before stop() finds the player already released.
			if (mediaPlayer == null) {
				return;
			}
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			// getDuration can return -1 when the length is unknown. This guard keeps the bar from
			// getting a negative max.
			if (duration > 0) {
				seekBar.setMax(duration);
				seekBar.setProgress(position);
			}
		}
	};
}
