/*
 * Copy action of the message popup: closes the popup, shows a success toast and puts the content
 * of the message at messageIndex on the clipboard.
 */
package com.elnenor.socialitylib.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.dialog.ToastUtils;

final class CopyClickListener implements View.OnClickListener {
    final MenuViewInitializer initializer;

    CopyClickListener(MenuViewInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onClick(View view) {
        this.initializer.activity.popupWindow.dismiss();
        ToastUtils.showToast(this.initializer.activity, "复制成功", Toast.LENGTH_SHORT, 1);
        ClipboardManager clipboard = (ClipboardManager) this.initializer.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // messageIndex was captured when the popup was built, so if activity.messages shrank
        // since, get throws IndexOutOfBoundsException after the toast has already shown.
        clipboard.setText(this.initializer.activity.messages.get(this.initializer.messageIndex).content);
    }
}
