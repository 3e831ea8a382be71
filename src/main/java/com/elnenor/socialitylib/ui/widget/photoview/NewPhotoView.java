/*
 * One page of the photo browser. setData shows a Bitmap, a URL string, or a String[] of
 * {thumbnail, full} in one of several ways. GIFs go through Glide into the inherited photoView.
 * http(s) images are downloaded to a file on a background thread and shown in a
 * SubsamplingScaleImageView, with any thumbnail shown in photoView first. Other paths get a Glide
 * preview and are then passed to the scale view. showImage and showError track load state in
 * loaded. A long press offers saving through BottomMenuPopup and PhotoLoadTask, which is refused
 * once onClose has set closed.
 */
package com.elnenor.socialitylib.ui.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dialog.ViewUtils;

import cn.garmevio.photoview.AbsPhotoPage;

import com.elnenor.socialitylib.configure.PathConfig;
import com.elnenor.socialitylib.ui.widget.BottomMenuPopup;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class NewPhotoView extends AbsPhotoPage {
    private final LinearLayout loadingLayout;
    private final ProgressBar progressBar;
    private final TextView errorText;
    private final SubsamplingScaleImageView imageView;
    /**
     * Either the Bitmap or the resolved full-size URL. Saving uses it, and showError uses it to
     * choose its message.
     */
    private Object data;
    /**
     * True after showImage and false after showError; showSaveDialog requires it.
     */
    private boolean loaded;

    /**
     * Set by onClose; after that showSaveDialog opens no menu.
     */
    boolean closed = false;


    /**
     * When the scale view has finished loading, photoView is hidden and cleared. It may still hold
     * a thumbnail or Glide preview, and this leaves only the zoomable image visible.
     */
    SubsamplingScaleImageView.DefaultOnImageEventListener imageListener = new SubsamplingScaleImageView.DefaultOnImageEventListener() {
        @Override
        public void onImageLoaded() {
            super.onImageLoaded();
            photoView.setVisibility(GONE);
            photoView.setImageDrawable(null);
            showImage();
        }

        @Override
        public void onImageLoadError(Exception e) {
            super.onImageLoadError(e);
            showError();
        }

    };

    /**
     * Returning true consumes the long press so no click follows it.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showSaveDialog();
            return true;
        }
    };
    private boolean canSaveImage = true;

    public NewPhotoView(@NonNull Context context) {
        super(context);
        // photoView stays non-zoomable until showImage enables zoom after a successful load.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setZoomable(false);
        photoView.setIsResetMatrix(false);

        // Double-tap zoom lasts 250 ms; the image can shrink no further than fitting inside the
        // view, and can be zoomed up to 5 times.
        imageView = new SubsamplingScaleImageView(getContext());
        imageView.setDoubleTapZoomDuration(250);
        imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
        imageView.setMaxScale(5);
        addView(imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The loading layout is added after imageView, so it draws on top of the image, centered.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        addView(loadingLayout, lp);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;

        progressBar = new ProgressBar(context);
        if (progressBar.getIndeterminateDrawable() != null) {
            // The spinner is tinted white so it shows against the browser's dark background.
            progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        }
        progressBar.setVisibility(GONE);
        loadingLayout.addView(progressBar, llp);

        llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llp.gravity = Gravity.CENTER;

        errorText = new TextView(context);
        errorText.setVisibility(GONE);
        errorText.setTextColor(0xFFFF0052);
        errorText.setTextSize(12f);
        loadingLayout.addView(errorText, llp);

        // Both image views get the long-press listener, since either one may be showing the
        // picture.
        if (canSaveImage) {
            photoView.setOnLongClickListener(longClickListener);
            imageView.setOnLongClickListener(longClickListener);
        }

    }


    /**
     * Creates the save directory if it is missing. A URL maps to a name built from its cache key
     * with a .gif or .jpg extension, so saving the same URL twice targets the same file, which
     * showSaveDialog checks for. Any other data gets a timestamp name, so each save writes a new
     * file.
     */
    private String getSavePath(Object data) {
        String path = ViewUtils.getStorageRoot()+ PathConfig.networkImagePath;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (data instanceof String) {
            String url = (String) data;
            if (ViewUtils.isGifPath(url)) {
                path += "/" + ViewUtils.buildCacheKey(url) + ".gif";
            } else {
                path += "/" + ViewUtils.buildCacheKey(url) + ".jpg";
            }
        } else {
            path += "/" + ViewUtils.createTimestampString() + ".jpg";
        }
        return path;
    }

    /**
     * The prefix check is case-sensitive; anything else is treated as a local path.
     */
    private boolean isHttpUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    private void showSaveDialog() {
        // No menu until there is data, it has loaded, and the page has not been closed.
        if (data == null || !isLoaded() || closed) return;
        final BottomMenuPopup menu = new BottomMenuPopup(getContext());
        menu.addItem("", false, new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                final String path = getSavePath(data);
                // An existing file with a known image extension is reported by its path without
                // downloading again.
                if (new File(path).exists() &&  (path.toLowerCase().lastIndexOf(".jpg") != -1 || path.toLowerCase().lastIndexOf(".jpeg") != -1 || path.toLowerCase().lastIndexOf(".png") != -1 || path.toLowerCase().lastIndexOf(".gif") != -1)) {
                    Toast.makeText(getContext(), "" + path, Toast.LENGTH_SHORT).show();
                } else {
                    // PhotoLoadTask blocks on a download, so it runs on a new thread. Its
                    // callbacks arrive on that thread, and post moves the Toasts back to the UI
                    // thread.
                    PhotoLoadTask photoLoadTask = new PhotoLoadTask(getContext(), data, path, new PhotoLoadTask.PhotoLoadCallback() {
                        @Override
                        public void onSuccess() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), "" + path, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                                    menu.dismiss();
                                }
                            });
                        }
                    });
                    Thread thread = new Thread(photoLoadTask);
                    thread.start();
                }
            }
        });
        menu.show(NewPhotoView.this);
    }

    @Override
    public void resetScale() {
        super.resetScale();
        if (imageView != null) {
            // Animates the scale view back to its minimum scale around its current center. The
            // builder may be absent, for example when no image has been set yet.
            SubsamplingScaleImageView.AnimationBuilder anim = imageView.animateScaleAndCenter(imageView.getMinScale(), imageView.getCenter());
            if (anim != null) {
                anim.start();
            }

        }
    }

    @Override
    public void setData(Object data) {
        // A Bitmap goes straight to the scale view; imageListener then calls showImage or
        // showError.
        if (data instanceof android.graphics.Bitmap) {
            this.data = data;
            imageView.setOnImageEventListener(imageListener);
            imageView.setImage(ImageSource.bitmap((Bitmap) data));
        } else {
            String fullUrl = null;
            String thumbUrl = null;

            // One element is the full image. Two or more elements are [0] thumbnail and [1] full
            // image, and extra elements are ignored. For example, {"a","b","c"} shows "b" with "a"
            // as the thumbnail.
            if (data instanceof String[]) {
                String[] urls = (String[]) data;
                if (urls.length == 1) {
                    fullUrl = urls[0];
                } else if (urls.length > 1) {
                    thumbUrl = urls[0];
                    fullUrl = urls[1];
                }
            }
            if (data instanceof String) {
                fullUrl = (String) data;
            }
            // Null, an empty array or any other type leaves the page untouched, with the spinner
            // still hidden.
            if (fullUrl == null) {
                return;
            }
            // The full-size URL is what gets saved, never the thumbnail.
            this.data = fullUrl;
            progressBar.setVisibility(VISIBLE);
            // GIF path: the scale view is hidden and Glide plays the animation in photoView,
            // caching decoded resources on disk. The optional thumbnail shows until the full GIF
            // arrives, and glideListener calls showImage or showError.
            if (ViewUtils.isGifPath(fullUrl)) {
                //if its a gif, use basic image view to show
                imageView.setVisibility(GONE);
                RequestBuilder<GifDrawable> builder = Glide.with(getContext()).asGif().load(fullUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                if (thumbUrl != null) {
                    builder.thumbnail(Glide.with(getContext()).asGif().load(thumbUrl).diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                }
                builder.listener(glideListener).into(photoView);
            } else if (isHttpUrl(fullUrl)) {
                final String thumbCopy = thumbUrl;
                final String urlCopy = fullUrl;
                // A background thread is needed because FutureTarget.get blocks until the download
                // finishes. The thumbnail is fetched and shown in photoView first, then the full
                // image is fetched as a file for the scale view. An exception from either download
                // skips the remaining steps and shows the error.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (thumbCopy != null) {
                                FutureTarget<File> futureTarget = Glide.with(getContext()).load(thumbCopy).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                final File file = futureTarget.get();
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (file != null) {
                                            if (null != photoView) {
                                                Glide.with(getContext()).load(file).into(photoView);
                                            }
                                        }
                                    }
                                });
                            }
                            FutureTarget<File> futureTarget = Glide.with(getContext()).load(urlCopy).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                            final File file = futureTarget.get();
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (file != null && null != imageView) {
                                        imageView.setOnImageEventListener(imageListener);
                                        // The scale view decodes from the cached file path;
                                        // imageListener then hides the preview.
                                        imageView.setImage(ImageSource.uri(file.getPath()));
                                    } else {
                                        showError();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    showError();
                                }
                            });
                        }
                    }
                }).start();
            } else {
                //it's simply a local file
                final String urlCopy = fullUrl;
                // Local path: Glide loads a 10% size preview into photoView. Whether it succeeds
                // or fails, the same path is passed to the scale view, so imageListener decides
                // the final state. Returning false lets Glide continue its default handling.
                Glide.with(getContext()).load(fullUrl).thumbnail(0.1f).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setOnImageEventListener(imageListener);
                        imageView.setImage(ImageSource.uri(urlCopy));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setOnImageEventListener(imageListener);
                        imageView.setImage(ImageSource.uri(urlCopy));
                        return false;
                    }
                }).into(photoView);
            }
        }
    }

    @Override
    public void releaseData(Object data) {

    }

    @Override
    public void onClose() {
        // Blocks the save menu from now on. Clearing glideListener means any later GIF request
        // made by setData attaches a null listener.
        closed = true;
        glideListener = null;
    }

    protected void showError() {
        // Clearing loaded prevents saving a picture that failed to load.
        loaded = false;
        errorText.setVisibility(VISIBLE);
        // An http(s) URL gets the network message, and any other string path gets the "image
        // deleted" message.
        if (data instanceof String) {
            if (isHttpUrl((String) data)) {
                errorText.setText("当前网络不给力，请稍后再试");
            } else {
                errorText.setText("图片已删除！");
            }
        } else {
            errorText.setText("");
        }
    }

    protected void showImage() {
        // Hides the spinner and any earlier error, and turns on zoom in photoView.
        loaded = true;
        progressBar.setVisibility(GONE);
        errorText.setVisibility(GONE);
        photoView.setZoomable(true);
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The listener is also set on both inner views so a tap on whichever one shows the image
        // reaches it; ImageBroser uses this to close.
        super.setOnClickListener(l);
        photoView.setOnClickListener(l);
        imageView.setOnClickListener(l);
    }

    public void setCanSaveImage(boolean canSaveImage) {
        this.canSaveImage = canSaveImage;
        // Adds or removes the long-press save menu on both image views.
        if (this.canSaveImage) {
            photoView.setOnLongClickListener(longClickListener);
            imageView.setOnLongClickListener(longClickListener);
        } else {
            photoView.setOnLongClickListener(null);
            imageView.setOnLongClickListener(null);
        }
    }

    /**
     * Used only by the GIF request in setData; returning false lets Glide still place the drawable
     * or its error handling in photoView.
     */
    private RequestListener glideListener = new RequestListener<Drawable>() {

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            if (e != null) {
                e.printStackTrace();
            }
            showError();
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            showImage();
            return false;
        }
    };

}
