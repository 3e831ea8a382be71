/*
 * Login listener for the qqzone path when no access token is stored. After a successful login it
 * shares with the task's remote image URL, title, text and link, and reports through
 * QqZoneInstallStatusCallback; onCode ignores its code.
 */
package com.elnenor.album;

import app.model.ShareHelper;

class QqZoneInstallCallback implements ShareHelper.AuthListener{
    final ShareResultTask resultTask;
    QqZoneInstallCallback(ShareResultTask resultTask){
        this.resultTask=resultTask;
    }
    @Override
    public void onCode(int code) {

    }

    @Override
    public void onSuccess(String platform, String user_id, String avatar_url, String user_name, String header_path) {
        resultTask.task.handler.page.shareHelper.shareWebPageToSina(resultTask.task.handler.page.getContext(), resultTask.task.imageUrl, resultTask.task.title, resultTask.task.text, resultTask.task.link, new QqZoneInstallStatusCallback(this));

    }
}
