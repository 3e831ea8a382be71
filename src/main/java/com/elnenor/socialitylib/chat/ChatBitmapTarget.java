/*
 * Glide target for one chat image row that holds the row's views and message. On success it hands
 * the bitmap to BitmapFilterTask on BackgroundTaskRunner, which later posts ShowBitmapTask. On
 * failure it shows the error state and writes the message back through the activity's presenter.
 * Each step compares url with the image view's tag, so a result that arrives after the row was
 * rebound to another image is dropped.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.imsdk.mqtt.entity.ChatMessage;

class ChatBitmapTarget extends CustomTarget<Bitmap> {
    final ChatAdapter adapter;
    final boolean useGlass;
    final String url;
    final ImageView imageView;
    final LinearLayout glassLayout;
    final LinearLayout placeholderLayout;
    final ImageView errorImage;
    final ImageView loadingImage;
    final TextView statusText;
    final ChatMessage message;

    ChatBitmapTarget(ChatAdapter adapter, boolean useGlass, String url, ImageView imageView,
                     LinearLayout glassLayout, LinearLayout placeholderLayout, ImageView errorImage,
                     ImageView loadingImage, TextView statusText, ChatMessage message) {
        this.adapter = adapter;
        this.useGlass = useGlass;
        this.url = url;
        this.imageView = imageView;
        this.glassLayout = glassLayout;
        this.placeholderLayout = placeholderLayout;
        this.errorImage = errorImage;
        this.loadingImage = loadingImage;
        this.statusText = statusText;
        this.message = message;
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        // The view's tag holds the URL it was last bound to, so a mismatch means the row now
        // belongs to another message and its views are left alone.
        if (!url.equals(imageView.getTag())) return;

        errorImage.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        statusText.setText("加载失败");
        // The stored display path is cleared before the presenter saves the message;
        // adapter.context must be an IMChatActivity or the cast throws.
        message.displayPath = "";

        ((IMChatActivity) adapter.context).chatPresenter.updateMessage(message);
        super.onLoadFailed(errorDrawable);
    }

    @Override
    public void onResourceReady(final Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
        // Filtering runs off the calling thread, and the views change only in the task
        // BitmapFilterTask posts.
        BackgroundTaskRunner.getInstance().execute(new BitmapFilterTask(this, bitmap));
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {}
}
