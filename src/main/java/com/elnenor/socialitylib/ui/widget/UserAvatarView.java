/*
 * A rounded card that shows one media item, either a photo loaded with Glide or a video handled by
 * MatchVideoView. It forwards taps and playback changes to an OnAvatarListener. showMedia picks
 * the visible child by media.type, treating 1 as a photo and any other type as video, while
 * resumePlayback and pausePlayback only act on type 2. A tap calls onMediaClick for photos or for
 * the user's own content; otherwise it starts the video and reports onPlayChanged(true).
 * setAniBitmap covers the video with a still image, and setRadius applies one corner radius to the
 * card, the photo, the video and the transition image.
 */
package com.elnenor.socialitylib.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.res.IdRes2;
import app.res.ResourceIds;

import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.ui.widget.cardgroupview.MatchVideoView;
import com.bumptech.glide.Glide;

/**
 * 搭配卡片视图
 */

public class UserAvatarView extends RelativeLayout {
    private CardView cardView;
    private RoundedImageView photoView;
    private MatchVideoView videoView;
    private MediaData media;
    OnAvatarListener listener;
    /**
     * When true, taps always go to onMediaClick, even for a video.
     */
    boolean mine = false;
    private RoundedImageView transitionView;
    /**
     * Only checked by resumePlayback; the tap path starts playback regardless.
     */
    boolean playForbidden = false;


    public UserAvatarView(Context context) {
        this(context, null);
    }

    public UserAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserAvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        bindListeners();
    }

    private void bindListeners() {
        // The video view's play action is reported as onPlayChanged(true), and its share action is
        // forwarded as onVideoStop.
        videoView.setOnViewClickListener(new MatchVideoView.ViewClickListener() {
            @Override
            public void onPlayClick() {
                if (null != listener) {
                    listener.onPlayChanged(true);
                }
            }

            @Override
            public void onShareClick() {
                if (null != listener) {
                    listener.onVideoStop();
                }
            }
        });


        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any media has been set do nothing.
                if (media == null) {
                    return;
                }
                //点击事件要判断是否是照片卡片，是的话直接看大图  不是照片的话，判断新增的属性
                if (media.type == 1 || mine) {//是照片类型
                    if (null != listener) {
                        listener.onMediaClick();
                    }
                } else {
                    // Adds the texture view before laying it out for this media, the same order
                    // resumePlayback uses.
                    videoView.addTextureView();
                    videoView.updateTextureLayout(media);
                    if (null != listener) {
                        listener.onPlayChanged(true);
                    }
                }
            }
        });
    }

    private void initViews(Context context) {
        // Inflated with no parent, so the layout root's own params are dropped and replaced by the
        // match_parent params below.
        cardView = (CardView) LayoutInflater.from(context).inflate(ResourceIds.userAvatarLayout, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.addView(cardView, lp);
        // findViewById searches this view's children, so these lookups only work after the card
        // has been added above.
        photoView = (RoundedImageView) findViewById(IdRes2.photoImage);
        videoView = (MatchVideoView) findViewById(IdRes2.videoView);
        transitionView = (RoundedImageView) findViewById(IdRes2.transitionImage);
    }

    /**
     * 显示数据
     *
     * @param media
     * @param position
     */
    public void showMedia(MediaData media, int position) {
        // media must not be null, since its type is read straight away.
        this.media = media;
        //视频页面在切换数据的时候，如果是视频 照片转移动画条件都不满足，那就是视频
        if (media.type == 1) {
            photoView.setVisibility(VISIBLE);
            videoView.setVisibility(GONE);
            // centerCrop fills the rounded photo view without distorting the image.
            Glide.with(getContext()).load(media.photo_url).centerCrop().into(photoView);
        } else {
            photoView.setVisibility(GONE);
            videoView.setVisibility(VISIBLE);
            videoView.setData(media);
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlayback() {
        if (this.media != null) {
            // Only type 2 resumes, and only while playForbidden is false.
            if (this.media.type == 2) {
                if (!playForbidden) {
                    videoView.addTextureView();
                    videoView.updateTextureLayout(media);
                    if (null != listener) {
                        listener.onPlayChanged(true);
                    }
                }
            }
        }
    }

    public interface OnAvatarListener {
        void onPlayChanged(boolean isPlaying);

        void onMediaClick();

        void onVideoStop();
    }

    /**
     * 暂停播放
     */
    public void pausePlayback() {
        if (this.media != null) {
            if (this.media.type == 2) {
                // Releases the player instead of pausing it; resumePlayback adds a new texture
                // view to start again.
                videoView.releasePlayer();
                if (null != listener) {
                    listener.onPlayChanged(false);
                }
            }
        }
    }

    /**
     * 展示过渡效果用media对应的bitmap
     *
     * @param bitmap
     */
    public void setAniBitmap(Bitmap bitmap) {
        // A non-null bitmap hides the video behind the still image, and null brings the video
        // back.
        transitionView.setImageBitmap(bitmap);
        if (bitmap != null) {
            videoView.setVisibility(View.GONE);
            transitionView.setVisibility(View.VISIBLE);
        } else {
            videoView.setVisibility(View.VISIBLE);
            transitionView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置单个内容
     *
     * @param media
     */
    public void setData(MediaData media) {
        showMedia(media, 0);
    }

    /**
     * 设置是否为自己的内容
     *
     * @param isMine
     */
    public void setIsMine(boolean isMine) {
        this.mine = isMine;
        // The same flag is passed to the video view.
        videoView.setIsMine(isMine);
    }

    /**
     * 设置是否禁止恢复播放
     * @param playForbidden
     */
    public void setIsPlayForbidden(boolean playForbidden) {
        this.playForbidden = playForbidden;
    }

    public void setOnViewClickListener(OnAvatarListener listener) {
        this.listener = listener;
    }

    public void setRadius(float radius) {
        cardView.setRadius(radius);
        transitionView.setCornerRadius(radius);
        photoView.setCornerRadius(radius);
        videoView.setRadius(radius);
        // Redraws so the new radius shows at once.
        this.invalidate();
    }
}
