/*
 * Shows one notification row for a comment or a like on a post, and turns gestures on the row into
 * navigation. bindComment and bindLike record the item, the position and a mode, and both then use
 * bindInfo. bindInfo fills in the sender's name, badges, avatar and time, applies updateRelation
 * to the action area, and shows at most one preview of the post. A GestureDetector installed in
 * the constructor opens the post's detail screen on a single tap. For comment rows only, it
 * reports long presses to the listener set by the adapter. The gesture handlers read the item,
 * mode and position stored by the last bind.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorRes2;
import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.StringRes2;
import app.dialog.UrlRouter;
import app.dialog.ViewUtils;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.discovery.BaseNotifyInfo;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeInfo;
import com.elnenor.socialitylib.discovery.OpusDetailActivity;
import com.elnenor.socialitylib.topic.TopicActivity;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.SpreadTextView;
import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;
import com.elnenor.socialitylib.ui.widget.listener.StringItemListener;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.regex.Pattern;

public class NotifyHolder extends RecyclerView.ViewHolder {
    private final Context context;
    /**
     * Package-private so NotifyAdapter can attach the profile handler to the avatar and the
     * nickname.
     */
    RoundedImageView avatarView;
    TextView nicknameView;
    SpreadTextView contentView;
    ImageView iconView;

    LinearLayout actionLayout;
    public TextView relationView;
    public ImageView relationIcon;
    /**
     * NotifyAdapter attaches the chat or greet handler to this button and disables it while a
     * greeting is being requested.
     */
    public FrameLayout actionButton;

    RoundedImageView articleImageView;
    SpreadTextView articleTextView;
    TextView voiceView;
    TextView timeView;

    private ImageView authIcon;
    private ImageView vipIcon;

    View rootView;
    private CommentLongPressListener longPressListener;
    private CommentInfo commentInfo;
    private NotifyLikeInfo likeInfo;

    // 101 for a comment item, 100 for a like item
    private int viewMode;
    /**
     * The position given at bind time, reported back through onCommentLongPress. It changes only
     * when the row is bound again.
     */
    private int position;

    NotifyHolder(View itemView) {
        super(itemView);
        this.context = itemView.getContext();
        this.rootView = itemView;
        avatarView = itemView.findViewById(IdRes2.iv_avatar);
        nicknameView = itemView.findViewById(IdRes2.tv_nickname);
        contentView = itemView.findViewById(IdRes2.tv_content);
        contentView.setShowButton(false);
        contentView.setTouchAble(false);
        contentView.setLineSpacing(ViewUtils.toPixel(6), 1);
        iconView = itemView.findViewById(IdRes2.iv_like);
        actionLayout = (LinearLayout) itemView.findViewById(IdRes2.ll_action);
        relationView = itemView.findViewById(IdRes2.tv_relation);
        relationIcon = (ImageView) itemView.findViewById(IdRes2.iv_relation);
        actionButton = (FrameLayout) itemView.findViewById(IdRes2.fl_action);
        articleImageView = itemView.findViewById(IdRes2.iv_article);
        articleTextView = itemView.findViewById(IdRes2.tv_article);
        articleTextView.setShowButton(false);
        voiceView = itemView.findViewById(IdRes2.tv_voice);
        timeView = itemView.findViewById(IdRes2.tv_time);
        authIcon = itemView.findViewById(IdRes2.iv_auth);
        vipIcon = itemView.findViewById(IdRes2.iv_vip);

        // These are the avatar's params. Its 72 by 96 size matches the override used when bindInfo
        // loads the avatar through Glide.
        ConstraintLayout.LayoutParams articleParams = (ConstraintLayout.LayoutParams) avatarView.getLayoutParams();
        articleParams.width = ViewUtils.toPixel(72);
        articleParams.height = ViewUtils.toPixel(96);
        avatarView.setLayoutParams(articleParams);
        // The post thumbnail is 100 by 100, the same size as its Glide override in bindInfo.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) articleImageView.getLayoutParams();
        layoutParams.width = ViewUtils.toPixel(100);
        layoutParams.height = ViewUtils.toPixel(100);
        articleImageView.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams relationParams = relationView.getLayoutParams();
        relationParams.width = ViewUtils.toPixel(120);
        relationParams.height = ViewUtils.toPixel(50);
        relationView.setLayoutParams(relationParams);

        // All touches on the item view go through this detector, which tells single taps apart
        // from long presses.
        GestureDetector gestureDetector = new GestureDetector(context, new NotifyGestureListener());
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Shared by both bind methods. It clears articleTextView first, so a recycled row does not
     * keep the previous item's text when the new item has no text preview.
     */
    private void bindInfo(BaseNotifyInfo info) {
        articleTextView.setText("");
        nicknameView.setText(info.nickname);
        timeView.setText(ViewUtils.formatPublishTime(info.add_time));

        // Only the value 1 shows the badge; any other value hides it.
        if(info.authenticate_status == 1){
            authIcon.setVisibility(View.VISIBLE);
        } else {
            authIcon.setVisibility(View.GONE);
        }

        // The VIP flag also sets the nickname colour. Both branches set a colour, so a recycled
        // row never keeps the previous one.
        if(info.is_vip == 1) {
            vipIcon.setVisibility(View.VISIBLE);
            nicknameView.setTextColor(context.getResources().getColor(ColorRes2.vip_name));
        } else {
            vipIcon.setVisibility(View.GONE);
            nicknameView.setTextColor(context.getResources().getColor(ColorRes2.normal_name));
        }

        Glide.with(context).load(info.user_icon).override(ViewUtils.toPixel(72), ViewUtils.toPixel(96)).fitCenter().into(avatarView);
        // The relation is applied before the early return below, so rows without a post still get
        // the right action area.
        updateRelation(info.relation);

        // When no post is attached, all three preview views are hidden and nothing else is
        // changed.
        if (info.article_content == null) {
            articleImageView.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
            articleTextView.setVisibility(View.GONE);
            return;
        }
        BaseNotifyInfo.ArticleContent article_content = info.article_content;
        // 文章
        if (!TextUtils.isEmpty(article_content.image_url_fuzzy)) {
            voiceView.setVisibility(View.GONE);
            articleTextView.setVisibility(View.GONE);

            articleImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(article_content.image_url_fuzzy).override(ViewUtils.toPixel(100), ViewUtils.toPixel(100)).into(articleImageView);
        } else {
            articleImageView.setVisibility(View.GONE);
            // 语音
            if (!TextUtils.isEmpty(article_content.voice_url)) {// 语音文件url不为空
                voiceView.setVisibility(View.VISIBLE);
                // The duration is shown with an "s" suffix, so a voice_time of 15 displays as
                // "15s".
                voiceView.setText(article_content.voice_time + "s");
            } else {
                voiceView.setVisibility(View.GONE);
                //文本
                if (!TextUtils.isEmpty(article_content.content)) {
                    SmileyRepository sRepo = new SmileyRepository(context);
                    articleTextView.setVisibility(View.VISIBLE);
                    // Smiley codes in the post text are replaced with spans by SmileyRepository
                    // before display.
                    articleTextView.setTextWithState(sRepo.replaceWithSpans(article_content.content, 26), 0);
                    // A new listener is set on each bind, so taps on links always act for the
                    // row's current item.
                    articleTextView.setonClickListener(new StringItemListener() {
                        @Override
                        public void onItemClick(View v, String url) {
                            UrlRouter.getInstance().handleUrl(context, url);
                        }

                        @Override
                        public void onItemLongClick(View v, String topic) {
                            //解析出话题标题
                            int filterStr = Pattern.DOTALL;
                            // The pattern removes every bracketed single digit, and the result is
                            // trimmed. For example, "Travel [3]" becomes "Travel", and
                            // TopicActivity is launched with that title.
                            String regex = "\\[\\d]";
                            String topicTitle = Pattern.compile(regex, filterStr).matcher(topic).replaceAll("").trim();
                            TopicActivity.launch(context, topicTitle);
                        }
                    });
                }
            }
        }
    }

    /**
     * Relation 3 hides both the icon and the label, and leaves actionButton's enabled state as it
     * was. Relation 1 disables the button and shows the greeted icon. Relation 2 shows the chat
     * label, and any other value shows the greet label; each has its own text and background
     * colours.
     */
    public void updateRelation(int relation) {
        if (relation == 3) {
            relationIcon.setVisibility(View.GONE);
            relationView.setVisibility(View.GONE);
        } else if (relation == 1) {
            actionButton.setEnabled(false);
            relationView.setVisibility(View.GONE);
            relationIcon.setVisibility(View.VISIBLE);
            relationIcon.setImageResource(DrawableIds.ic_greeted);
        } else if (relation == 2) {
            actionButton.setEnabled(true);
            relationIcon.setVisibility(View.GONE);
            relationView.setVisibility(View.VISIBLE);
            relationView.setText(StringRes2.notify_chat);
            relationView.setTextColor(0xffee9452);
            ViewUtils.tintBackground(relationView, 0xfffff1e6);
        } else {
            actionButton.setEnabled(true);
            relationView.setVisibility(View.VISIBLE);
            relationIcon.setVisibility(View.GONE);
            relationView.setText(StringRes2.notify_greet);
            relationView.setTextColor(0xffa68afd);
            ViewUtils.tintBackground(relationView, 0xfff4f0ff);
        }
    }

    /**
     * The comment line is info.operation, a full-width colon, then the comment content. When info
     * is null, only the mode, position and hidden like icon change, and the rest of the row keeps
     * what it showed before.
     */
    public void bindComment(int position, CommentInfo info) {
        this.position = position;
        this.commentInfo = info;
        viewMode = 101;
        iconView.setVisibility(View.GONE);
        if (info == null) return;
        SmileyRepository sRepo = new SmileyRepository(context);
        contentView.setTextWithState(info.operation + "：" + sRepo.replaceWithSpans(info.content, 26), 1);

        bindInfo(info);
    }

    /**
     * Like rows show the like icon and the fixed notify_liked text where a comment row shows the
     * comment.
     */
    public void bindLike(int position, NotifyLikeInfo info) {
        this.position = position;
        this.likeInfo = info;
        viewMode = 100;
        iconView.setVisibility(View.VISIBLE);
        if (info == null) return;
        contentView.setText(StringRes2.notify_liked);
        bindInfo(info);
    }

    private class NotifyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture, so the detector keeps receiving events and can
            // recognise single taps and long presses.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            StatHelper.onEventRes(context, StringRes2.stat_notify_item_click);
            HashMap<String, Object> map = new HashMap<>();
            if (viewMode == 101) {
                map.put("art_id", String.valueOf(commentInfo.art_id));
                map.put("COMMENT_INFO", commentInfo);
                OpusDetailActivity.startWithParams(context, map);
            } else {
                map.put("art_id", String.valueOf(likeInfo.art_id));
                OpusDetailActivity.startWithParams(context, map);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (viewMode == 101 && longPressListener != null) {
                longPressListener.onCommentLongPress(position, commentInfo.user_id, commentInfo.art_id, commentInfo.cmt_id);
            }
        }
    }

    public void setLongPressListener(CommentLongPressListener l) {
        this.longPressListener = l;
    }

    /**
     * Receives the bound position and the ids of the comment that was long-pressed.
     */
    public interface CommentLongPressListener {
        void onCommentLongPress(int position, String userId, int artId, int cmtId);
    }
}
