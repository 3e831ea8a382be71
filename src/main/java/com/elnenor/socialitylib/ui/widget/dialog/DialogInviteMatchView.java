/*
 * Inflates an invite dialog layout into this RelativeLayout, looks up its image and text views
 * once, and routes three kinds of click to one OnViewClickListener. Every constructor chains to
 * the three-argument one, which calls initView, so the child views and click handlers exist before
 * any caller can reach the view. A tap on the view itself reports onDialogClick with the whole
 * view, while the invite and cancel buttons report their own button views. Until
 * setOnViewClickListener is called, each handler finds a null listener and does nothing.
 */
package com.elnenor.socialitylib.ui.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;

public class DialogInviteMatchView extends RelativeLayout {
    private ImageView avatarImage;
    private ImageView coverImage;
    private ImageView badgeImage;
    private ImageView thumbnailOne;
    private ImageView thumbnailTwo;
    private ImageView thumbnailThree;
    private TextView nameText;
    private TextView ageText;
    private TextView distanceText;
    private TextView inviteButton;
    private TextView cancelButton;
    private OnViewClickListener viewClickListener;

    public DialogInviteMatchView(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(ResourceIds.dialogInviteMatchLayout, this, true);
        coverImage = (ImageView) findViewById(IdRes2.headerImageId);
        avatarImage = (ImageView) findViewById(IdRes2.avatarImageId);
        coverImage = (ImageView) findViewById(IdRes2.coverImageId);
        badgeImage = (ImageView) findViewById(IdRes2.badgeImageId);
        thumbnailOne = (ImageView) findViewById(IdRes2.thumbnailOneId);
        thumbnailTwo = (ImageView) findViewById(IdRes2.thumbnailTwoId);
        thumbnailThree = (ImageView) findViewById(IdRes2.thumbnailThreeId);
        nameText = (TextView) findViewById(IdRes2.nameTextId);
        ageText = (TextView) findViewById(IdRes2.ageTextId);
        distanceText = (TextView) findViewById(IdRes2.distanceTextId);
        inviteButton = (TextView) findViewById(IdRes2.inviteButtonId);
        cancelButton = (TextView) findViewById(IdRes2.cancelButtonId);
        setListeners();
    }

    /**
     * Must run after the button lookups in initView, because it calls setOnClickListener on
     * inviteButton and cancelButton; a layout without either id would make that call fail on null.
     */
    private void setListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickListener != null) {
                    viewClickListener.onDialogClick(DialogInviteMatchView.this);
                }
            }
        });
        inviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickListener != null) {
                    viewClickListener.onInviteClick(inviteButton);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewClickListener != null) {
                    viewClickListener.onCancelClick(cancelButton);
                }
            }
        });
    }

    /**
     * The listener is read at click time, so it can be set or replaced after construction; passing
     * null silences all three callbacks.
     */
    public void setOnViewClickListener(OnViewClickListener listener) {
        this.viewClickListener = listener;
    }

    public DialogInviteMatchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogInviteMatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public interface OnViewClickListener {
        void onDialogClick(View view);

        void onInviteClick(View view);

        void onCancelClick(View view);
    }
}
