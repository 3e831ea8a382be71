package com.elnenor.socialitylib.chat.voice.listener;

/**
 * Receives call-control changes: state, speakerphone, index, mute, volume and call time.
 */
public interface VoiceControlListener {
    void  onStateChanged(int state);
    void  onSpeakerphoneChanged(boolean enabled);
    void  onIndexChanged(int index);
    void  onMuteChanged(boolean mute);
    void  onVolumeChanged(int volume);
    void  onTimeChanged(int duration);
}
