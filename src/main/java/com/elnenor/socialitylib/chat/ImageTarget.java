/*
 * Glide target for a chat image. A ready bitmap goes to BackgroundTaskRunner as a BlurBitmapTask,
 * which posts BitmapApplyTask to the adapter handler. A failure updates the fail and loading views
 * directly and clears the message's localUrl. The failure path and BitmapApplyTask both check that
 * the image view's tag still equals url before touching it.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.imsdk.mqtt.entity.ChatMessage;

final class ImageTarget extends CustomTarget<Bitmap> {
    final ChatAdapter adapter;
    final ChatMessage message;
    final boolean applyBlur;
    final String url;
    final ImageView imageView;
    final LinearLayout progressLayout;
    final ImageView failView;
    final ImageView successView;
    final ImageView loadingView;
    final TextView textView;

    /**
     * The parameter order puts successView before failView, unlike the field order.
     */
    ImageTarget(
            ChatAdapter adapter,
            boolean applyBlur,
            String url,
            ImageView imageView,
            LinearLayout progressLayout,
            ImageView successView,
            ImageView failView,
            ImageView loadingView,
            TextView textView,
            ChatMessage message
    ) {
        this.adapter = adapter;
        this.applyBlur = applyBlur;
        this.url = url;
        this.imageView = imageView;
        this.progressLayout = progressLayout;
        this.successView = successView;
        this.failView = failView;
        this.loadingView = loadingView;
        this.textView = textView;
        this.message = message;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (!this.url.equals(this.imageView.getTag())) {
            return;
        }

        this.failView.setVisibility(View.VISIBLE);
        this.loadingView.setVisibility(View.GONE);
        this.textView.setText("加载失败");
        // An empty localUrl is saved through the activity's presenter; the cast throws
        // ClassCastException unless adapter.context is an IMChatActivity.
        this.message.localUrl = "";
        ((IMChatActivity) this.adapter.context).chatPresenter.saveMessage(this.message);
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        BackgroundTaskRunner.getInstance().execute(new BlurBitmapTask(this, resource));
    }

    /**
     * Required by CustomTarget; this target holds no resource field to release.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
