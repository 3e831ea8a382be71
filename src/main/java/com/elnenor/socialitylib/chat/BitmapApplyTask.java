/*
 * Last step of the image chain: BlurBitmapTask posts this to the adapter handler, and it swaps the
 * progress layout for the loaded bitmap.
 */
package com.elnenor.socialitylib.chat;

import android.graphics.Bitmap;
import android.view.View;

final class BitmapApplyTask implements Runnable {
    final Bitmap bitmap;
    final BlurBitmapTask task;

    BitmapApplyTask(BlurBitmapTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.task.target.adapter.context == null) {
            return;
        }

        // Skips when the view's tag no longer equals the url, as for a row rebound to another
        // image; a null tag also skips.
        if (!this.task.target.url.equals(this.task.target.imageView.getTag())) {
            return;
        }

        this.task.target.progressLayout.setVisibility(View.GONE);
        this.task.target.successView.setVisibility(View.VISIBLE);
        this.task.target.imageView.setVisibility(View.VISIBLE);
        this.task.target.imageView.setImageBitmap(this.bitmap);
    }
}
