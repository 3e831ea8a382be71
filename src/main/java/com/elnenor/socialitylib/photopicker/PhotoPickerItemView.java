/*
 * Builds a grid cell entirely in code from a centre-cropped thumbnail, a bottom-right duration
 * label, a centred icon, a gone view, a top-right selection badge and a white mask, stacked in the
 * order they are added. bind copies one Media, its selected state, its order number and two modes
 * into fields, then sets the badge image and number, the duration text, the mask and the badge
 * visibility. It reloads the thumbnail only when the path changes. The click handlers read those
 * bound fields, so a cell must be bound before it is tapped. Badge taps are filtered by pickerMode
 * before reaching ItemActionListener.onSelectClick, while taps anywhere else on the cell go to
 * onItemClick.
 */
package com.elnenor.socialitylib.photopicker;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.app.social.R;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.socialitylib.ui.widget.ContinueView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

public class PhotoPickerItemView extends RelativeLayout {
    public PhotoPickerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        bindClickListeners(context);
    }

    public PhotoPickerItemView(Context context) {
        super(context);
        initViews(context);
    }

    public PhotoPickerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void bindClickListeners(Context context) {
        selectView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In IMAGES mode a video is refused. In VIDEO mode an image is refused, and so is
                // any unselected video, so only the chosen video can be tapped again. For example,
                // in VIDEO mode tapping an unselected video shows a toast and the listener is
                // never called. Other modes pass every tap through.
                if (pickerMode == SelectMode.IMAGES) {
                    if (media.isVideo()) {
                        ToastUtils.showToast(getContext(), "不能同时选择图片跟视频", Toast.LENGTH_SHORT);
                        return;
                    }
                } else if (pickerMode == SelectMode.VIDEO) {
                    if (media.isImage()) {
                        ToastUtils.showToast(getContext(), "不能同时选择图片跟视频", Toast.LENGTH_SHORT);
                        return;
                    }

                    if (media.isVideo() && !selected) {
                        ToastUtils.showToast(getContext(), "只能选择一个视频", Toast.LENGTH_SHORT);
                        return;
                    }
                }

                // With no listener attached, taps are ignored.
                if (listener != null) {
                    listener.onSelectClick(v);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        });
    }

    private void loadImage(Media media, ImageView imageView) {
        // The old bitmap is cleared first so a reused cell does not show its previous picture
        // while Glide loads. currentPath is recorded so bind can skip reloading the same file.
        imageView.setImageBitmap(null);
        currentPath = media.path;
        Glide.with(getContext())
                .load(Uri.fromFile(new File(media.path)))
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.color.image_placeholder)
                .centerCrop()
                .override(ViewUtils.scaleToScreenWidth(230), ViewUtils.scaleToScreenWidth(230))
                .diskCacheStrategy(ViewUtils.isGifPath(currentPath) ? DiskCacheStrategy.RESOURCE : DiskCacheStrategy.DATA)
                .into(imageView);
    }

    Media media;
    ImageView imageView, maskView, centerIcon;
    ImageView hiddenView;
    TextView durationText;
    RelativeLayout durationContainer;
    ContinueView selectView;
    String currentPath;
    int selectMode;
    /**
     * Starts at EMPTY, which keeps the mask hidden until bind sets a mode.
     */
    int pickerMode = SelectMode.EMPTY;
    boolean selected = false;

    /**
     * Allocated once per cell and reused by formatPlayTime on every bind, so formatting a duration
     * creates no new formatter.
     */
    StringBuilder timeBuilder;
    Formatter timeFormatter;

    ItemActionListener listener;

    public void initViews(Context context) {
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        setOnTouchListener(ViewUtils.createPressListener(0.9f));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, params);

        // duration
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The container fills the cell so the label can align to the cell's bottom-right corner,
        // and bind shows or hides the whole container.
        durationContainer = new RelativeLayout(context);
        addView(durationContainer, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.rightMargin = ViewUtils.scaleDensity(12);
        params.bottomMargin = ViewUtils.scaleDensity(5);

        durationText = new TextView(context);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        durationText.setTextColor(0xFFFFFFFF);
        durationText.setGravity(Gravity.CENTER);
        durationText.setShadowLayer(10, 1, 1, 0xFF000000);
        durationContainer.addView(durationText, params);

        // center icon
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        centerIcon = new ImageView(context);
        centerIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(centerIcon, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hiddenView = new ImageView(context);
        addView(hiddenView, params);
        hiddenView.setVisibility(GONE);

        // select view
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(ALIGN_PARENT_RIGHT);

        selectView = new ContinueView(context);
        selectView.setTextStyle(-1, 15);
        selectView.setOnTouchListener(ViewUtils.createDefaultPressListener());
        selectView.setBackground(R.drawable.select_background);
        selectView.getTextView().setHintTextColor(0xFF333333);
        selectView.setPadding(ViewUtils.scaleDensity(10), ViewUtils.scaleDensity(10), ViewUtils.scaleDensity(10), ViewUtils.scaleDensity(10));
        addView(selectView, params);

        // mask
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        maskView = new ImageView(context);
        maskView.setBackgroundColor(0xCCFFFFFF);
        maskView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        maskView.setVisibility(INVISIBLE);
        // Added last, the mask is drawn above the thumbnail, the icon and the badge. It starts
        // INVISIBLE and bind decides when to show it.
        addView(maskView, params);
    }

    /**
     * no is the item's position in the selection. It is shown only on a selected image whose no is
     * above 0.
     */
    public void bind(Media info, boolean select, int no, int selectMode, int pickerMode) {
        this.media = info;
        this.selectMode = selectMode;
        this.selected = select;
        this.pickerMode = pickerMode;

        if (select) {
            if (info.isVideo()) {
                selectView.setImage(R.drawable.video_selected);
            } else {
                selectView.setImage(R.drawable.photo_selected);
            }
        } else {
            selectView.setImage(0);
        }
        selectView.getTextView().setHint(getContext().getString(select ? R.string.picked : R.string.pick)); // the circle's word, under a chosen photo's number
        if (no > 0 && !info.isVideo()) {
            // For example, a selected image with no 3 shows "3", while a video or an unselected
            // item always shows an empty string.
            selectView.setText(select ? ("" + no) : "");
        } else {
            selectView.setText("");
        }
        if (info.isVideo()) {
            durationContainer.setVisibility(VISIBLE);
            durationText.setText(ViewUtils.formatPlayTime(timeBuilder, timeFormatter, info.duration));
        } else {
            durationContainer.setVisibility(INVISIBLE);
        }

        // EMPTY masks nothing, and IMAGES masks only videos. VIDEO and any other mode mask every
        // unselected item, so in VIDEO mode only the chosen video stays clear.
        if (pickerMode == SelectMode.EMPTY) {
            maskView.setVisibility(INVISIBLE);
        } else {
            if (pickerMode == SelectMode.IMAGES) {
                if (info.isVideo()) {
                    maskView.setVisibility(VISIBLE);
                } else {
                    maskView.setVisibility(INVISIBLE);
                }
            } else if (pickerMode == SelectMode.VIDEO) {
                if (!select) {
                    maskView.setVisibility(VISIBLE);
                } else {
                    maskView.setVisibility(INVISIBLE);
                }
            } else {
                if (!select) {
                    maskView.setVisibility(VISIBLE);
                } else {
                    maskView.setVisibility(INVISIBLE);
                }
            }
        }

        // selectMode 1 hides the badge, so the cell can only be tapped as a whole.
        if (this.selectMode == 1) {
            selectView.setVisibility(INVISIBLE);
        } else {
            selectView.setVisibility(VISIBLE);
        }

        // On the first bind currentPath is null, so the image loads. Rebinding the same path skips
        // restarting the Glide request.
        if (currentPath == null || !currentPath.equals(info.path)) {
            loadImage(info, imageView);
        }
    }

    public Media getInfo() {
        return media;
    }

    public void setOnItemClickListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public interface ItemActionListener {
        void onItemClick(View v);

        void onSelectClick(View v);
    }
}
