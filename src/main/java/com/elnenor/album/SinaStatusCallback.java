/*
 * Hands the result of the sina share made after login to the page's onShareResult, reached through
 * the login callback's result task.
 */
package com.elnenor.album;

import com.elnenor.share.ShareManager;

class SinaStatusCallback implements ShareManager.ShareCallback {
    final SinaShareCallback sinaCallback;
    SinaStatusCallback(SinaShareCallback sinaCallback){
        this.sinaCallback=sinaCallback;
    }
    @Override
    public void onResult(int result) {
        sinaCallback.resultTask.task.handler.page.onShareResult(result);
    }
}
