/*
 * Reports the result of a qqzone share made with a stored access token. Codes 1, 2 and 3 show the
 * sent, failed and cancelled toasts. For any other code, a notice that QQ is missing appears, but
 * only when NetworkUtils says QQ is not installed.
 */
package com.elnenor.album;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnenor.camera21.R;
import com.elnenor.share.ShareManager;
import com.elnenor.utils.NetworkUtils;
import com.elnenor.utils.ToastUtils;

class QqZoneResultCallback implements ShareManager.ShareCallback{
    final ShareResultTask resultTask;
    QqZoneResultCallback(ShareResultTask resultTask){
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

            // An unknown code with QQ installed shows nothing; the dialog's button has no
            // listener, so it just closes the dialog.
            default:
                if(!NetworkUtils.isQqInstalled(resultTask.task.handler.page.context)){
                    AlertDialog dialog = new AlertDialog.Builder(resultTask.task.handler.page.context).create();
                    dialog.setTitle(resultTask.task.handler.page.context.getResources().getString(R.string.tips));
                    dialog.setMessage(resultTask.task.handler.page.context.getResources().getString(R.string.share_qq_error_clinet_no_install));
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, resultTask.task.handler.page.context.getResources().getString(R.string.ensure), (DialogInterface.OnClickListener)null);
                    dialog.show();
                }
                break;
        }
    }
}
