/*
 * A horizontally scrolling strip of tab images that highlights one tab and reports taps by
 * position. initViews nests a LinearLayout inside a HorizontalScrollView. Both setData overloads
 * append image views to that inner layout, each with a click handler that first notifies the
 * listener and then calls setItemSelect. setItemSelect colors the child at the given index grey
 * and every other child white, so the highlight lives only in the background colors.
 */
package com.elnenor.socialitylib.ui.widget.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.dialog.ViewUtils;

import com.bumptech.glide.Glide;

import java.util.List;

public class SmileyBottomBar extends LinearLayout {

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    private Context context;
    private HorizontalScrollView scrollView;
    private LinearLayout container;
    /**
     * Receives the tab index on each tap; while null, taps only move the highlight.
     */
    private OnImageClickListener imageClickListener;

    public SmileyBottomBar(Context context) {
        this(context, null);
    }

    public SmileyBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmileyBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(scrollView, params);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.LEFT);
        container.setBackgroundColor(0xffffffff);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.addView(container, containerParams);
    }

    /**
     * Appends one 200-unit-wide white tab per URL and greys the first tab of this call. A second
     * call adds tabs after the existing ones, with positions starting again at 0.
     */
    public void setData(List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(ViewUtils.scaleToScreenWidth(200), LayoutParams.WRAP_CONTENT);
            imageView.setBackgroundColor(0xffffffff);
            container.addView(imageView, lp);

            // Copied to a final local so each listener captures its own tab index.
            final int position = i;
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageClickListener != null) {
                        imageClickListener.onImageClick(v, position);
                    }
                    setItemSelect(position);
                }
            });
            if (i == 0) {
                imageView.setBackgroundColor(0xffeaeaea);
            }
        }
    }

    /**
     * One tab per pair of catalog entries, rounded up: 5 entries give (5+1)/2 = 3 tabs, whose
     * icons come from entries 0, 2 and 4. A null catalog or smileys list adds nothing.
     */
    public void setData(SmileyCatalog catalog) {
        if (catalog != null && catalog.smileys != null) {
            int count = (catalog.smileys.size() + 1) /2;
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.scaleToScreenWidth(88), ViewUtils.scaleToScreenWidth(88));
                container.addView(imageView, lp);

                final int position = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (imageClickListener != null)
                            imageClickListener.onImageClick(v, position);
                        setItemSelect(position);
                    }
                });
                if (i == 0) {
                    imageView.setBackgroundColor(0xffeaeaea);
                }
                // A nonzero iconResId is used directly; otherwise the entry's name is given to
                // Glide as the load source, resized to 40 by 40 pixels.
                if (catalog.smileys.get(i * 2).iconResId != 0) {
                    imageView.setImageResource(catalog.smileys.get(i * 2).iconResId);
                } else {
                    Glide.with(getContext()).load(catalog.smileys.get(i * 2).name)
                            .override(40, 40).into(imageView);
                }
            }
        }
    }

    /**
     * A position outside the child range leaves every tab white. Any exception from the loop is
     * caught and only printed.
     */
    public void setItemSelect(int position) {
        try {
            int count = container.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = container.getChildAt(i);
                if (i == position) {
                    view.setBackgroundColor(0xffeaeaea);
                } else {
                    view.setBackgroundColor(0xffffffff);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        imageClickListener = listener;
    }
}
