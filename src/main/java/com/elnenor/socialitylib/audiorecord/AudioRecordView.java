/*
 * Callbacks the presenter makes for uploading a take, loading ambient sounds and saving the voice
 * introduction, each with a success and a failure form.
 */
package com.elnenor.socialitylib.audiorecord;

import com.elnenor.socialitylib.base.MvpView;

import java.util.ArrayList;

/**
 * The voice-introduction page as its presenter sees it.
 */
public interface AudioRecordView extends MvpView {
    void onUploadSuccess(String voiceUrl);

    void onUploadFailed();

    void onAmbientSoundsLoaded(ArrayList<AmbientSoundList> data);

    void onAmbientSoundsFailed(int code, String msg);

    void onVoiceSubmitted(String voiceUrl, int voiceId);

    void onSubmitFailed(int code, String msg);
}
