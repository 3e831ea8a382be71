/*
 * Dialog whose Builder inflates ResourceIds.dialogCustom, fills or hides the title, and applies
 * the cancel settings to a dialog themed with StyleIds.dialogTheme. Each setter returns the
 * Builder so calls can chain. Each call to build inflates a new view and creates a new dialog.
 */
package com.elnenor.socialitylib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StyleIds;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private String title;
        private boolean showTitle = true;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder(Context context) {
            this.context = context;
            // Both flags default to false, so unless they are set the dialog is not cancelled by
            // the back key or by outside taps.
            this.cancelable = false;
            this.canceledOnTouchOutside = false;
        }

        public CustomDialog build() {
            View dialogView = LayoutInflater.from(context).inflate(ResourceIds.dialogCustom, null);
            CustomDialog customDialog = new CustomDialog(context, StyleIds.dialogTheme);
            TextView tvTitle = (TextView) dialogView.findViewById(IdRes2.titleText);
            // showTitle has no setter and is always true, so the title view shows whatever title
            // holds, including null.
            if (showTitle) {
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            customDialog.setContentView(dialogView);
            customDialog.setCancelable(cancelable);
            customDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return customDialog;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
