/*
 * Posted by CollectImagesTask to the adapter's handler. It opens the picture viewer with the
 * collected path or URL array and the clicked image's index, passes null as the single path, and
 * is skipped once the adapter context is null.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;

class MediaListOpenTask implements Runnable {
  final CollectImagesTask task;
  final int clickedIndex;
  final String[] urls;

  MediaListOpenTask(CollectImagesTask task, int clickedIndex, String[] urls) {
    this.task = task;
    this.clickedIndex = clickedIndex;
    this.urls = urls;
  }

  @Override
  public void run() {
    if (task.clickListener.adapter.context == null)
      return;
    task.clickListener.adapter.pictureListener.onPictureClick(
        task.view,
        task.clickListener.position,
        clickedIndex,
        null,
        urls,
        task.clickListener.openSingle,
        task.clickListener.canSave);
  }
}
