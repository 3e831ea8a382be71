/*
 * Background half of a click with no known link. It looks up presigned URLs for both object keys
 * of the MessageClickListener and posts ResolvedClickTask to the adapter handler only when both
 * are non-empty.
 */
package com.elnenor.socialitylib.chat;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnenor.socialitylib.aliyun.AliyunUploader;

final class ResolveUrlsTask implements Runnable {
    final MessageClickListener listener;
    final View view;

    ResolveUrlsTask(MessageClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        String cardType = "";
        String cover;
        // An exception from either lookup is logged and the click is dropped.
        try {
            cardType = AliyunUploader.getPresignedUrl(
                    this.listener.adapter.context,
                    this.listener.objectKeyA
            );
            cover = AliyunUploader.getPresignedUrl(
                    this.listener.adapter.context,
                    this.listener.objectKeyB
            );
        } catch (Exception exception) {
            Log.e("ResolveUrlsTask", "Failed to resolve URLs for message click", exception);
            return;
        }
        // An empty or null result from either lookup also drops the click, with nothing logged.
        if (TextUtils.isEmpty(cardType) || TextUtils.isEmpty(cover)) {
            return;
        }

        // ResolvedClickTask takes (task, downloadUrl, type), so the objectKeyA URL in cardType
        // becomes downloadUrl and the objectKeyB URL in cover becomes type.
        this.listener.adapter.handler.post(new ResolvedClickTask(this, cardType, cover));
    }
}
