/*
 * Builds a frame holding a column, with an AlbumCardView over a material label, and a round count
 * badge anchored at the top end. Most methods forward to the card view and key its items by
 * string: loading placeholders carry the card view's loading bitmap and start its rotation,
 * replaceItem and removeLoadingItem find items by key, and a placeholder is removed only while it
 * still holds that bitmap. The badge stays hidden until setNum gets a positive count.
 */
package com.elnenor.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import app.theme.ThemeColors;

import cn.garmevio.tianutils.DisplayUtils;

import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.DrawableUtils;

import java.util.ArrayList;

public class VLogAlbumView extends FrameLayout {

    private AlbumCardView albumView;
    private TextView materialLabel;
    private TextView countBadge;

    public VLogAlbumView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lParams.rightMargin = DisplayUtils.dp(20);
        lParams.topMargin = DisplayUtils.dp(6);
        addView(container, lParams);

        albumView = new AlbumCardView(getContext());
        container.addView(albumView, new LinearLayout.LayoutParams(DisplayUtils.dp(126), 0, 1)); // the card takes its three cards' 126 dp wide and what the word 素材 leaves high, so 素材 shows beside the shutter

        materialLabel = new TextView(getContext());
        materialLabel.setText(R.string.camera_vlog_material);
        materialLabel.setTextColor(Color.WHITE);
        materialLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParams.topMargin = DisplayUtils.dp(10);
        container.addView(materialLabel, llParams);

        countBadge = new TextView(getContext());
        countBadge.setVisibility(GONE);
        countBadge.setGravity(Gravity.CENTER);
        countBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        countBadge.setTextColor(Color.WHITE);
        countBadge.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The 17 dp corner radius is half the 34 dp badge size, so the background is a circle.
        countBadge.setBackground(DrawableUtils.createRoundRect(ThemeColors.getMutedColor(), DisplayUtils.dp(17)));
        lParams = new LayoutParams(DisplayUtils.dp(34), DisplayUtils.dp(34));
        // Added to the frame rather than the column, so it overlays the top end instead of taking
        // a row in the column.
        lParams.gravity = Gravity.TOP | Gravity.END;
        addView(countBadge, lParams);
    }

    /**
     * The item goes to the card view as it is; nothing here checks for a duplicate key.
     */
    public void addItem(String key, Bitmap bmp) {
        if (albumView != null) {
            AlbumCardView.CardItem item = new AlbumCardView.CardItem();
            item.key = key;
            item.bitmap = bmp;
            albumView.addItem(item);
        }
    }

    public void setMaterialShadow(boolean enable) {
        if (materialLabel != null) {
            if (enable) {
                // Shadow with radius fitHeight1080(5), no x offset, y offset
                // fitHeight1920Ratio(3), and black at alpha (int)(255 * 0.5) = 127.
                materialLabel.setShadowLayer(DimensionScaler.fitHeight1080(5), 0, DimensionScaler.fitHeight1920Ratio(3), ColorUtils.setAlphaComponent(Color.BLACK, (int) (255 * 0.5)));
            } else {
                // A zero radius removes the shadow layer.
                materialLabel.setShadowLayer(0, 0, 0, 0);
            }
        }
    }

    public void refreshAlbum() {
        if (albumView != null) {
            // Only releases the card view's content; nothing is reloaded here.
            albumView.release();
        }
    }

    /**
     * Hides the badge and stops any rotation, but keeps the items.
     */
    public void resetAlbum() {
        if (countBadge != null) {
            countBadge.setVisibility(GONE);
        }
        if (albumView != null && albumView.isRotating()) {
            albumView.stopRotate();
        }
    }

    public void replaceItem(String key, Bitmap bmp) {
        if (albumView == null) {
            return;
        }
        // -1 means no item has this key, and then nothing changes.
        int index = albumView.indexOfKey(key);
        if (index != -1) {
            AlbumCardView.CardItem item = new AlbumCardView.CardItem();
            item.key = key;
            item.bitmap = bmp;
            albumView.setItem(index, item);
        }
    }

    public void addLoadingItem(String key) {
        if (albumView != null) {
            AlbumCardView.CardItem item = new AlbumCardView.CardItem();
            item.bitmap = albumView.getLoadingBmp();
            // A null key is swapped for a non-null one, so item.key is never null.
            item.key = (key != null ? key : "");
            albumView.addItem(item);
            // Rotation starts with the first loading item, and later ones leave it running.
            if (!albumView.isRotating()) {
                albumView.startRotate();
            }
        }
    }

    public void removeLoadingItem(String key) {
        if (albumView != null) {
            // Rotation stops when the card view reports no loaded image, before the lookup and
            // whether or not the key is found.
            if (!albumView.hasLoadedImage()) {
                albumView.stopRotate();
            }

            int index = albumView.indexOfKey(key);
            if (index != -1) {
                Bitmap lBmp = albumView.getLoadingBmp();
                AlbumCardView.CardItem item = albumView.getItem(index);
                // Identity check: an item that replaceItem already gave a real bitmap no longer
                // holds the loading bitmap, so it stays.
                if (item != null && item.bitmap == lBmp) {
                    albumView.removeItemAt(index);
                }
            }
        }
    }

    public void setAlbum(ArrayList<AlbumCardView.CardItem> items) {
        if (albumView != null) {
            // Hands the whole list to the card view's set.
            albumView.set(items);
        }
    }

    public void setNum(int num) {
        if (countBadge != null) {
            // Counts of 0 or less hide the badge; 3 shows the text 3.
            if (num > 0) {
                countBadge.setText(String.valueOf(num));
                countBadge.setVisibility(VISIBLE);
            } else {
                countBadge.setVisibility(View.GONE);
            }
        }
    }

    public void setTextColor(@ColorInt int color) {
        if (materialLabel != null) {
            // Changes only the label; the badge keeps its white text.
            materialLabel.setTextColor(color);
        }
    }

}
