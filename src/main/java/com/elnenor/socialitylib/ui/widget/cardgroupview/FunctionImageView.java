/*
 * An image view that stores an integer view type and, each time the type is set, swaps in a
 * matching drawable; MatchVideoView uses type 0 for its loading spinner.
 */
package com.elnenor.socialitylib.ui.widget.cardgroupview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.DrawableIds;

public class FunctionImageView extends AppCompatImageView {

    /**
     * Starts at 0, but no constructor loads the type-0 drawable, so the image changes only once
     * setViewType is called.
     */
    private int viewType = 0;


    public FunctionImageView(Context context) {
        super(context);
    }


    public FunctionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunctionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * Any value other than 0 or 1 is still stored and returned by getViewType, but the current
     * image stays as it was.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        switch (viewType) {
            case 0:
                setImageResource(DrawableIds.svg_video_loading);
                break;
            case 1:
                setImageResource(DrawableIds.svg_audio_play);
                break;
        }
    }
}
