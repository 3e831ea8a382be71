/*
 * Reports the result of the qqzone share that QqZoneInstallCallback starts after login. Codes 1, 2
 * and 3 show the sent, failed and cancelled toasts. Any other code shows a one-button notice, but
 * only when NetworkUtils finds QQ is not installed. The page's context is reached through the
 * login callback, the result task, the URL handler and the page.
 */
package com.elnenor.album;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnenor.camera21.R;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;

class QqZoneInstallStatusCallback implements ShareManager.ShareCallback{
    final QqZoneInstallCallback installCallback;

    QqZoneInstallStatusCallback(QqZoneInstallCallback installCallback){
        this.installCallback=installCallback;
    }
    @Override
    public void onResult(int result) {
        switch (result) {
            case 1:
                ToastUtils.show(installCallback.resultTask.task.handler.page.context,installCallback.resultTask.task.handler.page.context.getString(R.string.sendSuccess));

                break;

            case 2:
                ToastUtils.show(installCallback.resultTask.task.handler.page.context,installCallback.resultTask.task.handler.page.context.getString(R.string.sendFail));

                break;

            case 3:
                ToastUtils.show(installCallback.resultTask.task.handler.page.context,installCallback.resultTask.task.handler.page.context.getString(R.string.sendCancel));

                break;

            default:
                // With QQ installed an unknown code shows nothing; the button has no listener, so
                // it only closes the dialog.
                if(!NetworkUtils.isQqInstalled(installCallback.resultTask.task.handler.page.context)) {
                    AlertDialog dialog = new AlertDialog.Builder(installCallback.resultTask.task.handler.page.context).create();
                    dialog.setTitle(installCallback.resultTask.task.handler.page.context.getResources().getString(R.string.tips));
                    dialog.setMessage(installCallback.resultTask.task.handler.page.context.getResources().getString(R.string.share_qq_error_clinet_no_install));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, installCallback.resultTask.task.handler.page.context.getResources().getString(R.string.ensure), (DialogInterface.OnClickListener)null);
                    dialog.show();
                }
                break;
        }

    }
}
