/*
 * Popup action on the recall text view; it calls retryOrRemoveMessage with MenuViewInitializer's
 * messageIndex, the same call ResendClickListener makes.
 */
package com.elnenor.socialitylib.chat;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final MenuViewInitializer initializer;

    RetryClickListener(MenuViewInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onClick(View view) {
        this.initializer.activity.retryOrRemoveMessage(this.initializer.messageIndex);
    }
}
