/*
 * Requests and releases short-term audio focus for music playback and reports focus changes to one
 * AudioFocusListener. The first requestFocus call looks up the AudioManager and builds a single
 * focus-change callback. Later requests and abandonFocus reuse that same callback. The callback
 * turns full or transient loss into onFocusLoss and any kind of gain into onFocusGain.
 */
package com.elnenor.socialitylib.floatview;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager {
    private AudioFocusListener listener;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    private AudioManager audioManager;

    public AudioFocusManager()
    {

    }

    public boolean requestFocus(Context context){

        // The AudioManager is cached on the first call, so the Context passed to later calls is
        // not used for this lookup.
        if (audioManager == null){
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // The callback is built once and kept, because abandonAudioFocus must receive the same
        // object that was registered here.
        if (focusListener == null) {
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // AUDIOFOCUS_NONE and any value not listed below, such as ducking loss,
                        // reach no listener call.
                        case AudioManager.AUDIOFOCUS_NONE:
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS://失去音频焦点
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://暂时失去音频焦点
                            // The listener may still be null when a change arrives, because
                            // setFocusListener can be called at any time.
                            if (listener != null)
                            {
                                listener.onFocusLoss();
                            }
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:// 得到音频焦点
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT://短暂得到音频焦点
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK://短暂得到音频焦点，允许其他声音降低音量
                            if (listener != null)
                            {
                                listener.onFocusGain();
                            }
                            break;
                    }
                }
            };
        }

        // Asks for transient focus on the music stream.
        int result = audioManager.requestAudioFocus(focusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Returns true only when the request is granted, and false for any other result.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED== result;
    }

    public void abandonFocus(){
        // Does nothing if requestFocus has never run.
        if (audioManager != null && focusListener != null){
            audioManager.abandonAudioFocus(focusListener);
        }

    }

    public void setFocusListener(AudioFocusListener listener)
    {
        this.listener = listener;
    }

    /**
     * 音频焦点监听接口
     */
    public interface AudioFocusListener {
        /**
         * 失去焦点
         */
        void onFocusLoss();

        /**
         * 获得焦点
         */
        void onFocusGain();
    }
}
