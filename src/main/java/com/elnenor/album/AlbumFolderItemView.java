/*
 * Lays out one album-folder row: a square cover image on the left and, to its right, a bold title
 * with a smaller count line placed below it and start-aligned with it. Each setter checks that its
 * child view exists before using it. setImage accepts a resource id, a live Bitmap, or a path or
 * URL string that is loaded with Glide.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.bumptech.glide.Glide;

public class AlbumFolderItemView extends LinearLayout {
    private ImageView coverImage;
    private TextView titleText;
    private TextView sizeText;

    public AlbumFolderItemView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.coverImage = new ImageView(context);
        this.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams coverParams = new LayoutParams(DimensionScaler.fitHeight1080(267),
            DimensionScaler.fitHeight1080(267));
        coverParams.gravity = Gravity.CENTER_VERTICAL;
        addView(this.coverImage, coverParams);
        RelativeLayout textContainer = new RelativeLayout(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, DimensionScaler.fitHeight1080(267));
        textParams.leftMargin = DimensionScaler.fitHeight1080(30);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        addView(textContainer, textParams);
        this.titleText = new TextView(context);
        // A generated id is needed because the count's RelativeLayout rules refer to the title by
        // id.
        this.titleText.setId(View.generateViewId());
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        this.titleText.setTypeface(Typeface.DEFAULT_BOLD);
        this.titleText.setTextColor(-1);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = DimensionScaler.fitWidth1920(60);
        textContainer.addView(this.titleText, titleParams);
        this.sizeText = new TextView(context);
        this.sizeText.setGravity(Gravity.CENTER);
        this.sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        this.sizeText.setTextColor(-1);
        RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_START together with BELOW puts the count directly under the title, sharing its
        // start edge.
        sizeParams.addRule(RelativeLayout.ALIGN_START, this.titleText.getId());
        sizeParams.addRule(RelativeLayout.BELOW, this.titleText.getId());
        sizeParams.topMargin = DimensionScaler.fitWidth1920(16);
        textContainer.addView(this.sizeText, sizeParams);
    }

    /**
     * Anything else leaves the current image untouched, so a recycled row keeps its previous
     * cover: a null, a recycled Bitmap, or a string that is neither an existing file nor starts
     * with "http".
     */
    public void setImage(Object obj) {
        if (obj != null && this.coverImage != null) {
            if (obj instanceof Integer) {
                this.coverImage.setImageResource(((Integer) obj).intValue());
            } else if ((obj instanceof Bitmap) && !((Bitmap) obj).isRecycled()) {
                this.coverImage.setImageBitmap((Bitmap) obj);
            } else if (obj instanceof String) {
                // The "http" prefix check also matches "https" URLs.
                if (FileUtil.isExistingFile((String) obj) || ((String) obj).startsWith("http")) {
                    Glide.with(getContext()).asBitmap().load(obj).into(this.coverImage);
                }
            }
        }
    }

    /**
     * Negative counts are shown as 0; the value goes into a string resource as its single format
     * argument.
     */
    public void setSize(long size) {
        if (this.sizeText != null) {
            if (size <= 0) {
                size = 0;
            }
            this.sizeText.setText(getResources().getString(R.string.MultipleSelection2_formater, Long.valueOf(size)));
        }
    }

    public void setSizeTextColor(int color) {
        if (this.sizeText != null) {
            this.sizeText.setTextColor(color);
        }
    }

    public void setTitle(String title) {
        // A null or empty title is ignored rather than clearing the text, so the previous title
        // stays.
        if (this.titleText != null && !TextUtils.isEmpty(title)) {
            this.titleText.setText(title);
        }
    }

    public void setTitleColor(int color) {
        if (this.titleText != null) {
            this.titleText.setTextColor(color);
        }
    }
}
