/*
 * Styles itself entirely in its constructor: the label at 15 dp, padding, and a white rounded
 * background with an outline, with label and outline in the same theme colour.
 */
package cn.garmevio.cloudalbumlibs.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.tianutils.ShareData;

/** The "create album" button of the empty album page: a rounded outline around its label. */
public class CreateNewAlbumCell extends TextView {

    public CreateNewAlbumCell(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.cloud_album_create_album);
        setTextColor(getResources().getColor(R.color.beauty_vesion4_theme_color));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        setPadding(ShareData.PxToDpi_xhdpi(60), ShareData.PxToDpi_xhdpi(20), ShareData.PxToDpi_xhdpi(60), ShareData.PxToDpi_xhdpi(20));
        // A GradientDrawable gives the rounded corners and stroke without an image resource.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ShareData.PxToDpi_xhdpi(40));
        bg.setStroke(ShareData.PxToDpi_xhdpi(2), getResources().getColor(R.color.beauty_vesion4_theme_color));
        setBackgroundDrawable(bg);
        // Marks the view clickable so it takes touches and shows its pressed state even before a
        // click listener is set.
        setClickable(true);
    }
}
