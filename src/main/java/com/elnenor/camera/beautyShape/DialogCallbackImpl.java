/*
 * Routes the reset dialog's events back into BeautyShapeView2: the view ignores touches while the
 * dialog is shown and accepts them again when it closes, confirming runs refreshAll, and both
 * buttons notify the callback before closing the dialog.
 */
package com.elnenor.camera.beautyShape;

import android.content.DialogInterface;

import com.elnenor.album.ui.AlbumTipDialog;
import com.elnenor.camera2.CameraPageV3;

class DialogCallbackImpl extends BeautyShapeView2.DialogCallback {

    final BeautyShapeView2 owner;

    DialogCallbackImpl(BeautyShapeView2 view) {
        // Binds this inner DialogCallback to the given view as its enclosing instance.
        view.super();
        this.owner = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.owner.interactive = true;
        CameraPageV3.backPressPending = true;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this.owner.interactive = false;
        if (this.owner.callBack != null) {
            this.owner.callBack.onInit();
        }
    }

    @Override
    public void onCancel(AlbumTipDialog dialog) {
        this.owner.interactive = true;
        if (this.owner.callBack != null) {
            this.owner.callBack.onPrepare();
        }
        dialog.cancel();
    }

    @Override
    public void onConfirm(AlbumTipDialog dialog) {
        this.owner.interactive = true;
        this.owner.refreshAll();
        if (this.owner.callBack != null) {
            this.owner.callBack.onPrepare();
        }
        dialog.cancel();
    }
}
