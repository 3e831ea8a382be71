/*
 * Sets up the message popup when it appears. It shows the own-message menu or the other-party menu
 * according to isOwn, and attaches the copy, retry and resend listeners, each holding this
 * initializer to reach the activity and messageIndex.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.IdRes2;
import com.elnenor.socialitylib.ui.widget.PopupHelper;

final class MenuViewInitializer implements PopupHelper.PopupListener {
    final boolean isOwn;
    final int messageIndex;
    final IMChatActivity activity;

    MenuViewInitializer(IMChatActivity activity, boolean isOwn, int messageIndex) {
        this.activity = activity;
        this.isOwn = isOwn;
        this.messageIndex = messageIndex;
    }

    @Override
    public void onShow(View view) {
        LinearLayout selfMenu = view.findViewById(IdRes2.selfMenu);
        TextView copyText = view.findViewById(IdRes2.copyText);
        TextView recallText = view.findViewById(IdRes2.recallText);
        TextView opponentMenu = view.findViewById(IdRes2.opponentMenu);

        if (this.isOwn) {
            selfMenu.setVisibility(View.VISIBLE);
            opponentMenu.setVisibility(View.GONE);
        } else {
            selfMenu.setVisibility(View.GONE);
            opponentMenu.setVisibility(View.VISIBLE);
        }

        // Listeners go on all three views whatever isOwn is; RetryClickListener and
        // ResendClickListener both call retryOrRemoveMessage with the same index.
        copyText.setOnClickListener(new CopyClickListener(this));
        recallText.setOnClickListener(new RetryClickListener(this));
        opponentMenu.setOnClickListener(new ResendClickListener(this));
    }

    @Override
    public void onDismiss() {
    }
}
