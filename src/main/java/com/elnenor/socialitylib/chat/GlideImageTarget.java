/*
 * Glide target that ImageLoadTask uses to decode the downloaded file. A ready bitmap goes to
 * GlassFilterTask on BackgroundTaskRunner, and a failure shows the error icon and status text on
 * the download task's views.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnenor.socialitylib.chat.custom.BackgroundTaskRunner;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class GlideImageTarget extends CustomTarget<Bitmap> {
  final ImageLoadTask loadTask;
  final String path;

  GlideImageTarget(ImageLoadTask loadTask, String path) {
    this.loadTask = loadTask;
    this.path = path;
  }

  @Override
  public void onLoadFailed(final Drawable errorDrawable) {
    // ImageLoadTask retagged the view with path just before loading, so a different tag means the
    // row was rebound and the failure is not shown.
    if (!path.equals(loadTask.callback.task.imageView.getTag()))
      return;
    loadTask.callback.task.errorImage.setVisibility(View.VISIBLE);
    loadTask.callback.task.loadingImage.setVisibility(View.GONE);
    loadTask.callback.task.statusText.setText("加载失败");
    super.onLoadFailed(errorDrawable);
  }

  @Override
  public void onResourceReady(final Bitmap resource, @Nullable final Transition<? super Bitmap> transition) {
    BackgroundTaskRunner.getInstance().execute(new GlassFilterTask(this, resource));
  }

  @Override
  public void onLoadCleared(@Nullable Drawable placeholder) {
  }
}
