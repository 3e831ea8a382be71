/*
 * SurfaceView that measures itself to the video's aspect ratio inside the space it is offered.
 */
package com.elnenor.socialitylib.ui.widget.cutvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

public class VideoSurface extends SurfaceView{
    private int videoWidth;
    private int videoHeight;

    public VideoSurface(Context context) {
        super(context);
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Float division: with both sizes 0 the ratio is NaN, which fails the check below and
        // falls back to the default measurement.
        float videoProportion = (float) videoWidth * 1.0f / videoHeight;
        if (videoProportion > 0){
            float screenWid = View.MeasureSpec.getSize(widthMeasureSpec);
            float screenHei = View.MeasureSpec.getSize(heightMeasureSpec);
            float screenProportion = screenWid * 1.0f / screenHei;
            // A video wider than the space fills its width; otherwise it fills the height. E.g.
            // 1920 by 1080 in 1080 by 1920 gives 1080 wide and 607 high.
            if (videoProportion > screenProportion){

                setMeasuredDimension((int) (screenWid), (int) (screenWid / videoProportion));
            }else {
                setMeasuredDimension((int) (screenHei * videoProportion), (int) (screenHei));
            }
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
