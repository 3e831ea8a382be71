/*
 * Keeps one process-wide helper that requests and abandons transient audio focus and reports focus
 * loss to a single registered listener. On Android O and later it uses an AudioFocusRequest
 * builder set up once in the constructor. On older versions it creates a legacy change listener on
 * the first request and drops it on abandon. Both paths call onFocusLost only for permanent or
 * transient loss, ignoring every other focus change.
 */
package com.elnenor.vlog.previewedit.utils;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

public class AudioFocusHelper
{
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private AudioFocusRequest.Builder focusRequestBuilder;

	public interface FocusLostListener
	{
		void onFocusLost();
	}

	private FocusLostListener focusListener;
	private AudioManager audioManager;

	private static AudioFocusHelper instance;

	/**
	 * The instance is built from the first context passed. Later contexts are used only to fill in
	 * the AudioManager if it is still null.
	 */
	public static AudioFocusHelper getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new AudioFocusHelper(context);
		}
		instance.ensureAudioManager(context);
		return instance;
	}

	private AudioFocusHelper(Context context)
	{
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		initFocusRequest();
	}

	private void ensureAudioManager(Context context)
	{
		if(audioManager == null)
		{
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	private void initFocusRequest()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			focusRequestBuilder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			focusRequestBuilder.setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener()
			{
				@Override
				public void onAudioFocusChange(int focusChange)
				{
					if(focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
					{
						if(focusListener != null)
						{
							focusListener.onFocusLost();
						}
					}
				}
			});
		}
	}

	public void abandonFocus()
	{
		if(audioManager != null)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// A new request is built from the shared builder, carrying the same change
				// listener set in initFocusRequest.
				audioManager.abandonAudioFocusRequest(focusRequestBuilder.build());
			}
			else
			{
				audioManager.abandonAudioFocus(audioFocusListener);
				audioFocusListener = null;
			}
		}
		// The loss listener is cleared even when no AudioManager exists, so callers must set it
		// again after each abandon.
		setFocusListener(null);
	}

	public void requestFocus()
	{
		if(audioManager != null)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// Gain is set back to transient before each build, so every request asks for the
				// same kind of focus.
				focusRequestBuilder.setFocusGain(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				audioManager.requestAudioFocus(focusRequestBuilder.build());
			}
			else
			{
				if(audioFocusListener == null)
				{
					audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
					{
						@Override
						public void onAudioFocusChange(int focusChange)
						{
							if(focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
							{
								if(focusListener != null)
								{
									focusListener.onFocusLost();
								}
							}
						}
					};
				}
				// Focus is requested for the music stream, passing the same listener object on
				// every request until abandonFocus clears it.
				audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			}
		}
	}

	public void setFocusListener(FocusLostListener listener)
	{
		focusListener = listener;
	}
}
