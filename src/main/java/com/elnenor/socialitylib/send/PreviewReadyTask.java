/*
 * On the main thread, this hands the loaded path to the preview view, unless the activity was
 * destroyed in the meantime.
 */
package com.elnenor.socialitylib.send;

class PreviewReadyTask implements Runnable {
    final PhotoLoadTask loadTask;

    PreviewReadyTask(PhotoLoadTask task) {
        loadTask = task;
    }

    @Override
    public void run() {
        if (!loadTask.activity.destroyed) {
            loadTask.view.setImage(loadTask.path);
        }
    }
}
