/*
 * A full-screen share sheet that inflates its layout, wires five channel buttons plus close,
 * backdrop and action views, and turns an OpusShareInfo or a SharePicInfo into the ShareBaseInfo
 * it holds. Each conversion can start a Glide download and save the bitmap to a local file,
 * filling share_local_img later, so a share tapped before the download ends carries no local
 * image. A channel tap stamps a channel number from 1 to 5 onto the held info and posts it, with
 * the context, to SocialCenterManager as event code 8001, then notifies the OnShareClickListener.
 * setUserId switches which action views are shown.
 */
package com.elnenor.socialitylib.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.UserPrefs;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.levelinfo.ShareBaseInfo;
import com.elnenor.socialitylib.bean.levelinfo.ShareInfo;
import com.elnenor.socialitylib.bean.levelinfo.SharePicInfo;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;

/**
 * 分享更多窗口布局类
 */
public class ShareMoreView extends RelativeLayout {
    /**
     * The number in each name is the share_channel value the click listener assigns, matched by
     * identity, not by layout order.
     */
    private TextView channelButton1, channelButton2, channelButton3, channelButton4, channelButton5;
    private View contentLayer;

    private OnShareClickListener shareClickListener;

    /**
     * The info sent on a channel tap; stays null until a setShareInfo call, and every tap is
     * ignored while it is null.
     */
    private ShareBaseInfo shareInfo;
    private Context context;

    /**
     * Public so SharePopup can attach its own click listeners to these views.
     */
    public TextView actionLabel;
    public TextView secondaryAction;
    public TextView reportAction;
    public TextView tertiaryAction;
    public TextView closeView;
    public RelativeLayout backdrop;

    public interface OnShareClickListener {
        /**
         * 分享回调
         */
        void onShare();
    }

    public ShareMoreView(Context context) {
        this(context, null);
    }

    public ShareMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * 准备分享信息，并且在没有本地图片的情况下下载图片
     *
     * @param picInfo 图片信息
     */
    private ShareBaseInfo prepareShareInfo(final SharePicInfo picInfo) {
        // Rewrites share_letters in place, e.g. letters "abc" and content "xyz" give "#abc# xyz";
        // the same object is mutated and returned, so preparing it twice wraps the text again.
        picInfo.share_letters = "#" + picInfo.share_letters + "# " + picInfo.share_content;
        if (picInfo.share_local_img == null) {
            //在没有本地图片引用的情况下才去下载，否则不需要下载
            Glide
                    .with(context)
                    .asBitmap()
                    .centerCrop()
                    .override(640, 640)
                    .load(picInfo.share_img)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Runs after the asynchronous load; until then share_local_img stays
                            // null on the object this view already holds.
                            picInfo.share_local_img = ViewUtils.saveBitmapWithTimestamp(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
        }
        return picInfo;
    }

    /**
     * 将作品转换成分享信息，并且将作品的图片下载下来
     *
     * @param shareInfo 作品分享信息
     */
    private ShareInfo toShareInfo(final OpusShareInfo shareInfo) {
        final ShareInfo info = new ShareInfo();
        // A null input yields an empty ShareInfo rather than null, so taps are not blocked and
        // still dispatch it.
        if (shareInfo == null) return info;

        info.share_content = shareInfo.content;
        info.share_img = shareInfo.share_img_url;
        info.invite_page_url = shareInfo.share_url;
        info.share_letters = shareInfo.share_letters;
        info.share_title = shareInfo.title;
        // Overwrites the assignment two lines up: letters "abc", url "U" and content "xyz" give
        // "#abc#U xyz".
        info.share_letters = "#" + shareInfo.share_letters + "#" + shareInfo.share_url + " " + shareInfo.content;

        // Unlike prepareShareInfo, this always downloads the cover, cropped to 640 by 640, and
        // records the saved file path in share_local_img when it is ready.
        Glide
                .with(context)
                .asBitmap()
                .centerCrop()
                .override(640, 640)
                .load(shareInfo.share_img_url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        info.share_local_img = ViewUtils.saveBitmapWithTimestamp(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });

        return info;
    }

    private void initViews(Context context) {
        //加载布局
        View rootView = LayoutInflater.from(context).inflate(ResourceIds.share_more_view, null);
        //添加布局到根部局
        addView(rootView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setTag(false);
        // One listener serves all seven clickable views and tells them apart by identity.
        ShareMoreClickListener clickListener = new ShareMoreClickListener();

        //item View选择
        channelButton2 = (TextView) rootView.findViewById(IdRes2.share_channel2);
        channelButton5 = (TextView) rootView.findViewById(IdRes2.share_channel5);
        channelButton1 = (TextView) rootView.findViewById(IdRes2.share_channel1);
        channelButton3 = (TextView) rootView.findViewById(IdRes2.share_channel3);
        channelButton4 = (TextView) rootView.findViewById(IdRes2.share_channel4);
        //item View 点击事件绑定
        channelButton2.setOnClickListener(clickListener);
        channelButton5.setOnClickListener(clickListener);
        channelButton1.setOnClickListener(clickListener);
        channelButton3.setOnClickListener(clickListener);
        channelButton4.setOnClickListener(clickListener);

        contentLayer = rootView.findViewById(IdRes2.content_layer);
        //返回按钮
        closeView = rootView.findViewById(IdRes2.close_view);
        // SharePopup replaces these two bindings when it sets its own listener on the same views,
        // since a View keeps only one click listener.
        closeView.setOnClickListener(clickListener);
        backdrop = rootView.findViewById(IdRes2.backdrop);
        backdrop.setOnClickListener(clickListener);

        actionLabel = rootView.findViewById(IdRes2.action_label);
        secondaryAction = rootView.findViewById(IdRes2.secondary_action);
        tertiaryAction = rootView.findViewById(IdRes2.tertiary_action);
        reportAction = rootView.findViewById(IdRes2.report_action);


    }

    public void setContentVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden layer also gives up its space.
        contentLayer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnShareClickListener(OnShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * 设置作品分享信息
     *
     * @param shareInfo 作品分享信息
     */
    public void setShareInfo(OpusShareInfo shareInfo) {
        this.shareInfo = toShareInfo(shareInfo);
    }

    public void setUserId(String userUuid) {
        Drawable drawable;
        //判断是否自己
        if (UserPrefs.getUserId(getContext()).equals(userUuid)) {
            drawable = getResources().getDrawable(DrawableIds.ic_own_action);
            actionLabel.setText(StringRes2.own_action_text);
            secondaryAction.setVisibility(View.GONE);
            tertiaryAction.setVisibility(View.GONE);
            reportAction.setVisibility(View.VISIBLE);
        } else {
            drawable = getResources().getDrawable(DrawableIds.ic_other_action);
            actionLabel.setText(StringRes2.other_action_text);
            secondaryAction.setVisibility(View.VISIBLE);
            tertiaryAction.setVisibility(View.GONE);
            reportAction.setVisibility(View.GONE);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // intrinsic size first; the icon goes above the text.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        actionLabel.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * item点击监听器
     */
    class ShareMoreClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            //在没有分享信息的情况下无法分享
            if (shareInfo == null) return;

            HashMap<String, Object> shareInfoMap = new HashMap<>();
            shareInfoMap.put("context", context);

            // Any other bound view, such as close or backdrop, leaves share_channel at its
            // previous value and still dispatches.
            if (v == channelButton1) {
                shareInfo.share_channel = 1;
            } else if (v == channelButton2) {
                shareInfo.share_channel = 2;
            } else if (v == channelButton3) {
                shareInfo.share_channel = 3;
            } else if (v == channelButton4) {
                shareInfo.share_channel = 4;
            } else if (v == channelButton5) {
                shareInfo.share_channel = 5;
            }
            shareInfoMap.put("shareinfo", shareInfo);
            //分享
            SocialCenterManager.getInstance().handleEvent(new EventMessage<>(shareInfoMap, 8001));
            // Called only after handleEvent returns, so the listener runs after the share event
            // has been posted.
            if (shareClickListener != null) {
                shareClickListener.onShare();
            }
        }
    }

    /**
     * 设置图片分享信息
     *
     * @param picInfo 图片信息
     */
    public void setShareInfo(SharePicInfo picInfo) {
        // picInfo must be non-null, as prepareShareInfo reads and rewrites its fields.
        this.shareInfo = prepareShareInfo(picInfo);
    }
}
