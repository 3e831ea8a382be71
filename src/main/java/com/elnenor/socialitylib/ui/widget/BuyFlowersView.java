/*
 * A full-size panel with a primary and an optional secondary button, a close button and an
 * underlined tip line. The secondary button is hidden when UserPrefs.isVip reports a VIP user.
 * setData picks the tip text and a tag from a VoiceMatchInfo. Taps on the backdrop or the close
 * button go to onClick, which reports them through the DismissListener set by
 * setOnViewActionCallBack. The three fluent setters attach caller listeners to the other controls.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;
import app.ui.listener.DismissListener;
import app.ui.listener.DismissableView;

import com.elnenor.socialitylib.bean.voicecall.VoiceMatchInfo;

public class BuyFlowersView extends RelativeLayout implements DismissableView, View.OnClickListener {
    DismissListener actionCallback;
    TextView closeBtn;
    LayoutInflater inflater;
    View mView;
    TextView primaryBtn;
    TextView secondaryBtn;
    TextView tipsTV;

    public BuyFlowersView(Context context) {
        super(context);
        // initViews must run first, since bindListeners uses the views it looks up.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        this.mView.setOnClickListener(this);
        // A view holds a single click listener, so setPrimaryListener replaces this one; until
        // then a primary click reaches onClick, which matches neither branch and does nothing.
        this.primaryBtn.setOnClickListener(this);
        this.closeBtn.setOnClickListener(this);
        // Touch listeners are separate from click listeners, so the setters below leave these in
        // place.
        this.primaryBtn.setOnTouchListener(ViewUtils.getPressTouchListener());
        this.secondaryBtn.setOnTouchListener(ViewUtils.getPressTouchListener());
    }

    private void initViews() {
        this.inflater = LayoutInflater.from(getContext());
        this.mView = this.inflater.inflate(ResourceIds.buy_flowers_layout, (ViewGroup) null);
        addView(this.mView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.primaryBtn = (TextView) this.mView.findViewById(IdRes2.buy_flowers_primary_btn);
        this.closeBtn = (TextView) this.mView.findViewById(IdRes2.buy_flowers_close_btn);
        this.tipsTV = (TextView) this.mView.findViewById(IdRes2.buy_flowers_tips);
        this.secondaryBtn = (TextView) this.mView.findViewById(IdRes2.buy_flowers_secondary_btn);
        if (UserPrefs.isVip(getContext())) {
            this.secondaryBtn.setVisibility(View.GONE);
        } else {
            this.secondaryBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns this so the setters can be chained; the hint listener can read tipsTV's tag,
     * "market" or "share", to tell which tip was shown.
     */
    public BuyFlowersView setHintListener(View.OnClickListener onClickListener) {
        this.tipsTV.setOnClickListener(onClickListener);
        return this;
    }

    public BuyFlowersView setPrimaryListener(View.OnClickListener onClickListener) {
        this.primaryBtn.setOnClickListener(onClickListener);
        return this;
    }

    public BuyFlowersView setSecondaryListener(View.OnClickListener onClickListener) {
        this.secondaryBtn.setOnClickListener(onClickListener);
        return this;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The backdrop and the close button end in the same callback; with no callback set, their
        // taps do nothing.
        if (v == this.mView && this.actionCallback != null) {
            this.actionCallback.onDismiss();
        } else if (v == this.closeBtn && this.actionCallback != null) {
            this.actionCallback.onDismiss();
        }
    }

    public void setData(VoiceMatchInfo voiceMatchInfo) {
        if (voiceMatchInfo == null) {
            return;
        }
        // comment_times 0 takes priority, and the share title is then never considered, even when
        // the comment title is empty and the tip gets hidden.
        if (voiceMatchInfo.getComment_times() == 0) {
            if (!TextUtils.isEmpty(voiceMatchInfo.getComment_title())) {
                this.tipsTV.setVisibility(View.VISIBLE);
                SpannableString spannableString = new SpannableString(voiceMatchInfo.getComment_title());
                // The underline covers the whole text.
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                this.tipsTV.setText(spannableString);
                this.tipsTV.setTag("market");
                return;
            }
            // A tag set by an earlier call is kept when the tip is hidden.
            this.tipsTV.setVisibility(View.GONE);
        } else if (voiceMatchInfo.getIs_show_share() == 1) {
            if (!TextUtils.isEmpty(voiceMatchInfo.getShare_title())) {
                this.tipsTV.setVisibility(View.VISIBLE);
                SpannableString spannableString2 = new SpannableString(voiceMatchInfo.getShare_title());
                spannableString2.setSpan(new UnderlineSpan(), 0, spannableString2.length(), 0);
                this.tipsTV.setText(spannableString2);
                this.tipsTV.setTag("share");
                return;
            }
            this.tipsTV.setVisibility(View.GONE);
        } else {
            this.tipsTV.setVisibility(View.GONE);
        }
    }

    @Override // app.social.core.dismiss.DismissableView
    public void setOnViewActionCallBack(DismissListener dismissListener) {
        this.actionCallback = dismissListener;
    }
}
