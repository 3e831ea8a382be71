/*
 * Plays a local audio file with play/pause controls and animates a sound-wave view in step with
 * playback, showing elapsed and total seconds above it. setAudioPath reads the file's duration and
 * wave samples, sizes the wave to fit the view and can start playback at once; the play button
 * then drives togglePlayback, which acts only once showSuccessState has set the state to success.
 * The MediaPlayer is created lazily and prepared asynchronously; its prepared callback starts a
 * Handler loop that feeds one wave sample per interval to the wave view. Pause, stop, completion
 * and release all cancel that loop through the shared handler.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import app.stat.StatHelper;
import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.view.IconWord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 匹配页语音播放控件，包含波形展示
 */
public class MatchWavePlayView extends LinearLayout implements View.OnClickListener
{
	private MediaPlayer mediaPlayer;
	private boolean prepared = false;
	/**
	 * Built with no Looper argument, so it posts to the looper of the thread that constructs the
	 * view; every removeCallbacksAndMessages(null) below cancels all pending progress ticks at
	 * once.
	 */
	private Handler handler = new Handler();
	/**
	 * Index into waveData of the next sample to draw; it advances once per tick and returns to 0
	 * on reset.
	 */
	private int playIndex = 0;
	/**
	 * Playback position in milliseconds saved on pause, so a later start resumes from it.
	 */
	private int playPosition = 0; // 当前播放的位置
	/**
	 * Milliseconds between wave ticks, set in setAudioPath as 1000 / wavesPerSecond.
	 */
	private int intervalMs = 0; // 波形间隔
	private SoundWaveView waveView;  // 波形View
	private ImageView playButton; // 播放按钮
	private TextView timeText; // 播放时间
	private TextView durationText;
	private ImageView loadingIcon;
	private View divider;
	private ArrayList<Integer> waveData;
	private int wavesPerSecond;
	public interface PlayStateListener
	{
		void onPlaybackChanged(boolean playing);
		void onPlaybackCompleted();
	}
	PlayStateListener playStateListener;
	private int progressOffset = 0;
	private LinearLayout.LayoutParams layoutParams; // layout params
	private LinearLayout timeRow;
	private enum State {loading, fail, success}
	private State state = State.loading;
	private boolean landscape = false;
	private String audioPath; // 音频路径
	private boolean autoPlay = false;
	private boolean controlsHidden = false;
	private int idleIconRes = DrawableIds.match_voice_play;
	private int playingIconRes = DrawableIds.match_voice_pause;
	private int failIconRes = DrawableIds.match_voice_fail;
	private int waveMaxWidth = ViewUtils.scaleToScreenWidth(408);

	/**
	 * 更新进度
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// The loop ends by itself once all samples are drawn, even if audio is still playing.
			if (waveData == null || playIndex >= waveData.size())
				return;
			// Whole seconds by integer division, e.g. 2500 ms shows "2".
			timeText.setText(mediaPlayer.getCurrentPosition() / 1000 + "");// 取当前播放到的位置
			waveView.addSoundDb(waveData.get(playIndex)); // 把波形动起来
			playIndex++;
			// Reposts itself, so one post keeps it running until the callbacks are removed.
			handler.postDelayed(progressUpdater, intervalMs);
		}
	};

	public MatchWavePlayView(Context context)
	{
		this(context, null);
	}

	public MatchWavePlayView(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public MatchWavePlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
		initMoveBarListener();
	}

	/**
	 * 文件路径是否有效
	 *
	 * @param path 路径
	 * @return 是否有效
	 */
	private boolean isValidFile(String path)
	{
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 控制播放
	 */
	private void togglePlayback()
	{
		if (state == State.fail)
		{
			if (playStateListener != null)
			{
				playStateListener.onPlaybackChanged(false);
			}
		}
		else if (state == State.success)
		{
			if (mediaPlayer != null && mediaPlayer.isPlaying())
			{
				pausePlayback();
			}
			else
			{
				startPlayback();
			}
		}
	}

	/**
	 * 创建mediaPlayer
	 */
	private void preparePlayer()
	{
		// The player is created once and reused; later loads go through reset() and setDataSource
		// in startPlayback.
		if (mediaPlayer != null)
			return;
		mediaPlayer = new MediaPlayer();
		// 准备完毕的监听
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				waveView.resume();
				prepared = true;
				// Read before start(), so it records the position the freshly prepared player
				// reports.
				playPosition = mediaPlayer.getCurrentPosition();
				mp.start();
				// 跳到1毫秒处
				mp.seekTo(1);
				// Starts the tick loop with no delay, so the first sample is drawn at once.
				handler.post(progressUpdater);
			}
		});
		// 设置播放完的监听
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				if (playStateListener != null)
				{
					playStateListener.onPlaybackCompleted();
				}
				timeText.setText(mediaPlayer.getDuration() / 1000 + "");// 显示总时长
				resetPlayback();
			}
		});
	}

	/**
	 * 重置播放状态
	 */
	private void resetPlayback()
	{
		if (playStateListener != null)
		{
			playStateListener.onPlaybackChanged(false);
		}

		// A null token removes every pending callback and message, which stops the progress loop.
		handler.removeCallbacksAndMessages(null);
		playIndex = 0;
		playPosition = 0;
		timeText.setText("0");
		// Undoes the offset applied by the move-bar listener.
		timeRow.setTranslationX(0);
		playButton.setImageResource(idleIconRes);

		// Redraws the full background wave so the next run starts from a clean view.
		if (waveData != null && waveData.size() > 0)
		{
			waveView.setWaveBgDbs(waveData);
		}
		waveView.reset();
	}

	/**
	 * 初始化界面
	 *
	 * @param context context
	 */
	private void initViews(Context context)
	{
		setOrientation(VERTICAL);
		// Match mode 2 is treated as landscape; the flag only chooses which stat event
		// startPlayback reports.
		landscape = UserPrefs.getMatchMode(getContext()) == 2;

		// 时间信息
		timeRow = new LinearLayout(context);
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = ViewUtils.scaleToScreenWidth(8);
		layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(90);
		timeRow.setOrientation(HORIZONTAL);
		addView(timeRow, layoutParams);

		timeText = new TextView(context);
		// 当前播放的时间
		timeText.setTextColor(0xffffffff);
		timeText.setText("0");
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeRow.addView(timeText, layoutParams);
		// 播放的总时长
		durationText = new TextView(context);
		durationText.setTextColor(0xffffffff);
		durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		timeRow.addView(durationText, layoutParams);

		loadingIcon = new ImageView(context);
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.bottomMargin = ViewUtils.scaleToScreenWidth(20);
		layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(50);
		loadingIcon.setImageResource(DrawableIds.match_voice_loading);
		addView(loadingIcon, layoutParams);

		divider = new View(context);
		divider.setBackgroundColor(0x26FFFFFF);
		// A 2-pixel line between the time row and the controls row.
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		addView(divider, layoutParams);


		LinearLayout rowContentLayout = new LinearLayout(context);
		// Zero height with weight 1 lets the controls row take all vertical space left after the
		// rows above it.
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 1;
		addView(rowContentLayout, layoutParams);

		// 添加播放按钮
		playButton = new ImageView(context);
		playButton.setImageResource(idleIconRes);

		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(20);
		layoutParams.rightMargin = ViewUtils.scaleToScreenWidth(20);
		playButton.setOnClickListener(this);
		playButton.setOnTouchListener(ViewUtils.pressScaleTouchListener(0.9f));
		rowContentLayout.addView(playButton, layoutParams);
		// its word: a tap on it acts as on the button
		TextView playWord = IconWord.of(playButton, StringRes2.play);
		playWord.setTextColor(0xffffffff);
		layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		rowContentLayout.addView(playWord, layoutParams);

		// 添加波形View
		waveView = new SoundWaveView(context);
		// 滑块左右内间距
		waveView.setInnerPadding(0);
		waveView.setMoveBarRes(DrawableIds.match_voice_move_bar);
		// 设置Db动态范围
		waveView.setDbRange(ViewUtils.scaleToScreenWidth(4), ViewUtils.scaleToScreenWidth(160));
		waveView.setWaveColor(0xffffffff);
		waveView.setWavenBgkColor(0x60ffffff);
		waveView.setWaveWidth(ViewUtils.scaleToScreenWidth(4));
		waveView.setUIType(2);

		// The width is fixed here from waveMaxWidth, so later changes to that field do not resize
		// this view.
		layoutParams = new LayoutParams(waveMaxWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.leftMargin = ViewUtils.scaleToScreenWidth(20);
		layoutParams.rightMargin = ViewUtils.scaleToScreenWidth(20);
		rowContentLayout.addView(waveView, layoutParams);
	}

	/**
	 * 初始化波形滑动监听
	 */
	private void initMoveBarListener()
	{
		waveView.setOnMoveBarListener(new SoundWaveView.OnMoveBarListener()
		{
			@Override
			public void onOffsetChanged(float offset)
			{
				// Shifts the time row horizontally by the move bar's offset so the time text
				// follows the bar.
				timeRow.setTranslationX(offset);
			}
		});
	}

	/**
	 * 暂停播放音频
	 */
	private void pausePlayback()
	{
		if (TextUtils.isEmpty(audioPath))
		{
			return;
		}
		handler.removeCallbacksAndMessages(null);
		// The player's position is saved before pause(), so startPlayback can seek back to it.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			if (playStateListener != null)
			{
				playStateListener.onPlaybackChanged(false);
			}
			// 设置图标
			playButton.setImageResource(idleIconRes);
			playPosition = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}

	/**
	 * 设置icon资源
	 *
	 * @param idle not playing
	 * @param playing playing
	 * @param fail load fail
	 */
	public void setIconRes(@DrawableRes int idle, @DrawableRes int playing, @DrawableRes int fail)
	{
		// Zero or negative ids are ignored, so each icon keeps its earlier value.
		if (idle > 0)
		{
			this.idleIconRes = idle;
		}
		if (playing > 0)
		{
			this.playingIconRes = playing;
		}
		if (fail > 0)
		{
			this.failIconRes = fail;
		}
	}

	/**
	 * 设置波形颜色
	 *
	 * @param waveColor 波形颜色
	 * @param waveBgColor 波形背景颜色
	 */
	public void setWaveColors(int waveColor, int waveBgColor)
	{
		waveView.setWaveColor(waveColor);
		waveView.setWavenBgkColor(waveBgColor);
	}

	/**
	 * 停止播放音频
	 */
	public void stopPlayback()
	{
		resetPlayback();
		// Clearing prepared makes the next startPlayback reload the file through reset,
		// setDataSource and prepareAsync instead of calling start() on the stopped player.
		prepared = false;
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (playButton == v)
		{
			// While a voice call is active, a tap only shows a tip and never starts or pauses
			// playback.
			if (VoiceCallManager.getInstance(getContext()).isInCall())
			{
				ToastUtils.showToast(getContext(), getResources().getString(StringRes2.voice_in_call_tip), Toast.LENGTH_SHORT);
			}
			else
			{
				togglePlayback();
			}
		}
	}

	public void hideControls()
	{
		// Makes showSuccessState and showLoadingState leave the time row and loading icon
		// untouched.
		controlsHidden = true;
		timeRow.setVisibility(GONE);
		loadingIcon.setVisibility(GONE);
		divider.setVisibility(GONE);
	}

	/**
	 * 设置音频路径
	 *
	 * @param path 音频路径
	 */
	public void setAudioPath(String path)
	{
		// 判断音频文件是否有效
		if (!isValidFile(path))
		{
			// An empty path or missing file leaves the current audio and player state as they
			// were.
			return;
		}
		stopPlayback();
		audioPath = path;
		// 获取基础信息
		AVInfo info = new AVInfo();
		try
		{
			AVUtils.avInfo(path, info, false);
		}
		catch (Exception e)
		{
			// On failure the exception is only printed, and the code goes on with whatever info
			// holds.
			e.printStackTrace();
		}
		// 获取时长
		int duration = info.duration / 1000;
		// Whole seconds, e.g. a 12,800 ms file shows "s / 12s" next to the elapsed count.
		durationText.setText("s / " + duration + "s");

		// 设置最大波形数
		int maxCount = ((waveMaxWidth - 5) / waveView.getWaveWidth() + 1) / 2;
		waveView.setMaxWaveCount(maxCount);

		// 计算波形生成规则
		wavesPerSecond = Math.max(1, Math.round(maxCount * 1.f / duration));
		intervalMs = 1000 / wavesPerSecond;
		waveView.setDbSpace(intervalMs);
		// 获取波形
		byte[] waveBytes = AVUtils.avAudioWave(path, wavesPerSecond, info, null);
		if (waveBytes != null && waveBytes.length > 0)
		{
			// 设置音频动态波形
			int voiceRangeMin = ViewUtils.minAbs(waveBytes) / 2 + 1;
			int voiceRangeMax = ViewUtils.maxAbs(waveBytes);
			waveView.setDbRange(voiceRangeMin, voiceRangeMax);

			// 添加音频数据
			waveData = new ArrayList<>();
			for (int i = 0; i < waveBytes.length; i++)
			{
				// The byte widens to int before the sign flip, so -128 becomes 128 rather than
				// overflowing.
				int value = waveBytes[i];
				if (value < 0)
				{
					value = -value;
				}
				waveData.add(value);
			}

			// 设置背景波形数据
			waveView.resume();
			waveView.setWaveBgDbs(waveData);
		}
		// Auto-play needs the per-view flag and the user preference both set, and no active call.
		// togglePlayback does nothing unless the state is already success.
		if (autoPlay && UserPrefs.isVoiceAutoPlay(getContext()) && !VoiceCallManager.getInstance(getContext()).isInCall())
		{
			togglePlayback();
		}
	}

	public void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	public void setMaxWaveWidth(int maxWaveWidth)
	{
		this.waveMaxWidth = maxWaveWidth;
		// Only redraws; the new width takes effect in the bar count of the next setAudioPath call.
		invalidate();
	}

	public void setPlayStateListener(PlayStateListener l)
	{
		this.playStateListener = l;
	}

	/**
	 * 开始播放音频
	 */
	public void startPlayback()
	{
		if (TextUtils.isEmpty(audioPath))
		{
			return;
		}
		if (landscape)
		{
			StatHelper.onEventRes(getContext(), StringRes2.stat_play_voice_landscape);
		}
		else
		{
			StatHelper.onEventRes(getContext(), StringRes2.stat_play_voice);
		}
		if (playStateListener != null)
		{
			playStateListener.onPlaybackChanged(true);
		}
		// 设置图标
		playButton.setImageResource(playingIconRes);
		// Resumes the already prepared player from the saved position and delays the first tick by
		// three quarters of an interval, e.g. 150 ms for 200 ms ticks.
		if (prepared)
		{
			// 从当前idx开始
			waveView.resume();
			mediaPlayer.start();
			mediaPlayer.seekTo(playPosition + 1);
			handler.postDelayed(progressUpdater, intervalMs * 3 / 4);
		}
		else
		{
			try
			{
				preparePlayer();
				// reset() returns the reused player to its idle state so a new data source can be
				// set.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(audioPath);
				// Playback actually begins in the onPrepared callback set up in preparePlayer.
				mediaPlayer.prepareAsync();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Clears the playing icon and listener state set earlier in this method when the
				// source cannot be opened.
				resetPlayback();
			}
		}
	}

	/**
	 * 释放资源
	 */
	public void release()
	{
		// Cleared first, so no listener calls fire during or after the teardown below.
		playStateListener = null;
		handler.removeCallbacksAndMessages(null);
		if (mediaPlayer != null)
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulling the field lets preparePlayer build a new player on a later load.
			mediaPlayer = null;
		}
		waveView.release();
	}

	/**
	 * 显示加载失败状态
	 */
	public void showFailState()
	{
		state = State.fail;
		// Stops the spinner but leaves the loading icon visible; the button then shows the fail
		// icon, and taps only report a non-playing state.
		loadingIcon.clearAnimation();
		playButton.setImageResource(failIconRes);
	}

	/**
	 * 显示加载成功状态
	 */
	public void showSuccessState()
	{
		state = State.success;
		if (!controlsHidden)
		{
			timeRow.setVisibility(VISIBLE);
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(GONE);
		}
		playButton.setImageResource(idleIconRes);
	}

	/**
	 * 展示加载中状态
	 */
	public void showLoadingState()
	{
		state = State.loading;
		if (!controlsHidden)
		{
			timeRow.setVisibility(GONE);
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(VISIBLE);
			// The spinner restarts from scratch because any earlier animation was cleared just
			// above.
			RotateAnimation rotateAnimation = ViewUtils.createDefaultSpinAnimation();
			loadingIcon.startAnimation(rotateAnimation);
		}
	}
}
