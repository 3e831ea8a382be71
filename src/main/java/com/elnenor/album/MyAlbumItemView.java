/*
 * Draws one square photo cell with three layers: the picture, a selection badge in the top-end
 * corner that appears only in multi-select mode, and a full-cell overlay saying the photo does not
 * exist. setImage decides the overlay: a resource id or live bitmap hides it. A string path shows
 * it unless the file exists or the string starts with "http". isAvailable reports whether the
 * overlay is hidden, and the adapter uses that to refuse taps.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.bumptech.glide.Glide;

public class MyAlbumItemView extends FrameLayout {
    private ImageView imageView;
    private ImageView selectedIcon;
    private TextView notExistText;

    public MyAlbumItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        this.imageView = new ImageView(context);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(DimensionScaler.
            fitHeight1080(356), DimensionScaler.fitHeight1080(356));
        imageParams.gravity = Gravity.CENTER;
        addView(this.imageView, imageParams);
        this.selectedIcon = new ImageView(context);
        this.selectedIcon.setVisibility(View.GONE);
        this.selectedIcon.setImageResource(R.drawable.ic_album_unselected);
        LayoutParams iconParams = new LayoutParams(DimensionScaler.
            fitHeight1080(63), DimensionScaler.fitHeight1080(63));
        // Top and End gravity put the badge in the top trailing corner, inset by the two margins.
        iconParams.gravity = Gravity.TOP | Gravity.END;
        iconParams.topMargin = DimensionScaler.fitWidth1920(14);
        iconParams.rightMargin = DimensionScaler.fitHeight1080(14);
        addView(this.selectedIcon, iconParams);
        this.notExistText = new TextView(getContext());
        this.notExistText.setVisibility(View.GONE);
        this.notExistText.setBackgroundColor(-16777216);
        this.notExistText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        this.notExistText.setTextColor(-1);
        this.notExistText.setText(getContext().getString(R.string.PhotoNotExist));
        this.notExistText.setGravity(Gravity.CENTER);
        LayoutParams notExistParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added last, so when visible it draws over both the photo and the badge.
        addView(this.notExistText, notExistParams);
    }

    public boolean isAvailable() {
        // True only while the overlay is hidden; a cell whose path was missing stays unavailable
        // until a later setImage hides it.
        return this.notExistText != null && this.notExistText.getVisibility() == View.GONE;
    }

    public void updateSelection(boolean isMultiSelection, boolean isSelected) {
        if (this.selectedIcon != null) {
            this.selectedIcon.setVisibility(isMultiSelection ? View.VISIBLE : View.GONE);
            // The badge image follows isSelected even while hidden, so it is already correct when
            // selection mode turns on.
            this.selectedIcon.setImageResource(isSelected ? R.drawable.ic_album_selected :
                R.drawable.ic_album_unselected);
        }
    }

    public void setImage(Object object) {
        if (object != null && this.imageView != null) {
            if (object instanceof Integer) {
                if (this.notExistText != null) {
                    this.notExistText.setVisibility(View.GONE);
                }
                // Clears any Glide load for this view first, so a late load started for a recycled
                // cell cannot overwrite the direct image.
                Glide.with(getContext()).clear(this.imageView);
                this.imageView.setImageResource(((Integer) object).intValue());
            } else if ((object instanceof Bitmap) && !((Bitmap) object).isRecycled()) {
                if (this.notExistText != null) {
                    this.notExistText.setVisibility(View.GONE);
                }
                Glide.with(getContext()).clear(this.imageView);
                this.imageView.setImageBitmap((Bitmap) object);
            } else if (object instanceof String) {
                // For a missing local file the previous image stays in place, and only the overlay
                // covers it.
                if (!FileUtil.isExistingFile((String) object) && !((String) object).startsWith("http")) {
                    if (this.notExistText != null) {
                        this.notExistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (this.notExistText != null) {
                        this.notExistText.setVisibility(View.GONE);
                    }
                    Glide.with(getContext()).asBitmap().load(object).into(this.imageView);
                }
            }
        }
    }
}
