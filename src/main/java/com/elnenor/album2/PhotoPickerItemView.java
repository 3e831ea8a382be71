/*
 * A single picker grid cell, built in code. It stacks a thumbnail, a video-duration overlay, a
 * center image, a check badge inside a tappable container, and a translucent white mask on top.
 * bind() takes the adapter's per-item state and the overall pick mode, and sets the badge,
 * duration, mask and thumbnail alpha before loading the image with Glide. A tap on the check runs
 * local image/video mixing rules before forwarding to the ItemClickListener; a tap on the body is
 * forwarded as is. The camera entry id gets a dark padded icon and no check badge.
 */
package com.elnenor.album2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.camera21.R;
import com.elnenor.socialitylib.photopicker.SelectMode;
import com.elnenor.socialitylib.ui.widget.ContinueView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class PhotoPickerItemView extends RelativeLayout {
    int displayMode;
    /**
     * The pick mode from the last bind, which onCheckClick uses to refuse mixing images and
     * videos.
     */
    int pickMode = SelectMode.EMPTY;
    @Nullable
    Media media;
    ImageView imageView;
    ImageView maskView;
    ImageView centerImage;
    FrameLayout checkContainer;
    ContinueView checkView;
    ImageView hiddenIcon;
    RelativeLayout durationLayout;
    TextView durationText;
    /**
     * Whether this cell's media was selected at the last bind.
     */
    boolean checked = false;
    /**
     * Reused across binds to format the video duration.
     */
    StringBuilder timeBuilder;
    Formatter timeFormatter;
    ItemClickListener clickListener;
    /**
     * Path of the last loaded media, used for the GIF cache choice.
     */
    String mediaPath;

    /**
     * Inflation from XML uses this constructor, and only it calls bindClicks; the other two
     * constructors do not wire clicks.
     */
    public PhotoPickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindClicks();
    }

    private void bindClicks() {
        // Passes checkContainer on, and the adapter relies on its parent being this cell.
        checkContainer.setOnClickListener((v)-> {
            onCheckClick(v);
        });
        // Passes this cell itself on, so the adapter can read its position tag.
        this.setOnClickListener((v)->{onItemClick(v);
        });
    }

    /**
     * In IMAGES mode videos are refused. In VIDEO mode images are refused, and so is any video
     * that is not already checked, which leaves only unchecking the chosen video. EMPTY and MIXED
     * pass straight through, and the adapter then applies its own limits.
     */
    private void onCheckClick(View view) {

        if (pickMode == SelectMode.IMAGES) {
            if (media != null && media.isVideo()) {
                ToastUtils.showToast(getContext(), "不能同时选择图片跟视频", Toast.LENGTH_SHORT);
                return;
            }
        } else if (pickMode == SelectMode.VIDEO) {
            if (media != null && media.isImage()) {
                ToastUtils.showToast(getContext(), "不能同时选择图片跟视频", Toast.LENGTH_SHORT);
                return;
            }
            if (media != null && media.isVideo()) {
                if (!checked) {
                    ToastUtils.showToast(getContext(), "只能选择一个视频", Toast.LENGTH_SHORT);
                    return;
                }
            }
        }
        if (clickListener != null) {
            clickListener.onCheckClick(view);
        }
    }

    private void onItemClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view);
        }
    }

    private void loadImage(Media media, ImageView imageView) {
        // Clears the old bitmap so a recycled cell does not show the previous thumbnail while
        // loading.
        imageView.setImageBitmap(null);
        mediaPath = media.path;
        // Camera entry item
        if (media.id == 2147483647L) {
            imageView.setBackgroundColor(Color.parseColor("#222222"));
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f,
                    imageView.getResources().getDisplayMetrics());
            imageView.setPadding(padding, padding, padding, padding);
            Glide.with(imageView.getContext())
                    .load(Uri.parse(media.path))
                    .centerCrop()
                    .override(ViewUtils.scaleToScreenWidth(230), ViewUtils.scaleToScreenWidth(230))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);

        } else {
            // Resets background and padding, since a recycled cell may have shown the camera
            // entry. GIFs use the DATA disk cache; other images use AUTOMATIC.
            imageView.setBackgroundColor(0);
            imageView.setPadding(0, 0, 0, 0);
            Glide.with(imageView.getContext())
                    .load(Uri.fromFile(new File(media.path)))
                    .transition(DrawableTransitionOptions.withCrossFade().crossFade())
                    .placeholder(R.color.color_e7e7e7)
                    .centerCrop()
                    .override(ViewUtils.scaleToScreenWidth(230), ViewUtils.scaleToScreenWidth(230))
                    .diskCacheStrategy(ViewUtils.isGifPath(mediaPath) ? DiskCacheStrategy.DATA : DiskCacheStrategy.AUTOMATIC)
                    .into(imageView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews(Context context) {
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        // Press feedback through alpha at 0.9.
        setOnTouchListener(ViewUtils.createAlphaPressListener(0.9f));

        // The order children are added sets the drawing order: the thumbnail at the bottom and the
        // mask last, on top of everything.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        durationLayout = new RelativeLayout(context);
        addView(durationLayout, params);

        // 放在父容器的右下角
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = ViewUtils.scaleToScreenWidth(12);
        params.bottomMargin = ViewUtils.scaleToScreenWidth(5);
        durationText = new TextView(context);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        durationText.setTextColor(Color.WHITE);
        durationText.setGravity(Gravity.CENTER);
        durationText.setShadowLayer(10F, 1f, 1f, Color.BLACK);
        durationLayout.addView(durationText, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        centerImage = new ImageView(context);
        centerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(centerImage, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hiddenIcon = new ImageView(context);
        addView(hiddenIcon, params);
        hiddenIcon.setVisibility(View.GONE);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkContainer = new FrameLayout(context);
        addView(checkContainer, params);
        // Padding of 4 scaled units widens the tappable area around the badge.
        checkContainer.setOnTouchListener(ViewUtils.createDefaultPressListener());
        checkContainer.setPadding(ViewUtils.scaleToScreenWidth(4), ViewUtils.scaleToScreenWidth(4), ViewUtils.scaleToScreenWidth(4),
                ViewUtils.scaleToScreenWidth(4));
        checkView = new ContinueView(context);
        checkView.setTextStyle(Color.WHITE, 15);
        checkView.setBackground(R.drawable.pic_uncheck2);
        checkView.getTextView().setHint(R.string.pick); // the check's word until it shows the pick's number
        checkView.getTextView().setHintTextColor(0xFF333333);
        FrameLayout.LayoutParams flParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        flParams.gravity = Gravity.TOP | Gravity.END;
        checkContainer.addView(checkView, flParams);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        maskView = new ImageView(context);
        // Semi-opaque white overlay shown on cells that cannot be picked in the current mode.
        maskView.setBackgroundColor(0xccffffff);
        maskView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        maskView.setVisibility(INVISIBLE);
        addView(maskView, params);
    }

    /**
     * Only drops the media reference; the views keep the last image.
     */
    public void clearMedia() {
        media = null;
    }

    @Nullable
    public Media getInfo() {
        return media;
    }

    @SuppressLint("SetTextI18n")
    public void bind(Media info, boolean check, int checkIndex, int mode, int pickMode) {
        this.media = info;
        this.displayMode = mode;
        this.checked = check;
        this.pickMode = pickMode;
        if (check) {
            if (info.isVideo()) {
                checkView.setImage(R.drawable.destroy_after_read_check2);
                checkView.imageView.setPadding(0, 0, 0, 0);
            } else {
                checkView.setImage(R.drawable.shape_photo_check_bgk2);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                        checkView.getResources().getDisplayMetrics());
                checkView.imageView.setPadding(padding, padding, padding, padding);
            }
        } else {
            checkView.setImage(0);
        }

        // Videos never show a number, even when checked.
        if (checkIndex > 0 && !info.isVideo()) {
            checkView.setText(check ? checkIndex + "" : "");
        } else {
            checkView.setText("");
        }

        if (info.isVideo()) {
            durationLayout.setVisibility(View.VISIBLE);
            durationText.setText(ViewUtils.formatDuration(timeBuilder, timeFormatter, info.duration));
        } else {
            durationLayout.setVisibility(INVISIBLE);
        }


        // EMPTY: no mask and full alpha for every cell.
        if (pickMode == SelectMode.EMPTY) {
            maskView.setVisibility(INVISIBLE);
            imageView.setImageAlpha(0xFF);
        } else if (pickMode == SelectMode.IMAGES) {
            if (info.isVideo()) { // image(pick) -> video(disable)
                maskView.setVisibility(VISIBLE);
                imageView.setImageAlpha(0xFF);
            } else {
                if (info.id == 2147483647L) {  // image(pick) -> camera(pick)
                    maskView.setVisibility(INVISIBLE);
                    imageView.setImageAlpha(0x7F);
                } else {
                    maskView.setVisibility(INVISIBLE);
                    imageView.setImageAlpha(0xFF);
                }
            }
        } else if (pickMode == SelectMode.VIDEO) {
            if (!check) {
                if (info.id == 2147483647L) {
                    imageView.setImageAlpha(0x7F);
                    maskView.setVisibility(INVISIBLE);
                } else {
                    maskView.setVisibility(VISIBLE);
                    imageView.setImageAlpha(0xFF);
                }
            } else {
                maskView.setVisibility(INVISIBLE);
                imageView.setImageAlpha(0xFF);
            }
        } else {
            // mixed
            if (!check) {
                if (info.id == 2147483647L) {
                    imageView.setImageAlpha(0x7F);
                    maskView.setVisibility(INVISIBLE);
                } else {
                    maskView.setVisibility(VISIBLE);
                    imageView.setImageAlpha(0xFF);
                }
            } else {
                maskView.setVisibility(INVISIBLE);
                imageView.setImageAlpha(0xFF);
            }
        }

        // The camera entry has no check badge.
        if (info.id == 2147483647L) {
            checkContainer.setVisibility(View.GONE);
        } else {
            checkContainer.setVisibility(View.VISIBLE);
        }
        // The image loads last, after all overlays are set.
        loadImage(info, imageView);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        clickListener = listener;
    }

    public PhotoPickerItemView(Context context) {
        super(context);
        initViews(context);
    }

    public PhotoPickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Implemented by the adapter; the check callback receives checkContainer, not the cell.
     */
    public interface ItemClickListener {
        void onItemClick(View view);

        void onCheckClick(View view);
    }
}
