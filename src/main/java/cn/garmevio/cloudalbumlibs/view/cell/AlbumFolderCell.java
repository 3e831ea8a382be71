/*
 * Builds a vertical folder tile in code. It has a stacked-edge image across the top, a square
 * cover area with a shadow layer and a photo count over its lower left corner, and a two-line
 * title below. init creates and adds every child once, from the constructor, and setFolderInfo
 * later fills the title and count from a FolderInfo. The child views are public fields, so callers
 * can load a cover image or restyle parts directly after construction.
 */
package cn.garmevio.cloudalbumlibs.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.cloudalbumlibs.model.FolderInfo;

import static cn.garmevio.tianutils.ShareData.PxToDpi_xhdpi;

public class AlbumFolderCell extends LinearLayout {

    /**
     * Holds the cover, shadow and count in one FrameLayout so they overlap in child order: the
     * cover is drawn first, the shadow over it, and the count on top.
     */
    private FrameLayout coverContainer;

    public SquareImageView coverView;
    public ImageView decoratedView;
    public ImageView overlapView;
    public TextView photoNumber;
    public TextView titleView;

    public AlbumFolderCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // The overlap strip spans the full width minus 4 scaled units on each side (PxToDpi_xhdpi
        // scales an xhdpi pixel size), so it appears narrower than the cover below it.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.leftMargin = PxToDpi_xhdpi(4);
        layoutParams.rightMargin = PxToDpi_xhdpi(4);
        overlapView = new ImageView(context);
        overlapView.setScaleType(ScaleType.FIT_XY);
        overlapView.setImageResource(R.drawable.cloudalbum_overlap);
        addView(overlapView, layoutParams);
        // Weight 1 lets the cover container take whatever vertical space is left after the strip
        // and title are measured.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        layoutParams.topMargin = PxToDpi_xhdpi(2);
        coverContainer = new FrameLayout(context);
        addView(coverContainer, layoutParams);
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        coverView = new SquareImageView(context);
        coverView.setScaleType(ScaleType.CENTER_CROP);
        coverContainer.addView(coverView, frameLayoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        decoratedView = new ImageView(context);
        decoratedView.setScaleType(ScaleType.CENTER_CROP);
        decoratedView.setImageResource(R.drawable.cloudalbum_cover_shadow);
        coverContainer.addView(decoratedView, frameLayoutParams);
        frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM);
        frameLayoutParams.leftMargin = PxToDpi_xhdpi(10);
        frameLayoutParams.bottomMargin = PxToDpi_xhdpi(3);
        photoNumber = new TextView(context);
        photoNumber.setTextColor(Color.WHITE);
        // Starts the count at "0" so the label has content and a measured size before
        // setFolderInfo runs.
        photoNumber.setText(String.valueOf(0));
        photoNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        photoNumber.setGravity(Gravity.CENTER);
        coverContainer.addView(photoNumber, frameLayoutParams);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = PxToDpi_xhdpi(10);
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#5c5c5c"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        // setLines(2) reserves two lines of height even for a one-line name, so tiles in a grid
        // keep an equal height; longer names are cut with an ellipsis at the end.
        titleView.setLines(2);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView, layoutParams);
    }

    /**
     * Writes into views that init created, so it only works after construction; a null folderInfo
     * throws a NullPointerException.
     */
    public void setFolderInfo(FolderInfo folderInfo) {
        titleView.setText(folderInfo.getName());
        photoNumber.setText(folderInfo.getPhotoCount());
    }

    /**
     * An ImageView whose measured height is taken from its width spec, so the cover fills a square
     * exactly as wide as the cell.
     */
    public static class SquareImageView extends ImageView {

        public SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Height follows the width spec so the view stays square
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
