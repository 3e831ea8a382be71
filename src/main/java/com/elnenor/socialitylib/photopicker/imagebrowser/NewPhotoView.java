/*
 * A pager page that shows one picked item: either a local album Media or a server MediaData, with
 * the loading path chosen by its type. Local images, local videos and server gifs load through
 * Glide into the inherited photoView; the image and gif loads report back through listeners that
 * call showImage or showLoadError. Other server images are downloaded in full by ImageDownloadTask
 * on a background thread and shown in the tiled zoomImageView. That view's imageEventListener then
 * hides photoView and, when allowed, attaches the long-press save handler. Tapping the play icon
 * starts video playback unless a voice call is active.
 */
package com.elnenor.socialitylib.photopicker.imagebrowser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.DrawableIds;
import app.res.StringRes2;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;
import app.media.util.VideoCompressor;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.photoview.AbsPhotoPage;

import com.elnenor.media.AVInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class NewPhotoView extends AbsPhotoPage implements View.OnClickListener
{
    /**
     * Package-visible so ShowImageTask can give it the downloaded file; only server non-gif images
     * are shown here.
     */
    SubsamplingScaleImageView zoomImageView;
    /**
     * Package-visible because ShowImageTask shows or hides it by MediaData type; onClick only
     * reacts to taps on this view.
     */
    ImageView playIcon;
    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView errorText;
    /**
     * The object last passed to setData; its runtime type decides both how it is loaded and what
     * onClick plays.
     */
    private Object data;

    /**
     * Set true by showImage and false by showLoadError, then reported to the save listener on long
     * press.
     */
    private boolean loaded;
    /**
     * Set only for MediaData items and always to photo_url, even when the image actually
     * downloaded was raw_photo_url.
     */
    private String photoUrl;
    private SaveImageListener saveImageListener;

    /**
     * Set by onClose and passed through to the save listener so it can tell a closed page apart.
     */
    boolean closed = false;

    /**
     * Defaults to true; read only when zoomImageView finishes loading, to decide whether long
     * press is attached.
     */
    private boolean canSaveImage = true;

    public NewPhotoView(@NonNull Context context)
    {
        super(context);
        // Alpha zero, so the page behind shows through; zooming stays off until showImage turns it
        // on after a successful load.
        photoView.setBackgroundColor(0x00ffffff);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setZoomable(false);
        photoView.setIsResetMatrix(false);
        zoomImageView = new SubsamplingScaleImageView(getContext());
        // Double tap zooms over 250 ms, and the scale runs from fitting inside the page up to 5x.
        zoomImageView.setDoubleTapZoomDuration(250);
        zoomImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        zoomImageView.setMaxScale(5f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added after the inherited views, so in this FrameLayout it draws above photoView.
        addView(zoomImageView, lp);

        playIcon = new ImageView(getContext());
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        playIcon.setImageResource(DrawableIds.ic_play_video);
        // INVISIBLE rather than GONE; it becomes visible for local videos and, through
        // ShowImageTask, for type-2 items.
        playIcon.setVisibility(INVISIBLE);
        playIcon.setOnClickListener(this);
        addView(playIcon, lp);

        // One centered column holding the spinner above the error text, both hidden until a load
        // starts or fails.
        lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        addView(loadingLayout, lp);


        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        loadingBar = new ProgressBar(context);
        // The indeterminate drawable can be null, so the white tint is applied only when one
        // exists.
        if (loadingBar.getIndeterminateDrawable() != null)
        {
            loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        loadingBar.setVisibility(GONE);
        loadingLayout.addView(loadingBar, llp);


        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;
        errorText = new TextView(context);
        errorText.setVisibility(GONE);
        errorText.setTextColor(0xffff0052);
        errorText.setTextSize(12);
        loadingLayout.addView(errorText, llp);
    }



    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Besides the inherited reset, animates zoomImageView back to its minimum scale around its
     * current center.
     */
    @Override
    public void resetScale()
    {
        super.resetScale();
        if(zoomImageView != null)
        {
            SubsamplingScaleImageView.AnimationBuilder tween = zoomImageView.animateScaleAndCenter(zoomImageView.getMinScale(), zoomImageView.getCenter());
            // The animation builder can come back null, so it is started only when one is
            // returned.
            if(tween != null)
            {
                tween.start();
            }
        }
    }


    /**
     * Reached from both Glide listeners, LoadFailedTask, ShowImageTask and imageEventListener; it
     * clears loaded and swaps the spinner for a fixed message.
     */
    protected void showLoadError()
    {
        loaded = false;
        loadingBar.setVisibility(GONE);
        errorText.setVisibility(VISIBLE);
        errorText.setText("图片加载失败！");
    }

    /**
     * Used by the gif loads for both Media and MediaData; returning false from either callback
     * lets Glide go on and update the target itself.
     */
    private RequestListener glideListener = new RequestListener()
    {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource)
        {
            if(e != null)
            {
                e.printStackTrace();
            }
            showLoadError();
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource)
        {
            showImage();
            return false;
        }
    };



    /**
     * Sets loaded, hides the spinner and error, and only now enables zooming on photoView.
     */
    protected void showImage()
    {
        loaded = true;
        loadingBar.setVisibility(GONE);
        errorText.setVisibility(GONE);

        photoView.setZoomable(true);
    }

    /**
     * Left empty because loading state is driven by the Glide listeners and imageEventListener
     * instead.
     */
    @Override
    public void onImageLoaded(Object bmp)
    {
    }

    @Override
    public void onClick(View v)
    {
        if (playIcon == v)
        {
            // The call check comes before the data check, so during a voice call a tap only shows
            // the tip and plays nothing.
            if(VoiceCallManager.getInstance(getContext()).isInCall())
            {
                ToastUtils.show(getContext(), getResources().getString(StringRes2.in_call_tip), Toast.LENGTH_SHORT);
                return;
            }
            if(data == null)
            {
                return;
            }
            if(data instanceof Media)
            {
                Media media = (Media)data;
                // Probes the local file for width, height and rotation; if probing returns null,
                // nothing plays.
                AVInfo avInfo = VideoCompressor.probeInfo(media.path, false);
                if(avInfo != null) {
                    VideoPlayInfo mVideoPlayInfo = new VideoPlayInfo();
                    mVideoPlayInfo.mVideoPath = media.path;
                    mVideoPlayInfo.mFirstFramePath = null;
                    mVideoPlayInfo.mVideoWidth = avInfo.width;
                    mVideoPlayInfo.mVideoHeight = avInfo.height;
                    mVideoPlayInfo.mVideoRotation = avInfo.videoRotation;
                    ViewUtils.playVideo(getContext(), mVideoPlayInfo);
                }
            }
            else if(data instanceof MediaData)
            {
                MediaData mediaData = (MediaData) data;
                VideoPlayInfo mVideoPlayInfo = new VideoPlayInfo();
                mVideoPlayInfo.mVideoPath = mediaData.video_url;
                mVideoPlayInfo.mFirstFramePath = mediaData.raw_photo_url;
                mVideoPlayInfo.mVideoWidth = mediaData.width;
                mVideoPlayInfo.mVideoHeight = mediaData.height;
                ViewUtils.playVideo(getContext(), mVideoPlayInfo, false);
            }
        }
    }

    @Override
    public void onClose()
    {
        closed = true;
        // Gif loads started after this pass a null glideListener.
        glideListener = null;
    }

    /**
     * Clears long press at once; a value of true only re-attaches it when zoomImageView next
     * finishes loading.
     */
    public void setCanSaveImage(boolean canSaveImage)
    {
        this.canSaveImage = canSaveImage;
        zoomImageView.setOnLongClickListener(null);
    }

    @Override
    public void setData(Object data)
    {
        this.data = data;
        if(this.data instanceof Media)
        {
            Media media = (Media)this.data;
            String url = media.path;

            if(media.isImage())
            {
                // Local images are shown only in photoView, so the tiled view is hidden and the
                // spinner shown until a listener fires.
                loadingBar.setVisibility(VISIBLE);
                playIcon.setVisibility(INVISIBLE);
                zoomImageView.setVisibility(GONE);
                if(ViewUtils.isGifPath(url))
                {
                    // Gifs are decoded as animated GIFs and cached as the decoded resource;
                    // results arrive through the shared glideListener.
                    Glide
                            .with(getContext())
                            .asGif()
                            .load(url)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .listener(glideListener)
                            .into(photoView)
                    ;
                }
                else
                {
                    // thumbnail(0.1f) shows a tenth-size version first, and this inline listener
                    // is unaffected by onClose nulling glideListener.
                    Glide
                            .with(getContext())
                            .load(url)
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(new RequestListener<Drawable>()
                            {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                                {
                                    if(e != null)
                                    {
                                        e.printStackTrace();
                                    }
                                    showLoadError();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                                {
                                    showImage();
                                    return false;
                                }
                            })
                            .into(photoView);
                }
            }
            else
            {
                // Local videos get only a cross-faded thumbnail frame and the play icon; with no
                // listener and no spinner, loaded stays false.
                playIcon.setVisibility(VISIBLE);
                Glide
                        .with(getContext())
                        .load(url)
                        .thumbnail(0.1f)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(photoView);
            }
        }
        else if(this.data instanceof MediaData)
        {
            MediaData mediaData = (MediaData)this.data;
            photoUrl = mediaData.photo_url;
            // photoUrl is set before the type split, so long press always reports photo_url for
            // server items.
            loadingBar.setVisibility(VISIBLE);

            if(ViewUtils.isGifPath(mediaData.photo_url))
            {
                // Server gifs also stay in photoView, because the tiled view is not used for them.
                zoomImageView.setVisibility(GONE);
                Glide
                        .with(getContext())
                        .load(mediaData.photo_url)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .listener(glideListener)
                        .into(photoView)
                ;
            }
            else
            {
                String media_url_fuzzy = mediaData.media_url_fuzzy;
                // Type 1 downloads photo_url; every other type downloads raw_photo_url.
                String photoUrl = mediaData.type == 1 ? mediaData.photo_url : mediaData.raw_photo_url;

                // When media_url_fuzzy is set, it fills photoView while the full image downloads,
                // except for type-2 items.
                if (!TextUtils.isEmpty(media_url_fuzzy) && mediaData.type != 2)
                {
                    Glide
                            .with(getContext())
                            .load(media_url_fuzzy)
                            .into(photoView);
                }

                // Each call starts its own thread; the outcome returns through photoView.post in
                // ShowImageTask or LoadFailedTask.
                new Thread(new ImageDownloadTask(this, photoUrl, mediaData)).start();
            }
        }
    }

    /**
     * Forwards the listener to both child views, so a tap lands on the same handler whichever one
     * is showing.
     */
    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l)
    {
        super.setOnClickListener(l);
        photoView.setOnClickListener(l);
        zoomImageView.setOnClickListener(l);
    }

    /**
     * Consumes the long press (returns true) and reports photoUrl with the current loaded and
     * closed flags; it does nothing without a save listener.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            if(saveImageListener != null)
            {
                saveImageListener.onSaveImage(photoUrl, isLoaded(), closed);
            }
            return true;
        }
    };

    public void setOnSaveImageListener(SaveImageListener saveImageListener)
    {
        this.saveImageListener = saveImageListener;
    }

    /**
     * Attached to zoomImageView by ShowImageTask before setImage, so the tiled load outcome
     * reaches showImage or showLoadError.
     */
    SubsamplingScaleImageView.DefaultOnImageEventListener imageEventListener = new SubsamplingScaleImageView.DefaultOnImageEventListener()
    {
        @Override
        public void onImageLoaded()
        {
            super.onImageLoaded();
            // Once the full image is drawn, the placeholder in photoView is hidden and its
            // drawable dropped.
            photoView.setVisibility(GONE);
            photoView.setImageDrawable(null);

            // Long press is offered only when saving is allowed and the play icon is not showing,
            // so type-2 items never get it.
            if(canSaveImage && playIcon.getVisibility() != View.VISIBLE)
            {
                zoomImageView.setOnLongClickListener(longClickListener);
            }
            else
            {
                zoomImageView.setOnLongClickListener(null);
            }

            showImage();
        }

        @Override
        public void onImageLoadError(Exception e)
        {
            super.onImageLoadError(e);
            showLoadError();
        }
    };
}
