/*
 * Login listener for a sina share when no user id is stored. On success it shares the downloaded
 * image with the text, title and link joined, reporting through SinaStatusCallback; onCode ignores
 * its code.
 */
package com.elnenor.album;

import app.model.ShareHelper;

class SinaShareCallback implements ShareHelper.AuthListener {
    final ShareResultTask resultTask;
    SinaShareCallback(ShareResultTask resultTask){
        this.resultTask=resultTask;
    }

    @Override
    public void onCode(int code) {

    }

    @Override
    public void onSuccess(String platform, String user_id, String avatar_url, String user_name, String header_path) {
        resultTask.task.handler.page.shareHelper.shareImageWithText(resultTask.task.handler.page.getContext(), resultTask.task.imagePath, resultTask.task.text + resultTask.task.title + resultTask.task.link, new SinaStatusCallback(this));

    }
}
