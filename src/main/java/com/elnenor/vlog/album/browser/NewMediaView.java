/*
 * One pager page that shows a single media item. setData loads an image, a GIF or a video's cover
 * with Glide into the base photoView, and switches the spinner, error text and play button to
 * match. For image loads, the Glide listeners finish by calling either hideLoading, which also
 * enables zoom, or showLoadError. A SubsamplingScaleImageView is also added to the page and hidden
 * for images; reset animates it back to its minimum scale. setOnClickListener spreads a single tap
 * handler over the page and both image views.
 */
package com.elnenor.vlog.album.browser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.photoview.AbsPhotoPage;

import com.elnenor.camera21.R;
import com.elnenor.mediastore.model.Media;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elnenor.utils.NetworkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 媒体浏览中展示单张图片或视频封面的页面
 */
public class NewMediaView extends AbsPhotoPage
{
    protected TextView errorText;
    protected ProgressBar loadingBar;
    /**
     * Shown only for video items; MediaBrowserLayout sets its click listener on the selected page.
     */
    protected ImageView playButton;
    protected SubsamplingScaleImageView imageView;


    public NewMediaView(@NonNull Context context)
    {
        super(context);

        photoView.setBackgroundColor(0xffffff);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Zoom stays off until an image load succeeds and hideLoading turns it on; the video path
        // never calls hideLoading, so covers stay unzoomable.
        photoView.setZoomable(false);
        photoView.setIsResetMatrix(false);


        imageView = new SubsamplingScaleImageView(getContext());
        imageView.setDoubleTapZoomDuration(250);
        // The library accepts types 1-4 only (5 throws); centre-inside is its default.
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        // Pinch zoom on the large image view stops at five times scale.
        imageView.setMaxScale(5f);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, params);

        playButton = new ImageView(getContext());
        FrameLayout.LayoutParams playButtonLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playButtonLp.gravity = Gravity.CENTER;
        playButton.setImageResource(R.drawable.ic_21_album_media_player_big);
        playButton.setVisibility(View.INVISIBLE);
        addView(playButton, playButtonLp);


        // Holds the spinner and the error text stacked vertically in the centre of the page.
        FrameLayout.LayoutParams linearLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        addView(linear, linearLp);

        LinearLayout.LayoutParams loadingBarParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingBarParams.gravity = Gravity.CENTER;
        loadingBar = new ProgressBar(context);
        // Tinted white only when the progress bar has an indeterminate drawable; the null check
        // skips tinting otherwise.
        if (loadingBar.getIndeterminateDrawable() != null)
            loadingBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        // Hidden until setData starts an image load.
        loadingBar.setVisibility(View.GONE);
        linear.addView(loadingBar, loadingBarParams);

        LinearLayout.LayoutParams errorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorTextParams.gravity = Gravity.CENTER;
        errorText = new TextView(context);
        errorText.setVisibility(View.GONE);
        errorText.setTextColor(0xffff0052);
        errorText.setTextSize(12);
        linear.addView(errorText, errorTextParams);


    }

    @Override
    public void updateData(Object data)
    {
    }

    /**
     * Besides the base reset, animates the large image view back to its minimum scale around its
     * current centre.
     */
    @Override
    public void reset()
    {
        super.reset();
        if (imageView != null)
        {
            // 缩放动画回到最小比例
            SubsamplingScaleImageView.AnimationBuilder animation2 = imageView.animateScaleAndCenter(imageView.getMinScale(), imageView.getCenter());
            // When no builder is returned, the animation is skipped.
            if (animation2 != null)
            {
                animation2.start();
            }
        }
    }


    /**
     * Called by either Glide listener on failure; replaces the spinner with the error text.
     */
    protected void showLoadError()
    {
        loadingBar.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        errorText.setText("图片加载失败！");
    }

    /**
     * Called by either Glide listener on success; clears both indicators and enables zoom on
     * photoView.
     */
    protected void hideLoading()
    {
        loadingBar.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        photoView.setZoomable(true);
    }

    /**
     * Only sets isClosed; nothing else in this page reacts to it.
     */
    @Override
    public void onClose()
    {
        isClosed = true;

    }

    /**
     * Both listeners return false, so Glide still delivers the result to photoView after the
     * callback has updated the indicators.
     */
    private RequestListener<GifDrawable> gifListener = new RequestListener<GifDrawable>()
    {
        @Override
        public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource)
        {
            hideLoading();
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource)
        {
            if (e != null)
            {
                e.printStackTrace();
            }
            showLoadError();
            return false;
        }
    };
    /**
     * Same handling as gifListener, for non-GIF images loaded as plain drawables.
     */
    private RequestListener<Drawable> drawableListener = new RequestListener<Drawable>()
    {
        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
        {
            hideLoading();
            return false;
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
        {
            if (e != null)
            {
                e.printStackTrace();
            }
            showLoadError();
            return false;
        }
    };


    boolean isClosed = false;


    /**
     * Only Media items are handled; any other object leaves the page unchanged.
     */
    public void setData(Object data)
    {
        if (data instanceof Media)
        {
            Media media = ((Media) data);
            String path = media.getPath();
            if (media.isImage())
            {
                // The image path turns the spinner on and hides the large image view; a listener
                // later hides the spinner.
                loadingBar.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.GONE);
                // GIFs load as an animated GifDrawable and cache only the source data on disk.
                if (NetworkUtils.isGif(path))
                {
                    Glide.with(photoView.getContext())
                            .asGif()
                            .load(path)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .listener(gifListener)
                            .into(photoView);
                }
                else
                {
                    // Still images show a tenth-size thumbnail first and cache both the source and
                    // the decoded result.
                    Glide.with(photoView.getContext())
                            .load(path)
                            .thumbnail(0.1f)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .listener(drawableListener)
                            .into(photoView);
                }
            }
            else
            {
                // For videos the play button is shown and the path is loaded as an image,
                // cross-fading in from a tenth-size thumbnail and caching only the decoded result.
                // No listener is attached, so the spinner and zoom are left untouched.
                playButton.setVisibility(View.VISIBLE);
                Glide.with(photoView.getContext())
                        .load(path)
                        .thumbnail(0.1f)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(photoView);
            }
        }
    }


    /**
     * Registers the listener on the page and on both image views, so a tap on either child view
     * reaches the same handler.
     */
    public void setOnClickListener(@Nullable OnClickListener l)
    {
        super.setOnClickListener(l);
        photoView.setOnClickListener(l);
        imageView.setOnClickListener(l);
    }


}
