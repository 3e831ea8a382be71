/*
 * Builds a comment row entirely in code: a rounded avatar on the left, with nickname, date and
 * content stacked to its right by RelativeLayout rules. Every size and margin goes through
 * ViewUtils.scaleToScreenWidth. All construction funnels into the three-argument constructor,
 * which saves the context and then builds the children. setData stores the CommentInfo without
 * touching any child view.
 */
package com.elnenor.socialitylib.discovery.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;

public class CommentItem extends RelativeLayout {
    private Context context;

    private CommentInfo info;
    private RoundedImageView avatar;
    private TextView nicknameView;
    private TextView dateView;
    private TextView contentView;

    private int wrapSize = LayoutParams.WRAP_CONTENT;
    private int matchSize = LayoutParams.MATCH_PARENT;

    public CommentItem(Context context) {
        // Chains through the two-argument constructor to the three-argument one, which does the
        // actual building.
        this(context, null);

    }

    private void initViews(Context context) {
        // The same scaled 32 is used on all four sides.
        this.setPadding(ViewUtils.scaleToScreenWidth(32), ViewUtils.scaleToScreenWidth(32), ViewUtils.scaleToScreenWidth(32), ViewUtils.scaleToScreenWidth(32));

        avatar = new RoundedImageView(context);
        // The ids are needed because the RelativeLayout rules below reference views by getId();
        // without them END_OF and BELOW would have no anchor.
        avatar.setId(IdRes2.commentAvatar);
        // The radius of 35 is half of the 70-unit square size used below, so the corners meet and
        // the avatar is drawn as a circle.
        avatar.setCornerRadius(ViewUtils.scaleToScreenWidth(35));    //圆角大小
        avatar.setImageResource(DrawableIds.commentAvatarDefault);
        LayoutParams layoutParams = new LayoutParams(ViewUtils.scaleToScreenWidth(70), ViewUtils.scaleToScreenWidth(70));
        addView(avatar, layoutParams);

        nicknameView = new TextView(context);
        nicknameView.setTextColor(Color.BLACK);
        nicknameView.setText("Nickname");
        nicknameView.setId(IdRes2.commentNickname);
        layoutParams = new LayoutParams(wrapSize, wrapSize);
        layoutParams.setMarginStart(ViewUtils.scaleToScreenWidth(20));
        // Each text view sits END_OF the avatar with a 20-unit start margin, so all three texts
        // line up in one column.
        layoutParams.addRule(END_OF, avatar.getId());
        addView(nicknameView, layoutParams);

        dateView = new TextView(context);
        dateView.setText("2018-8-8");
        dateView.setTextColor(0xff808080);
        dateView.setId(IdRes2.commentDate);
        layoutParams = new LayoutParams(wrapSize, wrapSize);
        layoutParams.setMarginStart(ViewUtils.scaleToScreenWidth(20));
        layoutParams.addRule(END_OF, avatar.getId());
        // Vertical order is nickname, then date BELOW it, then content BELOW the date; contentView
        // gets no id because no rule refers to it.
        layoutParams.addRule(BELOW, nicknameView.getId());
        addView(dateView, layoutParams);

        contentView = new TextView(context);
        contentView.setText("精彩内容");
        contentView.setTextColor(Color.BLACK);
        layoutParams = new LayoutParams(wrapSize, wrapSize);
        layoutParams.setMarginStart(ViewUtils.scaleToScreenWidth(20));
        layoutParams.addRule(END_OF, avatar.getId());
        layoutParams.addRule(BELOW, dateView.getId());
        addView(contentView, layoutParams);
    }

    public void setData(CommentInfo info) {
        this.info = info;
    }

    public CommentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context must be stored before initViews runs, because construction continues
        // straight into it.
        this.context = context;
        initViews(context);
    }
}
