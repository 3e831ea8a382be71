/*
 * Builds a bottom sheet that lets the user pick a 9:16 or 16:9 frame for the current edit, with a
 * preview thumbnail for each choice. show() reads the cover ratio, current ratio and first image
 * from PreviewEditState, then starts a background DecodeTask and slides the panel in. DecodeTask
 * turns the first image or video frame into a source bitmap plus two blurred backgrounds. Those
 * bitmaps go back to the two RoundRectImageViews on the main thread. A tap on a thumbnail writes
 * the ratio to PreviewEditState and notifies the FrameAdjustListener; the OK button, or back,
 * slides the panel out. The animating flag is shared by the touch handler and handleBackPress so
 * that neither acts while a slide is running.
 */
package com.elnenor.vlog.previewedit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.stat.StatHelper;
import app.ids.touch.ScaleViewBase;

import cn.garmevio.tianutils.BitmapScaler;
import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.rslibs.RSBlurUtils;
import com.elnenor.videotemplatelibs.rhythm.entity.Image;
import com.elnenor.videotemplatelibs.template.bean.PictureRatio;
import com.elnenor.vlog.previewedit.data.PreviewEditState;

public class FrameAdjustLayout extends FrameLayout {

    /**
     * Ratio read from PreviewEditState on each refresh; only refreshContent assigns it, so it can
     * lag behind a ratio picked by tapping a thumbnail.
     */
    private PictureRatio ratio;

    private TextView tipView;
    private ScaleViewBase touchListener;
    private RoundRectImageView horizontalImage;
    private RoundRectImageView verticalImage;
    private TextView okView;
    /**
     * Scratch field reused for every child in initViews; each assignment creates a new params
     * object, so earlier children keep their own.
     */
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout contentLayout;
    /**
     * True from the start of a slide until its onAnimationEnd; taps and back presses are ignored
     * while it is set.
     */
    private boolean animating = false;
    private FrameAdjustListener listener;
    /**
     * The decode still in flight, if any; replaced on each show() and cleared by cancelDecode().
     */
    private DecodeTask decodeTask;

    /**
     * Touch listener must exist before initViews, because initViews attaches it to the OK button
     * and both thumbnails.
     */
    public FrameAdjustLayout(@NonNull Context context) {
        super(context);
        initTouchListener();
        initViews();
    }

    /**
     * Runs on each show(). Tip text changes only for a 16:9 or 9:16 cover ratio, so any other
     * value leaves the previous text in place. The highlighted frame follows the stored ratio in
     * the same way.
     */
    private void refreshContent() {
        PictureRatio coverRatio = PreviewEditState.getCoverRatio();
        ratio = PreviewEditState.getRatio();
        if (coverRatio != null) {
            if (coverRatio == PictureRatio.RATIO_WH_16_9) {
                tipView.setText(R.string.preview_edit_edit_frame_horizontal_tip);
            } else if (coverRatio == PictureRatio.RATIO_WH_9_16) {
                tipView.setText(R.string.preview_edit_edit_frame_vertical_tip);
            }
        }
        if (ratio != null) {
            if (ratio == PictureRatio.RATIO_WH_9_16) {
                horizontalImage.setShowFrame(false);
                verticalImage.setShowFrame(true);
            } else if (ratio == PictureRatio.RATIO_WH_16_9) {
                horizontalImage.setShowFrame(true);
                verticalImage.setShowFrame(false);
            }
        }
        Image image = PreviewEditState.getFirstImage();
        if (image != null) {
            String path = image.getPath();
            // 0.2 * 255 truncates to 51, giving black at alpha 0x33, the dimming laid over both
            // blurred backgrounds.
            int maskColor = ColorUtils.setAlphaComponent(0xff000000, (int) (0.2f * 0xff));
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a slower earlier
            // decode cannot overwrite the new thumbnails.
            if (decodeTask != null) {
                decodeTask.cancel(true);
            }
            // Decodes the frame at time 0 for videos and caps the decoded size at 90dp worth of
            // pixels, the short side of both thumbnails.
            decodeTask = new DecodeTask(getContext(), path, image.isVideo(), 0, DisplayUtils.toPx(90), maskColor);
            decodeTask.execute();
            // The listener is set after execute(); this still works because onPostExecute is
            // posted to the main thread and cannot run before this method returns.
            decodeTask.setOnImageDecodeListener(new DecodeTask.OnImageDecodeListener() {
                @Override
                public void onDecoded(final Bitmap sourceBitmap, final Bitmap verticalBlur, final Bitmap horizontalBlur) {
                    // Border colour is set again before new images arrive; setShowFrame decides
                    // whether it is drawn.
                    horizontalImage.setBorderColor(Color.parseColor("#ff8f78da"));
                    verticalImage.setBorderColor(Color.parseColor("#ff8f78da"));
                    verticalImage.setImages(verticalBlur, sourceBitmap);
                    horizontalImage.setImages(horizontalBlur, sourceBitmap);
                }
            });
        }
    }

    /**
     * Clicks come through ScaleViewBase rather than setOnClickListener, so each target view is
     * matched by identity against the three fields.
     */
    private void initTouchListener() {
        touchListener = new ScaleViewBase() {
            @Override
            public void onViewClick(View v) {
                if (animating) {
                    return;
                }
                if (v == okView) {
                    close();
                } else if (v == verticalImage) {
                    // Listener is told before PreviewEditState is updated, so a listener reading
                    // PreviewEditState.getRatio() inside onRatioChanged still sees the old ratio.
                    if (listener != null) {
                        listener.onRatioChanged(PictureRatio.RATIO_WH_9_16);
                    }
                    horizontalImage.setShowFrame(false);
                    verticalImage.setShowFrame(true);
                    PreviewEditState.setRatio(PictureRatio.RATIO_WH_9_16);
                } else if (v == horizontalImage) {
                    if (listener != null) {
                        listener.onRatioChanged(PictureRatio.RATIO_WH_16_9);
                    }
                    horizontalImage.setShowFrame(true);
                    verticalImage.setShowFrame(false);
                    PreviewEditState.setRatio(PictureRatio.RATIO_WH_16_9);
                }
            }
        };
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        contentLayout = new FrameLayout(getContext());
        // A clickable content layer consumes taps inside the sheet, so only taps outside it reach
        // views behind this layout.
        contentLayout.setClickable(true);
        contentLayout.setBackgroundColor(0xffffffff);
        // Sheet height is 424dp minus the shared small margin from PreviewEditBaseLayout, anchored
        // to the bottom of this layout.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(424) - PreviewEditBaseLayout.marginSmall);
        layoutParams.gravity = Gravity.BOTTOM;
        addView(contentLayout, layoutParams);

        // 确定按钮
        okView = new TextView(getContext());
        okView.setOnTouchListener(touchListener);
        okView.setText(R.string.preview_edit_edit_frame_ok);
        okView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        okView.setTextColor(0xff8f78da);
        okView.setGravity(Gravity.CENTER);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(100));
        layoutParams.gravity = Gravity.BOTTOM;
        contentLayout.addView(okView, layoutParams);

        // okView上方的分割线
        View line = new View(getContext());
        line.setBackgroundColor(0x1a000000);
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.toPx(1));
        layoutParams.gravity = Gravity.BOTTOM;
        // A 100dp bottom margin puts the 1dp line right on top of the 100dp-tall OK button.
        layoutParams.bottomMargin = DisplayUtils.toPx(100);
        contentLayout.addView(line, layoutParams);

        // 提示文字
        tipView = new TextView(getContext());
        tipView.setTextColor(0xff999999);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DisplayUtils.toPx(24);
        contentLayout.addView(tipView, layoutParams);

        // 9：16 image
        FrameLayout verticalFrame = new FrameLayout(getContext());
        // A new FrameLayout does not clip to its outline, so this block runs every time and gives
        // the frame 4dp rounded clipping.
        if (!verticalFrame.getClipToOutline()) {
            verticalFrame.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.toPx(4));
                }
            });
            verticalFrame.setClipToOutline(true);
        }
        // The 102x172dp frame around the 90x160dp image leaves 6dp on each side; the image keeps a
        // 9:16 shape since 90/160 = 0.5625.
        layoutParams = new LayoutParams(DisplayUtils.toPx(102), DisplayUtils.toPx(172));
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.topMargin = DisplayUtils.toPx(86);
        layoutParams.leftMargin = DisplayUtils.toPx(130);
        contentLayout.addView(verticalFrame, layoutParams);
        verticalImage = new RoundRectImageView(getContext());
        verticalImage.setBorderColor(Color.parseColor("#ff8f78da"));
        verticalImage.setBorderWidth(DisplayUtils.toPx(8));
        verticalImage.setRoundRadius(DisplayUtils.toPx(4));
        layoutParams = new LayoutParams(DisplayUtils.toPx(90), DisplayUtils.toPx(160));
        layoutParams.gravity = Gravity.CENTER;
        verticalImage.setOnTouchListener(touchListener);
        verticalFrame.addView(verticalImage, layoutParams);

        // 9：16 label
        TextView vLabel = new TextView(getContext());
        vLabel.setText(R.string.preview_edit_edit_frame_vertical);
        vLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        vLabel.setTextColor(0xff333333);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // Labels sit 132dp above the sheet bottom, which is 32dp above the separator line, under
        // the thumbnails.
        layoutParams.bottomMargin = DisplayUtils.toPx(132);
        layoutParams.leftMargin = DisplayUtils.toPx(138);
        contentLayout.addView(vLabel, layoutParams);

        // 16:9 image
        FrameLayout horizontalFrame = new FrameLayout(getContext());
        if (!horizontalFrame.getClipToOutline()) {
            horizontalFrame.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DisplayUtils.toPx(4));
                }
            });
            horizontalFrame.setClipToOutline(true);
        }
        // Mirrors the vertical frame: 172x102dp around a 160x90dp image, pinned from the right
        // instead of the left.
        layoutParams = new LayoutParams(DisplayUtils.toPx(172), DisplayUtils.toPx(102));
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.topMargin = DisplayUtils.toPx(121);
        layoutParams.rightMargin = DisplayUtils.toPx(130);
        contentLayout.addView(horizontalFrame, layoutParams);
        horizontalImage = new RoundRectImageView(getContext());
        horizontalImage.setBorderWidth(DisplayUtils.toPx(8));
        horizontalImage.setRoundRadius(DisplayUtils.toPx(4));
        // Starts the 16:9 thumbnail with no bitmaps until the first decode delivers them.
        horizontalImage.setImages(null, null);
        layoutParams = new LayoutParams(DisplayUtils.toPx(160), DisplayUtils.toPx(90));
        layoutParams.gravity = Gravity.CENTER;
        horizontalImage.setOnTouchListener(touchListener);
        horizontalFrame.addView(horizontalImage, layoutParams);

        // 16：9 label
        TextView hLabel = new TextView(getContext());
        hLabel.setText(R.string.preview_edit_edit_frame_horizontal);
        hLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        hLabel.setTextColor(0xff333333);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = DisplayUtils.toPx(132);
        layoutParams.rightMargin = DisplayUtils.toPx(167);
        contentLayout.addView(hLabel, layoutParams);
    }

    public void onAttached() {

    }

    public void onDetached() {

    }

    /**
     * Logs the page end, starts the slide-out, then notifies the listener at once, before the
     * slide finishes and the view becomes GONE.
     */
    public void close() {
        StatHelper.onPageEndRes(getContext(), R.string.视频处理_编辑页_画幅切换页);
        setPanelVisible(false, true);
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Returns true to consume back. During a slide it swallows the press without acting; when
     * visible it closes; otherwise the caller handles back.
     */
    public boolean handleBackPress() {
        if (animating) {
            return true;
        }
        if (getVisibility() == VISIBLE) {
            close();
            return true;
        }
        return false;
    }

    /**
     * Cancels any running decode and drops the reference; a cancelled decode never delivers
     * bitmaps to the thumbnails.
     */
    public void cancelDecode() {
        if (decodeTask != null) {
            decodeTask.cancel(true);
        }
        decodeTask = null;
    }

    /**
     * Content is refreshed before the slide-in starts, so the tip and frame state are right when
     * the sheet appears; thumbnails arrive later from the decode.
     */
    public void show() {
        StatHelper.onPageStartRes(getContext(), R.string.视频处理_编辑页_画幅切换页);
        refreshContent();
        setPanelVisible(true, true);
    }

    /**
     * Both modes slide contentLayout by its own height over 360ms. Without an animation,
     * visibility changes at once and animating is not touched.
     */
    public void setPanelVisible(boolean visible, boolean hasAnim) {
        if (visible) {
            setVisibility(VISIBLE);
            // Content is hidden until onAnimationStart so it does not flash in its final place for
            // a frame before the slide begins at 100% of its height below.
            contentLayout.setVisibility(INVISIBLE);
            if (hasAnim) {
                animating = true;
                // Y moves from 1.0 to 0 of the content's own height: from fully below its resting
                // place up into view.
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1,
                        TranslateAnimation.RELATIVE_TO_SELF, 0);
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        contentLayout.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                contentLayout.startAnimation(animation);
            } else {
                contentLayout.setVisibility(VISIBLE);
            }
        } else {
            if (hasAnim) {
                animating = true;
                // Reverse slide from 0 to 1.0 of its height; the outer layout stays VISIBLE until
                // onAnimationEnd hides both views.
                TranslateAnimation animation = new TranslateAnimation(
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 0,
                        TranslateAnimation.RELATIVE_TO_SELF, 1);
                animation.setDuration(360);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                        // Hiding only after the slide keeps the outgoing animation visible; hiding
                        // earlier would cut it off.
                        setVisibility(GONE);
                        contentLayout.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        animating = false;
                    }
                });
                contentLayout.startAnimation(animation);
            } else {
                setVisibility(GONE);
                contentLayout.setVisibility(GONE);
            }
        }
    }

    public interface FrameAdjustListener {
        void onClose();

        void onRatioChanged(PictureRatio ratio);
    }

    public void setFrameAdjustLayoutListen(FrameAdjustListener listener) {
        this.listener = listener;
    }

    /**
     * A static nested class, so the task holds no reference to the layout; results reach the UI
     * only through the listener.
     */
    private static class DecodeTask extends AsyncTask<Void, Void, Void> {
        private boolean isVideo;
        private int maskColor;
        private int maxSize;
        private long timeUs;
        private String path;
        private Bitmap sourceBitmap;
        private Bitmap verticalBlur;
        private Bitmap horizontalBlur;
        private OnImageDecodeListener listener;

        private DecodeTask(Context context, String path, boolean isVideo, long timeUs, int maxSize, int maskColor) {
            this.path = path;
            this.timeUs = timeUs;
            this.maxSize = maxSize;
            this.isVideo = isVideo;
            this.maskColor = maskColor;
        }

        /**
         * Videos are decoded as a single frame and rotated upright using the stored rotation.
         * Images are decoded from the file. Both paths then make a 9:16 and a 16:9 blurred
         * background from the same source.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (isVideo) {
                AVInfo info = new AVInfo();
                // Reads only the stream info here, so the decoded frame can be rotated by
                // videoRotation.
                AVUtils.avInfo(path, info, false);
                sourceBitmap = AVUtils.avDecodeOneFrame(path, timeUs, maxSize);
                if (sourceBitmap != null) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(info.videoRotation);
                    // filter=true smooths the rotated result. A rotation of 90 or 270 swaps width
                    // and height, so a portrait video comes out portrait.
                    sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                }
            } else {
                sourceBitmap = BitmapFactory.decodeFile(path);
            }
            // 9:16 blurred background
            Bitmap vBitmap = BitmapScaler.createFitBitmap(sourceBitmap, 0, 0, 9 / 16f, 512, DisplayUtils.toPx(90), DisplayUtils.toPx(160), Bitmap.Config.ARGB_8888);
            // Blur radius 21 with the 20% black mask; the same settings are used for the 16:9
            // background below.
            verticalBlur = RSBlurUtils.process(MyApplication.getApp(), vBitmap, 21f, maskColor, DisplayUtils.toPx(160));

            // 16:9 blurred background
            Bitmap hBitmap = BitmapScaler.createFitBitmap(sourceBitmap, 0, 0, 16 / 9f, 512, DisplayUtils.toPx(160), DisplayUtils.toPx(90), Bitmap.Config.ARGB_8888);
            horizontalBlur = RSBlurUtils.process(MyApplication.getApp(), hBitmap, 21f, maskColor, DisplayUtils.toPx(160));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (listener != null) {
                listener.onDecoded(sourceBitmap, verticalBlur, horizontalBlur);
            }
        }

        public void setOnImageDecodeListener(OnImageDecodeListener listener) {
            this.listener = listener;
        }

        public interface OnImageDecodeListener {
            void onDecoded(Bitmap sourceBitmap, Bitmap verticalBitmap, Bitmap horizontalBitmap);
        }
    }
}
