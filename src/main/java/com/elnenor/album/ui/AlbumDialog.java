package com.elnenor.album.ui;

import android.content.Context;

/**
 * The album's confirm dialog under its older name: a ManDialog of the given type with a message
 * and a confirm and a cancel button.
 */
public class AlbumDialog {
    public interface ConfirmDialogListener {
        void onConfirm(AlbumDialog dialog);

        void onCancel(AlbumDialog dialog);
    }

    private final ManDialog dialog;

    private AlbumDialog(ManDialog dialog) {
        this.dialog = dialog;
    }

    public static AlbumDialog create(Context context, int type) {
        return new AlbumDialog(ManDialog.getInstance(context, type));
    }

    public void setMessage(String message) {
        dialog.setTitleTip(message);
    }

    public void setListener(final ConfirmDialogListener listener) {
        dialog.setDialogItemClickListener(listener == null ? null : new ManDialog.OnDialogItemClick() {
            @Override
            public void onCancel(ManDialog d) {
                listener.onCancel(AlbumDialog.this);
            }

            @Override
            public void onConfirm(ManDialog d) {
                listener.onConfirm(AlbumDialog.this);
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
