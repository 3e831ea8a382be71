/*
 * Shows a list of CommentInfo rows in a RecyclerView. The item layout and the name colors follow
 * the OpusPageIn value set by setPageIn. Each view holder loads the avatar with Glide, renders the
 * nickname and text through SmileyRepository, and shows the reply target when the comment has one.
 * Taps and long presses on a row go through a GestureDetector to the OnCommentClickListener, while
 * the avatar and the reply name open TaInfoActivity. The adapter holds the caller's own ArrayList,
 * so changes to that list need the usual notify calls.
 */
package com.elnenor.socialitylib.commentviewpage;

import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.BaseNotifyInfo;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.discovery.OpusPageIn;
import com.elnenor.socialitylib.mine.TaInfoActivity;
import com.elnenor.socialitylib.ui.widget.RoundedImageView;
import com.elnenor.socialitylib.ui.widget.emoji.SmileyRepository;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class OpusCommentAdapter extends RecyclerView.Adapter<OpusCommentAdapter.OpusCommentViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied; a null list shows no rows.
     */
    private ArrayList<CommentInfo> comments;
    private OnCommentClickListener itemClickListener;
    /**
     * Null until setPageIn is called, which selects the pager layout and the
     * socialitylib_color_333333 name colors.
     */
    private OpusPageIn pageIn;

    public OpusCommentAdapter(Context context, ArrayList<CommentInfo> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull OpusCommentViewHolder holder, int position) {
        // Does not check the list for null, but RecyclerView only binds positions below
        // getItemCount, which is 0 for a null list.
        holder.bind(comments.get(position), position);
    }

    @NonNull
    @Override
    public OpusCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout is fixed when a holder is created, so setPageIn must be called before the
        // adapter first creates rows; later calls only change the colors that bind reads.
        if (pageIn == OpusPageIn.OPUS_DETAIL)
            view = LayoutInflater.from(context).inflate(R.layout.s_item_opus_detail_comment, parent, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.s_item_opus_viewpager_comment, parent, false);
        return new OpusCommentViewHolder(view);
    }

    public void setPageIn(OpusPageIn pageIn) {
        this.pageIn = pageIn;
    }

    public class OpusCommentViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView avatarImage;
        TextView nicknameText, timeText, contentText, replyLabel, replyNicknameText;
        ImageView vipIcon, replyVipIcon;
        RelativeLayout contentLayout;
        LinearLayout replyContainer;
        View itemView;
        private GestureDetector gestureDetector;
        private CommentInfo commentInfo;
        private int position;

        OpusCommentViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.avatarImage = itemView.findViewById(R.id.user_head_image);
            this.nicknameText = itemView.findViewById(R.id.user_name_text);
            this.replyLabel = itemView.findViewById(R.id.socialitylib_comment_reply_tv);
            this.replyNicknameText = itemView.findViewById(R.id.socialitylib_comment_reply_name_tv);
            this.replyContainer = itemView.findViewById(R.id.socialitylib_reply_container);
            this.timeText = itemView.findViewById(R.id.user_time_text);
            this.contentText = itemView.findViewById(R.id.user_comment_text);
            this.contentLayout = itemView.findViewById(R.id.user_info_layout);
            this.vipIcon = itemView.findViewById(R.id.user_vip_flag_image);
            this.replyVipIcon = itemView.findViewById(R.id.reply_vip_flag_image);

            // Each holder gets its own detector, built with the adapter's context.
            this.gestureDetector = new GestureDetector(context, new GestureListener());
            bindTouchListener();
        }

        private void bindTouchListener() {
            this.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // All touches on the row go to the detector, which is where taps and long
                    // presses are recognized.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        /**
         * Every branch sets the visibility of the VIP and reply views, so a recycled holder does
         * not show the previous comment's VIP or reply state.
         */
        public void bind(final CommentInfo commentInfo, int position) {
            // Stored so the gesture callbacks report the comment and position from the latest
            // bind, not the current adapter position.
            this.commentInfo = commentInfo;
            this.position = position;
            // A new SmileyRepository is built on each bind and used for both the nickname and the
            // content.
            final SmileyRepository reply = new SmileyRepository(context);
            String nickName = commentInfo.nickname;
            //头像
            Glide.with(context)
                    .load(commentInfo.user_icon)
                    .centerCrop()
                    .into(avatarImage);

            //昵称
            nicknameText.setText(reply.replaceWithSpans(nickName, 28));
            //时间
            timeText.setText(ViewUtils.formatPublishTime(commentInfo.offline_time));
            //文字
            contentText.setText(reply.replaceWithSpans(commentInfo.content, 30));
            //回复信息
            final BaseNotifyInfo to_cmt_info = commentInfo.to_cmt_info;
            // The reply part appears only when there is a target and it has a nickname; a target
            // with an empty name is shown like a plain comment.
            if (to_cmt_info != null && !TextUtils.isEmpty(to_cmt_info.nickname)) {
                replyLabel.setVisibility(View.VISIBLE);
                replyNicknameText.setVisibility(View.VISIBLE);
                replyNicknameText.setText(commentInfo.to_cmt_info.nickname);

                // VIP reply names are white with the VIP icon; other names use
                // socialitylib_color_d697c0 on the detail page and socialitylib_color_333333
                // elsewhere, including when pageIn is null.
                if (commentInfo.to_cmt_info.is_vip == 1) {
                    replyVipIcon.setVisibility(View.VISIBLE);
                    replyNicknameText.setTextColor(context.getResources().getColor(R.color.socialitylib_white));
                } else {
                    replyVipIcon.setVisibility(View.GONE);
                    if (pageIn == OpusPageIn.OPUS_DETAIL)
                        replyNicknameText.setTextColor(context.getResources().getColor(R.color.socialitylib_color_d697c0));
                    else
                        replyNicknameText.setTextColor(context.getResources().getColor(R.color.socialitylib_color_333333));
                }
            } else {
                replyLabel.setVisibility(View.GONE);
                replyNicknameText.setVisibility(View.GONE);
                replyVipIcon.setVisibility(View.GONE);
            }

            // Both the avatar and the reply nickname open TaInfoActivity for commentInfo.user_id,
            // the author of this comment.
            View.OnClickListener taInfoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaInfoActivity.start(context, commentInfo.user_id);
                }
            };
            avatarImage.setOnClickListener(taInfoClick);
            replyNicknameText.setOnClickListener(taInfoClick);
            // Same VIP rule as the reply name, applied to the author's name and icon.
            if (commentInfo.is_vip == 1) {
                vipIcon.setVisibility(View.VISIBLE);
                nicknameText.setTextColor(context.getResources().getColor(R.color.socialitylib_white));
            } else {
                vipIcon.setVisibility(View.GONE);
                if (pageIn == OpusPageIn.OPUS_DETAIL)
                    nicknameText.setTextColor(context.getResources().getColor(R.color.socialitylib_color_d697c0));
                else
                    nicknameText.setTextColor(context.getResources().getColor(R.color.socialitylib_color_333333));
            }
        }

        private class GestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown lets GestureDetector keep tracking the gesture, so it
                // can later report single taps and long presses.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(OpusCommentViewHolder.this.itemView, OpusCommentViewHolder.this.commentInfo);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                if (itemClickListener != null)
                    itemClickListener.onItemLongClick(OpusCommentViewHolder.this.itemView, OpusCommentViewHolder.this.commentInfo, position);
            }
        }

    }


    /**
     * Can be set or replaced at any time; holders read the field on each gesture, so existing rows
     * use the new listener.
     */
    public void setOnItemClickListener(OnCommentClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * onItemClick gets the row and its comment; onItemLongClick also gets the position recorded at
     * the last bind.
     */
    public interface OnCommentClickListener {
        public void onItemLongClick(View view, CommentInfo commentInfo, int position);

        public void onItemClick(View view, CommentInfo commentInfo);
    }

}
