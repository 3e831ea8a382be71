package com.elnenor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class SafeDialog extends Dialog {
    public SafeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final boolean isSafeToShow() {
        Context context = getContext();
        // 如果是Activity并且正在结束或已经销毁，不再弹出窗口
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }

        // 包装过的Context，检查其内部的Activity
        while (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            context = baseContext;
        }
        return false;
    }

    @Override
    public void show() {
        if (isSafeToShow()) {
            super.show();
        }
    }
}
