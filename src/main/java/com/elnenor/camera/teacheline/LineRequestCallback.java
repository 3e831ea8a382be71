/*
 * Progress callbacks for an asynchronous line load, declared for a worker thread, so receivers
 * must post UI work elsewhere.
 */
package com.elnenor.camera.teacheline;

import androidx.annotation.WorkerThread;

public interface LineRequestCallback {
    @WorkerThread
    void onPreRequest();
    /**
     * 异步结果
     * @param success <code>true</code>-成功
     */
    @WorkerThread
    void onResult(boolean success);
}
