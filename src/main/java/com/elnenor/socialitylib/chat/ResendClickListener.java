/*
 * Popup action on the other-party menu view: calls retryOrRemoveMessage on the activity with the
 * index captured by MenuViewInitializer.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;

final class ResendClickListener implements View.OnClickListener {
    final MenuViewInitializer initializer;

    ResendClickListener(MenuViewInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onClick(View view) {
        this.initializer.activity.retryOrRemoveMessage(this.initializer.messageIndex);
    }
}
