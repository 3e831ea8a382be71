/*
 * Shows a modal dialog whose centered slot holds one of four inflated states, progress, success,
 * failure or tip, swapped in place as the caller reports progress. onCreate builds a full-width
 * root frame, a mask frame and the centered container, then starts in the progress state. The show
 * methods write into centerLayout, so they need onCreate to have run first. Success, failure and
 * tip each schedule a dismiss on a main-looper Handler after the autoDismissDelay integer
 * resource. Dismissing clears every queued callback and drops the Handler, so a later show call on
 * the same instance posts no auto-dismiss.
 */
package com.elnenor.datingwalletlib.buds.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import app.resources.ExtraIds;
import app.resources.ResourceIds2;
import app.resources.StyleIds;

public class BudsResultDialog extends Dialog implements View.OnClickListener {
    private FrameLayout maskLayout;
    private FrameLayout rootLayout;
    private FrameLayout centerLayout;
    private View progressView;
    private View successView;
    private View failureView;
    private View tipView;
    private Context context;
    /**
     * Main-looper handler for the delayed auto-dismiss; it is null after dismissInternal, and also
     * when only the two-argument constructor ran.
     */
    private Handler handler;

    /**
     * Delegates to the themed overload first, then keeps the context and creates the handler that
     * the show methods post to.
     */
    public BudsResultDialog(@NonNull Context context) {
        this(context, StyleIds.resultDialogTheme);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Used on its own, this overload leaves context and handler null, so no show method schedules
     * an auto-dismiss.
     */
    public BudsResultDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The container is added to rootLayout before its params are read, because addView assigns the
     * root's default FrameLayout params. The cast and the gravity change below depend on that
     * order.
     */
    private void initContainer() {
        centerLayout = new FrameLayout(getContext());
        rootLayout.addView(centerLayout);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) centerLayout.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        centerLayout.setLayoutParams(layoutParams);
        showProgress();
    }

    /**
     * Clearing with a null token removes every delayed dismiss still queued, so none from an
     * earlier show call runs after the dialog is gone.
     */
    private void dismissInternal() {
        super.dismiss();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Each state view is inflated once and cached; removeAllViews leaves only the current state in
     * the container. Example: progress then success detaches the progress view and attaches the
     * cached success view.
     */
    public void showSuccess() {
        if (successView == null) {
            successView = LayoutInflater.from(getContext()).inflate(ResourceIds2.successLayout, centerLayout, false);
        }
        centerLayout.removeAllViews();
        // The FrameLayout converts these plain ViewGroup params into FrameLayout.LayoutParams,
        // which is why the cast on the next line holds.
        centerLayout.addView(successView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) successView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        successView.setLayoutParams(layoutParams);

        // Skipped once the handler is null, so after a dismiss this state stays until the dialog
        // is closed explicitly.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, getContext().getResources().getInteger(ExtraIds.autoDismissDelay));
        }
    }

    public void close() {
        this.dismiss();
    }

    /**
     * Same flow as showSuccess with the failure layout, including the delayed dismiss.
     */
    public void showFailure() {
        if (failureView == null) {
            failureView = LayoutInflater.from(getContext()).inflate(ResourceIds2.failureLayout, centerLayout, false);
        }
        centerLayout.removeAllViews();
        centerLayout.addView(failureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) failureView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        failureView.setLayoutParams(layoutParams);

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, getContext().getResources().getInteger(ExtraIds.autoDismissDelay));
        }
    }

    /**
     * Routes close and the delayed runnables through dismissInternal, so the handler is cleared
     * along with the dialog.
     */
    @Override
    public void dismiss() {
        dismissInternal();
    }

    /**
     * Schedules no auto-dismiss, so the progress state stays until another show call or a dismiss.
     */
    public void showProgress() {
        if (progressView == null) {
            progressView = LayoutInflater.from(getContext()).inflate(ResourceIds2.progressLayout, centerLayout, false);
        }
        centerLayout.removeAllViews();
        centerLayout.addView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        progressView.setLayoutParams(layoutParams);
    }

    /**
     * Same flow as showSuccess with the tip layout and the same delay resource.
     */
    public void showTip() {
        if (tipView == null) {
            tipView = LayoutInflater.from(getContext()).inflate(ResourceIds2.tipLayout, centerLayout, false);
        }
        centerLayout.removeAllViews();
        centerLayout.addView(tipView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tipView.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;
        tipView.setLayoutParams(layoutParams);

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, getContext().getResources().getInteger(ExtraIds.autoDismissDelay));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dismisses whatever view was clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        dismiss();
    }

    /**
     * Window attributes make the dialog full width with content height. The mask frame is added
     * before the container, so the container is drawn above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new FrameLayout(getContext());
        setContentView(rootLayout);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);

        maskLayout = new FrameLayout(getContext());
        rootLayout.addView(maskLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initContainer();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
