/*
 * Keeps one shared MediaPlayer behind static methods, so only one audio file path plays at a time.
 * The first play() creates the player and later calls reset it, so starting a clip replaces
 * whatever was playing. The pausedByUs flag records a pause made through pause(), and resume() and
 * stop() check it. After release() frees the player, the next play() builds a new one.
 */
package com.elnenor.socialitylib.chat.audio2;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class AudioPlayer
{
	private static MediaPlayer player;
	/**
	 * Set only by pause(), so resume() restarts a clip paused here and never one that finished or
	 * never started.
	 */
	private static boolean pausedByUs;
	
	public static void pause()
	{
		if (player != null && player.isPlaying())
		{
			player.pause();
			pausedByUs = true;
		}
	}
	
	public static void play(final String path, final MediaPlayer.OnCompletionListener listener)
	{
		pausedByUs = false;
		if (player == null)
		{
			player = new MediaPlayer();
			player.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra)
				{
					// Resets the shared player after an error; returning false makes MediaPlayer
					// also call the completion listener.
					player.reset();
					return false;
				}
			});
		}
		else
		{
			player.reset();
		}
		
		try
		{
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnCompletionListener(listener);
			player.setDataSource(path);
			// prepare() is synchronous, so start() runs only on a loaded source; any failure is
			// printed and the player stays unstarted.
			player.prepare();
			player.start();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void release()
	{
		if (player != null)
		{
			player.release();
			player = null;
			pausedByUs = false;
		}
	}
	
	public static void resume()
	{
		if (player != null && pausedByUs)
		{
			player.start();
			pausedByUs = false;
		}
	}
	
	public static void stop()
	{
		// stop() is allowed from the started or paused state, which these two checks cover.
		if (player != null && (player.isPlaying() || pausedByUs))
		{
			player.stop();
		}
		pausedByUs = false;
	}
}
