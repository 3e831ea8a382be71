/*
 * Shows a post's image grid and plays its GIF images one at a time in an overlay ImageView laid
 * over the matching grid cell. setMediaData hands the URL list to the grid and stores the list and
 * media type that hasValidImage, restartLoop and the playback loop read. restartLoop starts the
 * loop at the first GIF. Each finished GIF posts a delayed message whose handler advances
 * currentIndex and loads the next GIF, wrapping around the list. stopPlayback cancels pending
 * messages and clears the overlay so the view can be reused, while destroy also drops the handler.
 */
package com.elnenor.socialitylib.listmediacontrol;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.ui.widget.FriendCircleImageContainer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 动态媒体布局视图
 * 管理动图图像和循环播放
 */
public class DynamicMediaLayout extends RelativeLayout {

    /**
     * Grid of all images, and the source of the size and position the overlay copies for each GIF.
     */
    private FriendCircleImageContainer imageContainer;
    private ImageView gifImageView;
    /**
     * Shared by the loop handler, hasValidImage and loadCurrentMedia, and replaced by each
     * setMediaData call.
     */
    private List<OpusDetailInfo.ImgUrlsBean> imgUrls;
    private int mediaType;

    /**
     * Index into imgUrls of the GIF being shown; loadCurrentMedia may move it forward to the next
     * GIF.
     */
    private int currentIndex = 0;
    private Handler loopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This message code is the one loadCurrentMedia posts when a GIF finishes, so only
            // that message advances the loop.
            if (msg.what == 0x123) {
                // This step moves one past the current item and wraps to 0 at the end.
                // loadCurrentMedia then skips forward to a GIF. With [gif, jpg, gif] and index 0,
                // the step gives 1 and the scan lands on 2; from 2 it wraps to 0.
                currentIndex++;
                if (currentIndex >= imgUrls.size()) {
                    currentIndex = 0;
                }
                loadCurrentMedia();
            }
        }
    };

    public DynamicMediaLayout(Context context) {
        this(context, null);
    }

    public DynamicMediaLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicMediaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The grid is added first, so the overlay is drawn above it and covers one cell at a time.
     */
    private void initViews(Context context) {
        // 创建图片容器
        imageContainer = new FriendCircleImageContainer(context);
        LayoutParams params = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        );
        addView(imageContainer, params);

        // 创建GIF显示视图
        gifImageView = new ImageView(context);
        LayoutParams gifParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        );
        // The overlay stays hidden until a GIF has actually decoded.
        gifImageView.setVisibility(View.GONE);
        addView(gifImageView, gifParams);
    }

    /**
     * 检查是否有有效图像
     */
    public boolean hasValidImage() {
        // Only media type 1 with at least one URL that ViewUtils.isGifPath accepts counts as
        // playable. The selector relies on this to decide which list rows may play.
        if (mediaType != 1 || imgUrls == null) {
            return false;
        }

        for (int i = 0; i < imgUrls.size(); i++) {
            if (ViewUtils.isGifPath(imgUrls.get(i).image_url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载当前媒体
     */
    private void loadCurrentMedia() {
        // Scans forward from currentIndex to the first GIF URL, wrapping to the start of the list.
        // If there is none at all, nothing loads and no further message is posted, so the loop
        // stays idle until restartLoop.
        for (int n = 0; n < imgUrls.size(); n++) {
            // The index wraps modulo the list size. With 3 URLs and currentIndex 2, n = 1 checks
            // index 0.
            int i = (currentIndex + n) % imgUrls.size();
            if (!ViewUtils.isGifPath(imgUrls.get(i).image_url)) {
                continue;
            }
            currentIndex = i;

            // Hiding the overlay before moving it keeps the previous GIF from briefly showing over
            // the new cell.
            gifImageView.setVisibility(View.GONE);
            LayoutParams params = (LayoutParams) gifImageView.getLayoutParams();
            // The grid's child at the same index supplies the size and offsets. The grid's
            // children must therefore line up one-to-one with imgUrls and be laid out already, or
            // the overlay lands in the wrong place.
            params.width = imageContainer.getChildAt(currentIndex).getWidth();
            params.height = imageContainer.getChildAt(currentIndex).getHeight();
            params.leftMargin = imageContainer.getChildAt(currentIndex).getLeft();
            params.topMargin = imageContainer.getChildAt(currentIndex).getTop();
            gifImageView.setLayoutParams(params);

            // Forcing a GifDrawable decode makes a non-animated result fail the instanceof check
            // below. RESOURCE caches the decoded result on disk.
            RequestOptions options = new RequestOptions()
                    .decode(GifDrawable.class)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

            Glide.with(getContext())
                    .load(imgUrls.get(currentIndex).image_url)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                   Target<Drawable> target, boolean isFirstResource) {
                            // A failed load posts no further message, so the loop halts here until
                            // restartLoop is called again.
                            gifImageView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                     Target<Drawable> target, DataSource dataSource,
                                                     boolean isFirstResource) {
                            try {
                                if (resource instanceof GifDrawable) {
                                    gifImageView.setVisibility(View.VISIBLE);
                                    // The white background hides the static grid cell underneath
                                    // while the animation plays.
                                    gifImageView.setBackgroundColor(Color.WHITE);
                                    // gif图片只播放1次
                                    GifDrawable gifDrawable = (GifDrawable) resource;
                                    // One pass per load keeps the animation in step with the delay
                                    // computed below. The handler then loads the next GIF instead
                                    // of repeating this one.
                                    gifDrawable.setLoopCount(1);
                                    // 获得动画时长
                                    int duration = 0;
                                    // The total play time is not read directly. It is reached by
                                    // reflection through GifDrawable internals to the GifDecoder,
                                    // whose per-frame delays are summed.
                                    Drawable.ConstantState constantState = gifDrawable.getConstantState();
                                    if (null != constantState) {
                                        Object frameLoader = getFieldValue(constantState, "frameLoader");
                                        if (null != frameLoader) {
                                            Object gifDecoder = getFieldValue(frameLoader, "gifDecoder");
                                            if ((null != gifDecoder) && (gifDecoder instanceof GifDecoder)) {
                                                // The sum is in milliseconds. Frames of 100, 100 and
                                                // 200 give a 400 ms delay before the next message.
                                                int totalDelay = 0;
                                                for (int i = 0; i < gifDrawable.getFrameCount(); i++) {
                                                    int gifCurFrameTime = ((GifDecoder) gifDecoder).getDelay(i);
                                                    totalDelay += gifCurFrameTime;
                                                }
                                                duration = totalDelay;
                                            }
                                        }
                                        // If any reflection step returns null, duration stays 0
                                        // and the next GIF is requested right away.
                                        Log.e("Glide4.0", "gif播放一次动画时长duration:" + duration);
                                    }
                                    ((GifDrawable) resource).start();
                                    // 动画播放完后切换到下一张
                                    loopHandler.sendEmptyMessageDelayed(0x123, duration);
                                }
                            } catch (Throwable t) {
                                // 忽略异常
                            }
                            // Returning false lets Glide still put the drawable into gifImageView.
                            // A Throwable caught above before the message is posted leaves the
                            // loop stopped.
                            return false;
                        }
                    })
                    .into(gifImageView);
            break;
        }
    }

    /**
     * 反射获取变量
     *
     * @param object    对象
     * @param fieldName 变量名
     * @return 变量值
     * @throws Exception 异常
     */
    public Object getFieldValue(Object object, String fieldName) throws Exception {
        if (null == object) {
            return null;
        }
        if (TextUtils.isEmpty(fieldName)) {
            return null;
        }
        // The loop walks up the superclass chain until Object, so inherited private fields are
        // found too. It returns null if no class declares the name.
        Class clazz = object.getClass();
        while (clazz != Object.class) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    /**
     * 重启循环播放
     */
    public void restartLoop() {
        // Removing pending messages first leaves a single loop chain running, even if restartLoop
        // is called repeatedly.
        if (mediaType == 1) {
            loopHandler.removeCallbacksAndMessages(null);
            currentIndex = 0;
            loadCurrentMedia();
        }
    }

    /**
     * 停止播放并清理资源
     */
    public void destroy() {
        loopHandler.removeCallbacksAndMessages(null);
        // destroy is final for this instance. stopPlayback is the variant that keeps the handler
        // for later restarts.
        loopHandler = null;
        gifImageView.setVisibility(View.GONE);
        gifImageView.setBackgroundColor(Color.TRANSPARENT);
        try {
            // Clearing the Glide request stops any in-flight load from showing the overlay again
            // after it was hidden.
            Glide.with(getContext()).clear(gifImageView);
        } catch (Exception ignored) {
        }
    }

    public void setMediaData(List<OpusDetailInfo.ImgUrlsBean> imgUrls, int mediaType) {
        gifImageView.setVisibility(View.GONE);
        this.imgUrls = imgUrls;
        this.mediaType = mediaType;

        // The grid gets the same list, which keeps its child indices aligned with the indices
        // loadCurrentMedia uses.
        imageContainer.setImageList(imgUrls, mediaType);
    }

    /**
     * 停止播放但不销毁
     */
    public void stopPlayback() {
        loopHandler.removeCallbacksAndMessages(null);
        gifImageView.setVisibility(View.GONE);
        gifImageView.setBackgroundColor(Color.TRANSPARENT);
        try {
            Glide.with(getContext()).clear(gifImageView);
        } catch (Exception ignored) {
        }
    }

    /**
     * 设置item高度
     */
    public void setItemHeight(int itemHeight){
        imageContainer.setItemHeight(itemHeight);
    }

    /**
     * 设置item之间的间距
     */
    public void setItemSpacing(int itemSpacing){
        imageContainer.setItemSpacing(itemSpacing);
    }

    /**
     * 设置item宽度
     */
    public void setItemWidth(int itemWidth){
        imageContainer.setItemWidth(itemWidth);
    }

    /**
     * 设置item之间的行距
     */
    public void setLineSpacing(int lineSpacing){
        imageContainer.setLineSpacing(lineSpacing);
    }

    /**
     * 设置点击事件监听
     */
    public void setOnItemClickListener(FriendCircleImageContainer.ItemClickListener listener){
        imageContainer.setOnItemClickListener(listener);
    }
}
