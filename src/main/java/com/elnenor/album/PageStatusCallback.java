/*
 * Passes a share result code straight to the page's onShareResult, reached through the result
 * task, the URL handler and the page.
 */
package com.elnenor.album;

import com.elnenor.share.ShareManager;

class PageStatusCallback implements ShareManager.ShareCallback {
    final ShareResultTask resultTask;
    PageStatusCallback(ShareResultTask resultTask){
        this.resultTask=resultTask;
    }

    @Override
    public void onResult(int result) {
        resultTask.task.handler.page.onShareResult(result);

    }
}
