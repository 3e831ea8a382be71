/*
 * Wraps one ExoPlayer, which prepare() creates on first use and feeds with a playlist built from
 * the paths given to setDataSource. URLs and other strings with a scheme are passed as URIs, while
 * local paths are kept only if the file exists. Player events are forwarded to the listener, and
 * each forward checks for null first. The expected order is setDataSource, then prepare, then
 * start; before prepare builds the player, the control methods do nothing. release frees the
 * player and drops the listener, and a later prepare builds a new player.
 */
package com.elnenor.home.customview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.File;
import java.util.ArrayList;

/**
 * The ExoPlayer of BeautyVideoView: plays its paths one after another on a TextureView and tells
 * the listener about the first frame, the video size, ready, end and errors.
 */
public class VideoPlayer
{
	public interface VideoPlayerListener
	{
		void onRenderedFirstFrame();

		void onVideoSizeChanged(int width, int height, int unappliedRotation, float pixelWidthHeightRatio);

		void onPlayerError(ExoPlaybackException error);

		/** none of the paths can be played (missing file) */
		void onPreParedError();

		void onReady();

		void onFinish();
	}

	private final Context context;
	private ExoPlayer player;
	private TextureView textureView;
	private VideoPlayerListener listener;
	private String[] paths;

	public VideoPlayer(Context context)
	{
		// Keeping the application context means the player does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public void setVideoPlayerListener(VideoPlayerListener listener)
	{
		this.listener = listener;
	}

	public void setTextureView(TextureView textureView)
	{
		this.textureView = textureView;
		// Applies at once if the player exists; otherwise prepare attaches the view when it builds
		// the player.
		if(player != null) player.setVideoTextureView(textureView);
	}

	public void setDataSource(String... paths)
	{
		// Only stored here; the paths are checked in prepare.
		this.paths = paths;
	}

	public void prepare()
	{
		ArrayList<MediaItem> items = new ArrayList<>();
		if(paths != null)
		{
			for(String path : paths)
			{
				// Null and empty paths are skipped.
				if(TextUtils.isEmpty(path)) continue;
				// Any string that starts with http or contains :// is passed as a URI without
				// checking that it can be reached.
				if(path.startsWith("http") || path.contains("://"))
				{
					items.add(MediaItem.fromUri(path));
				}
				else if(new File(path).exists())
				{
					items.add(MediaItem.fromUri(Uri.fromFile(new File(path))));
				}
			}
		}
		if(items.isEmpty())
		{
			// In this case no player is built or changed, so a player prepared earlier keeps its
			// previous items.
			if(listener != null) listener.onPreParedError();
			return;
		}
		if(player == null)
		{
			player = new ExoPlayer.Builder(context).build();
			player.addListener(new Player.Listener()
			{
				@Override
				public void onRenderedFirstFrame()
				{
					if(listener != null) listener.onRenderedFirstFrame();
				}

				@Override
				public void onVideoSizeChanged(VideoSize size)
				{
					if(listener != null) listener.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
				}

				@Override
				public void onPlayerError(PlaybackException error)
				{
					// Only ExoPlaybackException errors reach the listener; other PlaybackException
					// kinds are not forwarded.
					if(listener != null && error instanceof ExoPlaybackException) listener.onPlayerError((ExoPlaybackException)error);
				}

				@Override
				public void onPlaybackStateChanged(int state)
				{
					if(listener == null) return;
					// Idle and buffering states are not forwarded.
					if(state == Player.STATE_READY) listener.onReady();
					else if(state == Player.STATE_ENDED) listener.onFinish();
				}
			});
			if(textureView != null) player.setVideoTextureView(textureView);
		}
		// Replaces any earlier playlist. play is not called here, so a new player waits for
		// start().
		player.setMediaItems(items);
		player.prepare();
	}

	public void start()
	{
		if(player != null) player.play();
	}

	public void resume()
	{
		// Same as start, so playback continues from where pause left it.
		start();
	}

	public void pause()
	{
		if(player != null) player.pause();
	}

	public void stop()
	{
		// After stop, the player has to go through prepare again before it can play.
		if(player != null) player.stop();
	}

	/** back to the first video's start, paused */
	public void reset()
	{
		if(player != null)
		{
			player.pause();
			// seekTo(0, 0) selects the first item of the playlist at 0 ms.
			player.seekTo(0, 0);
		}
	}

	public boolean isPlaying()
	{
		return player != null && player.isPlaying();
	}

	public void seekTo(long msec)
	{
		if(player != null) player.seekTo(msec);
	}

	/** duration of the current video in ms, 0 while unknown */
	public long getDurations()
	{
		if(player == null) return 0;
		long d = player.getDuration();
		// ExoPlayer gives a negative value while the duration is unknown, and that is mapped to 0.
		return d < 0 ? 0 : d;
	}

	public void setVolume(float volume)
	{
		if(player != null) player.setVolume(volume);
	}

	public void release()
	{
		if(player != null)
		{
			player.release();
			// Clearing the field lets prepare build a fresh player; until then the control methods
			// do nothing.
			player = null;
		}
		// The listener is dropped too, so it must be set again before the next prepare if events
		// are wanted.
		listener = null;
	}
}
