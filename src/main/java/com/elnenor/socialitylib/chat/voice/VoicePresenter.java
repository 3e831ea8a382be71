/*
 * A typed base that binds BasePresenter to VoiceCallView for the voice-call presenters.
 */
package com.elnenor.socialitylib.chat.voice;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class VoicePresenter extends BasePresenter<VoiceCallView> {
    public VoicePresenter(Context context) {
        super(context);
    }
}
