/*
 * Binds a list of sent entries to rows showing title, trimmed add time, phone and status, and lets
 * each successfully sent row play its audio clip through the single MediaPlayer held by the inner
 * Play. saveData records the row being played in three shared fields (currentId, mPosition,
 * currentImageView). Each bean keeps its own resume offset, in milliseconds, in currentPosition. A
 * click on a row's button compares the row's id with currentId and checks the player's state, then
 * pauses, resumes, switches from another row or starts fresh. onCompletion sets the recorded row
 * back to offset 0.
 */
package com.ixmevel.ui.adapter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmevel.R;
import com.ixmevel.model.SendRegisterBean;
import com.ixmevel.util.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Timer;

public class SendRegisterAdapter extends BaseAdapter {
	private List<SendRegisterBean> list;
	private Context context;
	private LayoutInflater inflater;
	private boolean ifCanClick = true;

	/**
	 * Created once in the constructor and shared by every row, so at most one clip plays at a
	 * time.
	 */
	public Play play;
	private Timer mTimer = new Timer();
	/**
	 * Id of the row last recorded by saveData; a click compares it with its own row's id to tell
	 * the current row from others.
	 */
	private String currentId = "";
	/**
	 * List index of the recorded row, -1 until the first saveData; the switching branch and
	 * onCompletion read list.get(mPosition) to save or clear that row's offset.
	 */
	private int mPosition = -1;

	/**
	 * Button of the recorded row; its drawable shows the play image while that clip runs and the
	 * pause image once it stops.
	 */
	private ImageView currentImageView;

	public SendRegisterAdapter(List<SendRegisterBean> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		play = new Play();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Recycles rows through the holder kept in the view tag; initData runs on every call
		// because a recycled view may now show a different bean.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_send_register, null);
			vh = initViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		initData(vh, position);
		return convertView;
	}

	private ViewHolder initViewHolder(View convertView) {
		ViewHolder vh = new ViewHolder();
		vh.play_state = (ImageView) convertView.findViewById(R.id.play_state);
		vh.title = (TextView) convertView.findViewById(R.id.title);
		vh.time = (TextView) convertView.findViewById(R.id.time);
		vh.send_state = (TextView) convertView.findViewById(R.id.send_state);
		vh.send_phone = (TextView) convertView.findViewById(R.id.send_phone);
		vh.spite = (ImageView) convertView.findViewById(R.id.spite);
		return vh;
	}

	private void initData(final ViewHolder viewHolder, final int position) {
		final SendRegisterBean bean = list.get(position);
		viewHolder.title.setText(bean.getTitle());
		String time = bean.getAddtime();
		// Drops the last two characters of addtime before display, so a value of length 10 shows
		// its first 8.
		time = time.substring(0, time.length() - 2);
		viewHolder.time.setText(time);
		viewHolder.play_state.setTag(bean.getId());
		String flg = bean.getFlagstr();
		viewHolder.send_phone.setText(bean.getPhone());
		viewHolder.send_state.setText(flg);
		if (position == list.size() - 1) {
			viewHolder.spite.setVisibility(View.GONE);
		} else {
			viewHolder.spite.setVisibility(View.VISIBLE);
		}

		// Only rows whose status text equals the fixed success string become clickable; the flag
		// is written onto the bean here and read by the click listener. A saved offset above 0
		// shows the play image, otherwise the pause image.
		if ("发送成功".equals(flg)) {
			if (bean.getCurrentPosition() > 0) {
				viewHolder.play_state
						.setBackgroundResource(R.drawable.send_register_play);
			} else {
				viewHolder.play_state
						.setBackgroundResource(R.drawable.send_register_pause);
			}
			bean.setIfCanClick(true);
			viewHolder.send_state.setTextColor(context.getResources()
					.getColor(R.color.send_pause_text));
		} else {
			bean.setIfCanClick(false);
			viewHolder.play_state
					.setBackgroundResource(R.drawable.play_failed);
			viewHolder.send_state.setTextColor(context.getResources()
					.getColor(R.color.send_failed_text));
		}
		list.set(position, bean);
		viewHolder.play_state.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先判断能不能点击，只有发送成功才能点击
				if (bean.isIfCanClick()) {
					// Another row is playing: its offset is stored on list.get(mPosition) before
					// the switch, so clicking that row later resumes where it stopped.
					if (play.mediaPlayer.isPlaying()
							&& !bean.getId().equals(currentId)) { // 当前播放的不是我
						list.get(mPosition).setCurrentPosition(
								play.mediaPlayer.getCurrentPosition());
						if (currentImageView != null) {
							currentImageView
									.setBackgroundResource(R.drawable.send_register_pause);
						}
						// Order matters: the drawable change before this call hits the old row's
						// button, then saveData makes this row current and the change after it
						// hits this row's button.
						saveData(position, viewHolder);
						if (currentImageView != null) {
							currentImageView
									.setBackgroundResource(R.drawable.send_register_play);
						}
						// A row paused earlier, e.g. at 12000 ms, resumes there through the seek
						// in onPrepared; otherwise it starts from 0.
						if (bean.getCurrentPosition() > 0) {
							play.playUrl(bean.getAudiourl(),
									bean.getCurrentPosition());
						} else {
							play.playUrl(bean.getAudiourl());
						}
					} else if (play.mediaPlayer.isPlaying()
							&& bean.getId().equals(currentId)) { // 正在播放的就是我自己
																	// 暂停的时候需要保存当前位置
						bean.setCurrentPosition(play.mediaPlayer
								.getCurrentPosition());
						list.set(position, bean);
						if (currentImageView != null) {
							currentImageView
									.setBackgroundResource(R.drawable.send_register_pause);
						}
						// The player stays on this clip, so the next click on this row takes the
						// branch below and continues from the paused point without reloading.
						play.pause();
					} else if (bean.getId().equals(currentId)) { // 暂停的是自己 只需要播放就行了
						// Recorded again so currentImageView points at this holder even if the row
						// was rebound after pausing.
						saveData(position, viewHolder);
						if (currentImageView != null) {
							currentImageView
									.setBackgroundResource(R.drawable.send_register_play);
						}
						// A clip still loading starts by itself once prepared.
						if (play.prepared) {
							play.mediaPlayer.start();
						}
					} else if (bean.getCurrentPosition() > 0) { // 暂停切换的时候 如果切换的是我
																// 而且没继续播放完 就播放这个页面的
						saveData(position, viewHolder);
						if (currentImageView != null) {
							currentImageView
									.setBackgroundResource(R.drawable.send_register_play);
						}
						play.playUrl(bean.getAudiourl(),
								bean.getCurrentPosition());
					} else {
						saveData(position, viewHolder);
						// 第一次点击的
						if (currentImageView != null) {
							currentImageView
									.setBackgroundResource(R.drawable.send_register_play);
						}
						play.playUrl(bean.getAudiourl());
					}
				}
			}
		});
	}

	/**
	 * Wraps the single MediaPlayer. playUrl never calls start() itself; playback then relies on
	 * onPrepared, which first seeks to position.
	 */
	public class Play implements MediaPlayer.OnBufferingUpdateListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		public MediaPlayer mediaPlayer;
		public SendRegisterBean bean;
		/**
		 * Offset in milliseconds that onPrepared seeks to; set by both playUrl overloads.
		 */
		public int position;
		/**
		 * False from a playUrl call until onPrepared; a click on the current row checks it before
		 * calling start().
		 */
		public boolean prepared;

		public Play() {
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setOnCompletionListener(this);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(this);
				} else {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						mediaPlayer.stop();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

		public void play() {
			mediaPlayer.start();
		}

		public void playUrl(String audioUrl) {
			try {
				// Without a connection the request is skipped: the player keeps its previous clip
				// and prepared is unchanged.
				if (Utils.checkConnection(context)) {
					// reset() returns the player to the idle state, the only state in which
					// setDataSource is allowed, whatever it held before.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(audioUrl);
					// prepareAsync() returns at once, so a slow source does not hold the UI thread;
					// onPrepared starts it from the beginning.
					position = 0;
					prepared = false;
					mediaPlayer.prepareAsync();// 缓冲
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

		/**
		 * position is in milliseconds, as saved from getCurrentPosition(). onPrepared seeks there,
		 * because MediaPlayer only accepts seekTo once prepared.
		 */
		public void playUrl(String audioUrl, int position) {
			try {
				if (Utils.checkConnection(context)) {
					mediaPlayer.reset();
					mediaPlayer.setDataSource(audioUrl);
					this.position = position;
					prepared = false;
					mediaPlayer.prepareAsync();// 缓冲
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
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// After the one-argument playUrl, position is 0, so the seek goes to the start.
			prepared = true;
			mp.seekTo(position);
			mp.start();
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Playback ended: the recorded row shows the pause image again and its offset returns
			// to 0, so its next click starts from the beginning.
			if (currentImageView != null) {
				currentImageView
						.setBackgroundResource(R.drawable.send_register_pause);
			}
			list.get(mPosition).setCurrentPosition(0);
		}

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {

		}

	}

	/***
	 * 保存当前播放东西的信息
	 * 
	 * @param position
	 * @param viewHolder
	 */
	public void saveData(int position, ViewHolder viewHolder) {
		mPosition = position;
		currentId = list.get(position).getId();
		currentImageView = viewHolder.play_state;
	}

	private class ViewHolder {
		private ImageView play_state;
		private TextView title;
		private TextView time;
		private TextView send_state;
		private TextView send_phone;
		private ImageView spite;
	}
}
