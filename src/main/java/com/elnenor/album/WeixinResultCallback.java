/*
 * Reports the result of a weixin share (flag false) as a toast: 1 sent, 2 failed, 3 cancelled.
 * Other codes show nothing, and there is no install check as in the QQ callbacks. The page's
 * context is reached through the result task, the URL handler and the page.
 */
package com.elnenor.album;

import com.elnenor.camera21.R;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.ToastUtils;

class WeixinResultCallback implements ShareManager.ShareCallback {
    final ShareResultTask resultTask;
    WeixinResultCallback(ShareResultTask resultTask){
        this.resultTask=resultTask;
    }

    @Override
    public void onResult(int result) {
        switch (result) {
            case 1:
                ToastUtils.show(resultTask.task.handler.page.context,resultTask.task.handler.page.context.getString(R.string.sendSuccess));
                break;

            case 2:
                ToastUtils.show(resultTask.task.handler.page.context,resultTask.task.handler.page.context.getString(R.string.sendFail));
                break;

            case 3:
                ToastUtils.show(resultTask.task.handler.page.context,resultTask.task.handler.page.context.getString(R.string.sendCancel));
                break;
        }

    }
}
