/*
 * Shows at most three comments as stacked TextView rows. Each row is the user name, an optional "
 * 回复 " plus the replied-to name, a full-width colon and the content, with smileys swapped for
 * spans. Name parts are clickable spans, and each row gets its own ClickableSpanMovementMethod
 * whose click switch keeps a name tap from also firing the row's item callback. Colors come from
 * theme attributes and the setters, but rows read them only when built, so a color change shows
 * after the next setDatas. After layout, any row longer than two lines is cut and ends with "...".
 */
package com.elnenor.socialitylib.ui.widget.commentlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StyleableAttrs;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @desc 显示评论信息的ViewGroup，里面的textview设置了movement，可以响应用户名点击事件
 */

public class CommentListView extends LinearLayout {

    private Context context;
    /**
     * 用户名称颜色
     */
    private int userNameColor;
    /**
     * item选中色
     */
    private int itemSelectorColor;
    /**
     * 评论中回复部分的文字色
     */
    private int replyTextColor;

    /**
     * 评论部分字体颜色
     */
    private int commentColor;

    /**
     * 用戶名被点击是回调
     */
    private UserNameClickListener userNameClickListener;

    /**
     * 显示的评论列表
     */
    private List<CommentInfo> comments;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(VERTICAL);
        readAttributes(attrs);
    }

    /**
     * Read when a row is tapped, not when it is built, so setting it after setDatas still takes
     * effect.
     */
    private CommentItemClickListener itemClickListener;

    /**
     * 获取item点击事件
     *
     * @return 返回监听器
     */
    public CommentItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without their own params get full width and wrapped height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every child is cast to TextView; only refreshViews adds children here, and it adds
        // TextViews.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TextView tv = (TextView) getChildAt(i);
            //超过两行时手动截断内容并加...
            if (tv.getLineCount() > 2) {
                // getLineEnd(1) is the offset just past the second line, and two characters are
                // dropped before the dots; e.g. a second line ending at 40 keeps characters 0 to
                // 37 and then appends "...".
                int lineEnd = tv.getLayout().getLineEnd(1);
                tv.setText(tv.getText().subSequence(0, lineEnd - 2));
                tv.append("...");
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置评论文字颜色
     *
     * @param color 颜色
     */
    public void setCmtColor(int color) {
        commentColor = color;
    }

    /**
     * 设置数据
     *
     * @param datas 评论信息实体列表
     */
    public void setDatas(List<CommentInfo> datas) {
        // A null list becomes empty, which clears all rows; the list reference is kept and read
        // again for each row build.
        this.comments = datas != null ? datas : new ArrayList<CommentInfo>();
        refreshViews();
    }

    /**
     * 设置item选择颜色
     *
     * @param color 选中色
     */
    public void setItemSelectorColor(int color) {
        itemSelectorColor = color;
    }

    /**
     * 设置item点击事件
     *
     * @param l 事件监听器
     */
    public void setOnItemClickListener(CommentItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * 设置用户名被点击回调
     *
     * @param l 事件监听器
     */
    public void setOnUserNameClickListener(UserNameClickListener l) {
        userNameClickListener = l;
    }

    /**
     * 设置回复栏文字颜色
     *
     * @param color 颜色
     */
    public void setReplyTextColor(int color) {
        replyTextColor = color;
    }

    /**
     * 设置用户名颜色
     *
     * @param color 颜色
     */
    public void setUserNameColor(int color) {
        userNameColor = color;
    }

    private View createItemView(int pos) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pos == 0 ? 0 : ViewUtils.dpToPx(8);


        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tv.setMaxLines(2);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setTextColor(commentColor);
        tv.setLineSpacing(16, 1);
        tv.setIncludeFontPadding(false);
        tv.setLayoutParams(lp);

        // Each row gets a new movement, so each row has its own click switch; the selector color
        // serves both as the span highlight and the pressed background.
        final ClickableSpanMovementMethod movement = new ClickableSpanMovementMethod(itemSelectorColor,itemSelectorColor);
        tv.setOnTouchListener(ViewUtils.createDefaultPressListener());
        final CommentInfo comment = comments.get(pos);
        final String userName = comment.nickname;
        // A reply part is shown only when the replied-to comment exists and has a non-empty
        // nickname; otherwise reply is empty and to_cmt_info is not read below.
        final String reply = comment.to_cmt_info!=null && !TextUtils.isEmpty(comment.to_cmt_info.nickname)?comment.to_cmt_info.nickname:"";

        final SpannableStringBuilder ssb = new SpannableStringBuilder();
        //create username
        ssb.append(createUserNameSpan(userName, comment.user_id));
        //create reply string
        if (!TextUtils.isEmpty(reply)) {
            ssb.append(createColorSpan(" 回复 ", replyTextColor));
            ssb.append(createUserNameSpan(reply,comment.to_cmt_info.user_id));
        }
        //create comment string
        ssb.append("："); //一个中文冒号
        ssb.append(createColorSpan(comment.content, commentColor));

        final SmileyRepository smileyRepository = new SmileyRepository(context);
        // Smiley replacement runs over the whole assembled text, names and reply marker included.
        CharSequence contentText = smileyRepository.replaceWithSpans(ssb, 26);
        tv.setText(contentText);
        tv.setMovementMethod(movement);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isClickEnabled is false when the last press landed on a name span, so a name tap
                // does not also report the row.
                if (movement.isClickEnabled() && itemClickListener != null) {
                    itemClickListener.onItemClick(comment);
                }
            }
        });
        return tv;
    }

    private void readAttributes(AttributeSet attrs) {
        // Attributes missing from the XML fall back to the defaults passed to getColor; recycle
        // sits in finally so the TypedArray is returned even if a read throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.CommentListView, 0, 0);
        try {
            userNameColor = ta.getColor(StyleableAttrs.USER_NAME_COLOR,0XFF000000);
            itemSelectorColor = ta.getColor(StyleableAttrs.ITEM_SELECTOR_COLOR, 0XFFF0F0F0);
            replyTextColor = ta.getColor(StyleableAttrs.REPLY_TEXT_COLOR,0XFF999999);
            commentColor = ta.getColor(StyleableAttrs.COMMENT_COLOR,0XFF1D1D1D);
        } finally {
            ta.recycle();
        }
    }

    private void refreshViews() {
        removeAllViews();
        // Rows are rebuilt from scratch each time; an empty list leaves the view with no children.
        if (comments == null || comments.size() <= 0) return;
        // E.g. five comments yield rows for positions 0 to 2 only.
        final int count = Math.min(3, comments.size());//最多显示3个评论
        for (int i = 0; i < count; i++) {
            try {
                // The row keeps the params set in createItemView, so the first row has no top
                // margin and later rows get 8dp.
                addView(createItemView(i));
            } catch (NullPointerException e) {
                // A row whose build throws NullPointerException is left out, and the remaining
                // rows are still added.
                e.printStackTrace();
            }
        }
        invalidate();
    }


    private SpannableString createUserNameSpan(String name, final String user_id) {
        SpannableString span = new SpannableString(name);
        span.setSpan(new ClickableColorSpan(userNameColor) {
            @Override
            public void onClick(View widget) {
                // A name without a user id is drawn in color but does nothing on tap; with an id,
                // a registered listener takes the tap, and the default profile route opens only
                // when none is set.
                if (user_id != null) {
                    if (userNameClickListener != null) {
                        userNameClickListener.onUserNameClick(widget, user_id);
                    } else {
                        openUserProfile(user_id);
                    }
                }
            }
        }, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private SpannableString createColorSpan(String content, int color) {
        SpannableString span = new SpannableString(content);
        span.setSpan(new ForegroundColorSpan(color), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
    private void openUserProfile(String userId){
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // The id travels in the params map under the key "user_id".
        ActivityRouter.open(context , ActivityRoutes.ROUTE_USER_PROFILE, params, -1);
    }


    /**
     * @desc 用户名被点击回调接口
     */

    public interface UserNameClickListener {
        /**
         * 点击后回调
         *
         * @param view   点击的view
         * @param userId 点击的用户名所属的id
         */
        public void onUserNameClick(View view, String userId);
    }

    /**
     * 单条评论点击事件
     */

    public interface CommentItemClickListener {
        /**
         * 当评论的item被点击后响应
         *
         * @param commentInfo 被点击的item所包含的数据
         */
        public void onItemClick(CommentInfo commentInfo);
    }
}
