package cn.garmevio.tianutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/** A dialog covering the whole screen; its content is added with AddView. */
public class FullScreenDlg extends Dialog {

    protected FrameLayout m_fr;

    public FullScreenDlg(Activity activity, int theme) {
        super(activity, theme);
        init(activity);
    }

    public FullScreenDlg(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        m_fr = new FrameLayout(context);
        super.setContentView(m_fr, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public void AddView(View view, ViewGroup.LayoutParams params) {
        if (view != null) {
            m_fr.addView(view, params);
        }
    }

    public void AddView(View view) {
        if (view != null) {
            m_fr.addView(view);
        }
    }

    public void RemoveView(View view) {
        m_fr.removeView(view);
    }
}
