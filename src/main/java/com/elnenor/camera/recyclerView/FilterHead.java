/*
 * Builds a head tile from two icons and two words and keeps their look in step with two sources.
 * The config's adjusting state picks the white or black icon drawables and the word colour. The
 * bound HeadItemInfo supplies isSelectBlur and isSelectDark, which decide the tint. refreshViews
 * redraws everything from those two sources: bind stores the info and refreshes, and onPressStart
 * redraws again from the same stored info. In landscape the two icons are moved in from the top
 * and bottom edges by the same margin. The select and deselect callbacks do nothing.
 */
package com.elnenor.camera.recyclerView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import app.theme.ThemeColors;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AdapterLayoutConfig;
import cn.garmevio.recycleview.BaseItem;

import com.elnenor.camera21.R;
import com.elnenor.utils.BitmapUtils;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.view.IconWord;

/**
 * Head tile with two toggle icons, blur at the top and dark corners at the bottom, each with its
 * word at the tile's edge (a tap on the word is a tap on the icon). Each icon is tinted with the
 * muted theme colour while its option is selected.
 */
public class FilterHead extends BaseItem {
    public ImageView darkView;
    public ImageView blurView;
    public TextView blurWord;
    public TextView darkWord;
    private FilterAdapter.HeadItemInfo headInfo;

    public FilterHead(@NonNull Context context, AdapterLayoutConfig config) {
        super(context, config);
        initViews();
    }


    @DrawableRes
    private int getBlurIcon() {
        // Any config that is not a FilterLayoutConfig always gets the black drawable, the same as
        // in getDarkIcon.
        if (config instanceof FilterLayoutConfig) {
            return ((FilterLayoutConfig) config).isAdjusting() ? R.drawable.ic_liquefaction_white : R.drawable.ic_liquefaction_black;
        }
        return R.drawable.ic_liquefaction_black;
    }

    @DrawableRes
    private int getDarkIcon() {
        if (config instanceof FilterLayoutConfig) {
            return ((FilterLayoutConfig) config).isAdjusting() ? R.drawable.ic_darkcorners_white : R.drawable.ic_darkcorners_black;
        }
        return R.drawable.ic_darkcorners_black;
    }

    private void initViews() {
        blurView = new ImageView(getContext());
        blurView.setImageResource(getBlurIcon());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        if (config instanceof FilterLayoutConfig) {
            if (((FilterLayoutConfig) config).isLandscape) {
                // The landscape margin is DimensionScaler's value for 42 minus
                // config.paddingBottom. For example, a scaled value of 42 with 10 of padding
                // leaves a margin of 32.
                params.topMargin = DimensionScaler.fitHeight1920Ratio(42) - config.paddingBottom;
            }
        }
        addView(blurView, params);

        darkView = new ImageView(getContext());
        darkView.setImageResource(getDarkIcon());
        FrameLayout.LayoutParams darkViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        darkViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        if (config instanceof FilterLayoutConfig) {
            if (((FilterLayoutConfig) config).isLandscape) {
                // The same margin is used for the bottom icon, so the pair stays symmetric about
                // the tile's centre.
                darkViewParams.bottomMargin = DimensionScaler.fitHeight1920Ratio(42) - config.paddingBottom;
            }
        }
        addView(darkView, darkViewParams);

        // Each word is linked to its icon through these ids, so the ids set here and the ones
        // passed to addWord must match.
        blurView.setId(R.id.camera_filter_blur);
        darkView.setId(R.id.camera_filter_dark);
        blurWord = addWord(R.string.camera_filter_blur, R.id.camera_filter_blur, Gravity.TOP);
        darkWord = addWord(R.string.camera_filter_dark, R.id.camera_filter_dark, Gravity.BOTTOM);
    }

    /** The icon's word at the tile's top or bottom edge; its colour is set with the icons (white while adjusting, else black). */
    private TextView addWord(int text, int icon, int edge) {
        TextView word = new IconWord(getContext(), null);
        word.setText(text);
        // setLabelFor makes the word the accessibility label of the view with this id.
        word.setLabelFor(icon);
        word.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // With font padding off, the word's glyphs sit closer to the tile edge it is pinned to.
        word.setIncludeFontPadding(false);
        // Words are centred horizontally like the icons, sit at the given vertical edge and have
        // no margin.
        addView(word, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | edge));
        return word;
    }

    @Override
    public void select() {
    }

    @Override
    public void deselect() {
    }

    @Override
    public void bind(AbsAdapter.ItemInfo itemInfo, int position) {
        if (itemInfo instanceof FilterAdapter.HeadItemInfo) {
            headInfo = (FilterAdapter.HeadItemInfo) itemInfo;
            refreshViews();
        }
    }

    @Override
    public void onPressStart() {
        // Refreshes from the stored headInfo, so bind must have run before any press.
        refreshViews();
    }

    private void refreshViews() {
        // Filters are cleared and drawables set again before tinting, so a tint from an earlier
        // refresh never stays once its flag has turned off.
        blurView.clearColorFilter();
        darkView.clearColorFilter();
        blurView.setImageResource(getBlurIcon());
        darkView.setImageResource(getDarkIcon());
        int wordColor = config instanceof FilterLayoutConfig && ((FilterLayoutConfig) config).isAdjusting() ? Color.WHITE : Color.BLACK;
        blurWord.setTextColor(wordColor);
        darkWord.setTextColor(wordColor);
        // The tint is applied over the drawable just set, so a selected icon shows the muted
        // colour whichever white or black variant was chosen.
        if (headInfo.isSelectBlur) {
            BitmapUtils.setTintColor(getContext(), blurView, ThemeColors.getMutedColor());
        } else {
            blurView.clearColorFilter();
        }

        if (headInfo.isSelectDark) {
            BitmapUtils.setTintColor(getContext(), darkView, ThemeColors.getMutedColor());
        } else {
            darkView.clearColorFilter();
        }
    }
}
