/*
 * Click handler for a media message that forwards to the adapter's videoClickListener. It passes
 * text, or fallbackText when text is empty; when both are empty, it has ResolveUrlsTask look up
 * objectKeyA and objectKeyB in the background instead. Every value it passes on was captured when
 * the listener was built.
 */
package com.elnenor.socialitylib.chat;

import android.text.TextUtils;
import android.view.View;

import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;

final class MessageClickListener implements View.OnClickListener {
    final int type;
    final String text;
    final String fallbackText;
    final ChatAdapter adapter;
    final long timestamp;
    final boolean flagA;
    final boolean flagB;
    final int position;
    final int index;
    /**
     * Read only by ResolveUrlsTask, and only when both text and fallbackText are empty.
     */
    final String objectKeyA;
    final String objectKeyB;
    final String messageId;

    MessageClickListener(
            ChatAdapter adapter,
            String text,
            String fallbackText,
            String objectKeyA,
            String objectKeyB,
            int type,
            boolean flagA,
            boolean flagB,
            long timestamp,
            int position,
            int index,
            String messageId
    ) {
        this.adapter = adapter;
        this.text = text;
        this.fallbackText = fallbackText;
        this.objectKeyA = objectKeyA;
        this.objectKeyB = objectKeyB;
        this.type = type;
        this.flagA = flagA;
        this.flagB = flagB;
        this.timestamp = timestamp;
        this.position = position;
        this.index = index;
        this.messageId = messageId;
    }

    @Override
    public void onClick(View view) {
        // videoClickListener is read at click time, so a click before it is set does nothing;
        // ResolvedClickTask reads it again later.
        if (this.adapter.videoClickListener != null) {
            if (TextUtils.isEmpty(this.text) && TextUtils.isEmpty(this.fallbackText)) {
                // No URL known yet: resolve both object keys in the background first
                BackgroundTaskRunner.getInstance().execute(new ResolveUrlsTask(this, view));
                return;
            }
            // Example: with text empty and fallbackText set, fallbackText goes in the fourth slot,
            // right after messageId.
            this.adapter.videoClickListener.onVideoClick(
                    view,
                    this.type,
                    this.messageId,
                    TextUtils.isEmpty(this.text) ? this.fallbackText : this.text,
                    this.flagA,
                    this.flagB,
                    this.timestamp,
                    this.position,
                    this.index
            );
        }
    }
}
