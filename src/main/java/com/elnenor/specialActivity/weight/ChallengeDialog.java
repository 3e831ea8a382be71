/*
 * Shows a bottom-style choice between camera, album and cancel under a title row chosen by type. A
 * tap on camera or album clears the listener before dismissing, so the dismiss listener stays
 * silent and only the chosen callback fires. Cancel, back or a tap outside dismiss with the
 * listener still set, which reports onCancel. Set the listener with setDlgListener before the
 * dialog is shown. After a choice the listener is null, so a second showing reports nothing until
 * it is set again.
 */
package com.elnenor.specialActivity.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimenUtils;

/**
 * Asks how to take part in a campaign (TYPE_JOIN) or to challenge an article (TYPE_PK): take a
 * photo, pick one from the album, or cancel. Each choice closes the dialog.
 */
public class ChallengeDialog extends Dialog
{
    /**
     * Any type other than TYPE_PK shows the join title.
     */
    public static final int TYPE_JOIN = 1;
    public static final int TYPE_PK = 2;

    public interface ChallengeDialogListener
    {
        void onCameraClick();

        void onAlbumClick();

        void onCancel();
    }

    /**
     * A null value here means either that no listener was set or that a choice was already made.
     */
    private ChallengeDialogListener listener;

    private ChallengeDialog(Activity activity, int type)
    {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // The title row gets no click listener, so tapping it does nothing.
        root.addView(row(activity, type == TYPE_PK ? R.string.legacy_challenge_pk : R.string.legacy_challenge_join, 0xFF999999, null));
        root.addView(row(activity, R.string.legacy_take_photo, 0xFF333333, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is copied and cleared before dismiss(). Otherwise onDismiss would
                // also fire onCancel after the choice.
                ChallengeDialogListener l = listener;
                listener = null;
                dismiss();
                if (l != null)
                {
                    l.onCameraClick();
                }
            }
        }));
        root.addView(row(activity, R.string.legacy_challenge_album, 0xFF333333, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChallengeDialogListener l = listener;
                listener = null;
                dismiss();
                if (l != null)
                {
                    l.onAlbumClick();
                }
            }
        }));
        root.addView(row(activity, R.string.legacy_challenge_cancel, 0xFFFF6F61, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener is left set, so the dismiss listener reports onCancel.
                dismiss();
            }
        }));
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // Closing without a choice (cancel, back, a tap outside) reports onCancel.
                if (listener != null)
                {
                    listener.onCancel();
                }
            }
        });
    }

    private static TextView row(Activity activity, int text, int color, View.OnClickListener click)
    {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        // Every row has a height of DimenUtils.scaleHeight(120) and fills the width.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.scaleHeight(120)));
        if (click != null)
        {
            view.setOnClickListener(click);
        }
        return view;
    }

    /**
     * The constructor is private, so dialogs are made only here.
     */
    public static ChallengeDialog create(Activity activity, int type)
    {
        return new ChallengeDialog(activity, type);
    }

    public void setDlgListener(ChallengeDialogListener listener)
    {
        this.listener = listener;
    }
}
