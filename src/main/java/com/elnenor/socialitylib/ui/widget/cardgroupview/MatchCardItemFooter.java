/*
 * Builds the footer under a match card: a greeting line plus chat, greet and say-hi buttons whose
 * taps go to a CardItemView.MatchClickListener. The constructor inflates the layout. bind() then
 * stores the user, wires the buttons and picks the greeting from the isFriend flag, so setIsFriend
 * and setIsShowSayHi must be called before bind to take effect. Say-hi visibility can still change
 * afterwards through setSayHiVisible, which reapplies it only once a user is bound.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.appointmentinfo.MatchOppSexInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;

public class MatchCardItemFooter extends LinearLayout {
    private boolean isFriend;
    private boolean showSayHi;
    private MatchOppSexInfo.MatchUserInfo userInfo;

    private TextView greetingText;
    private ImageView greetButton;
    private ImageView chatButton;
    private ImageView sayHiButton;

    /**
     * The listener is read when a tap happens, not captured at bind, so a listener set after bind
     * still receives clicks; while it is null, taps do nothing.
     */
    CardItemView.MatchClickListener listener;

    public MatchCardItemFooter(Context context) {
        this(context, null);
    }

    public MatchCardItemFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchCardItemFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The index argument is not read. When the button is shown, a tap reaches onSayHiClick only if
     * the permission check returns true; otherwise the listener is not called.
     */
    private void refreshSayHiButton(int index) {
        if (showSayHi) {
            sayHiButton.setVisibility(VISIBLE);
            sayHiButton.setOnTouchListener(ViewUtils.createDefaultPressListener());
            sayHiButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PermissionChecker2.checkPermissions(getContext(), PermissionChecker2.cartoonPermissions())) {
                        if (listener != null) {
                            listener.onSayHiClick();
                        }
                    }
                }
            });
        } else {
            sayHiButton.setVisibility(GONE);
        }
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // The layout is inflated without a parent, so its root's layout_ attributes are ignored
        // and addView gives it this vertical LinearLayout's default params: full width, wrapped
        // height.
        View view = LayoutInflater.from(context).inflate(ResourceIds.match_card_item_footer, null);
        greetingText = view.findViewById(IdRes2.tv_greeting);
        chatButton = view.findViewById(IdRes2.iv_chat);
        sayHiButton = view.findViewById(IdRes2.iv_say_hi);
        greetButton = view.findViewById(IdRes2.iv_greet);
        addView(view);
    }

    /**
     * The flag is stored even when no user is bound yet, and bind() later applies it through
     * refreshSayHiButton, as this call does once one is.
     */
    public void setSayHiVisible(boolean visible, int index) {
        showSayHi = visible;
        if (userInfo == null) {
            return;
        }
        refreshSayHiButton(index);
    }

    /**
     * The body runs only while no usable user is stored. Once a user with a non-empty userId and
     * nickName has been bound, later calls return without rebinding, even for a different item.
     */
    public void bind(MatchOppSexInfo.MatchUserInfo item, int index) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.userId) || TextUtils.isEmpty(userInfo.nickName)) {
            userInfo = item;
            refreshSayHiButton(index);
            chatButton.setOnTouchListener(ViewUtils.pressListener(0.8F));
            greetButton.setOnTouchListener(ViewUtils.pressListener(0.8F));
            chatButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onShareClick();
                    }
                }
            });
            greetButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReportClick();
                    }
                }
            });
            // isFriend is read only here, so changing it after a bind that ran does not update the
            // greeting text or the greet icon.
            if (isFriend) {
                greetingText.setText("很高兴认识你：)");
                greetButton.setImageResource(DrawableIds.svg_icon_greet_friend);
            } else {
                greetingText.setText("很高兴遇见你：)");
                greetButton.setImageResource(DrawableIds.svg_icon_greet_stranger);
            }
        }
    }

    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Only stores the flag. Unlike setSayHiVisible it does not refresh the button, so the change
     * shows only through a later bind whose body actually runs.
     */
    public void setIsShowSayHi(boolean show) {
        this.showSayHi = show;
    }

    public void setOnMatchClickListener(CardItemView.MatchClickListener listener) {
        this.listener = listener;
    }
}
