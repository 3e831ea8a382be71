/*
 * Runs on the page's handler thread after the image download and chooses how to share. A null
 * result or any response code other than 200 ends with a failure toast. Otherwise the platform
 * string picks the share call and its result callback, logging in first for sina when no user id
 * is stored and for qqzone when no access token is stored. Both branches dismiss the progress that
 * ShareUrlHandler showed before doing anything else.
 */
package com.elnenor.album;

import cn.garmevio.tianutils.FileUtils3;

import com.elnenor.camera21.R;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.ToastUtils;

class ShareResultTask implements Runnable{
    final ShareDataTask task;
    final FileUtils3.DownloadResult result;
    ShareResultTask(ShareDataTask task, FileUtils3.DownloadResult result){
        this.task=task;
        this.result=result;
    }
    @Override
    public void run() {
        if (result == null || result.responseCode != 200) {
            if (task.handler.page.loadingDialog != null) task.handler.page.loadingDialog.dismissProgress();
            ToastUtils.show(task.handler.page.context, task.handler.page.context.getString(R.string.getDataFail));
        } else {
            if (task.handler.page.loadingDialog != null) task.handler.page.loadingDialog.dismissProgress();

            // Sina gets one string that joins text, title and link with no separator; text "Hi ",
            // title "Album " and link "L" give "Hi Album L".
            if (task.platform.equals("sina")) {
                if (ShareManager.hasUserId(task.handler.page.getContext())) {
                    task.handler.page.shareHelper.shareImageWithText(task.handler.page.getContext(), task.imagePath, task.text + task.title + task.link, new PageStatusCallback(this));
                } else {
                    task.handler.page.shareHelper.loginSinaWeibo(task.handler.page.getContext(), new SinaShareCallback(this));
                }
            } else if (task.platform.equals("qqzone")) {//空间
                if (ShareManager.hasAccessToken(task.handler.page.context)) {
                    task.handler.page.shareHelper.shareWebPageToSina(task.handler.page.getContext(), task.text, task.imagePath, task.title, task.link, new QqZoneResultCallback(this));
                } else {
                    task.handler.page.shareHelper.loginQq(task.handler.page.getContext(), false, new QqZoneInstallCallback(this));

                }
            } else if (task.platform.equals("qq")) {//QQ
                task.handler.page.shareHelper.shareWebPage(task.handler.page.getContext(), task.title, task.text, task.imagePath, task.link, new QqResultCallback(this));
            } else if (task.platform.equals("weixin")) {
                // weixin and weixinuser differ only in the flag, false or true. A platform that
                // matches none of the five names gets no share and no message.
                task.handler.page.shareHelper.shareWebPageWithFlag(task.handler.page.getContext(), task.imagePath, task.link, task.title, task.text, false, new WeixinResultCallback(this));
            } else if (task.platform.equals("weixinuser")) {
                task.handler.page.shareHelper.shareWebPageWithFlag(task.handler.page.getContext(), task.imagePath, task.link, task.title, task.text, true, new WeixinUserResultCallback(this));
            }
        }
    }
}
