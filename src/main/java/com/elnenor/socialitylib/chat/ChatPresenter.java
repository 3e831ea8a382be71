/*
 * Abstract presenter typed to IMChatView; it only forwards the context to BasePresenter.
 */
package com.elnenor.socialitylib.chat;

import android.content.Context;

import com.elnenor.socialitylib.base.BasePresenter;

public abstract class ChatPresenter extends BasePresenter<IMChatView> {
    public ChatPresenter(Context context) {
        super(context);
    }
}
