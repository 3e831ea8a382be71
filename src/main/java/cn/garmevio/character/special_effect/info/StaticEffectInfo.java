/*
 * Styled effect drawn from a bitmap supplied through setBitmap, with frame groups used only to
 * report a size; it counts as active while visible.
 */
package cn.garmevio.character.special_effect.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;

import cn.garmevio.character.videotext.FrameGroup;

public class StaticEffectInfo extends StyledEffectInfo {
    public String svgPath;
    public FrameGroup[] frameDataArray;
    private Bitmap bitmap;
    private int[] size = new int[2];

    @Override
    public boolean isActive() {
        if (alpha > 0) {
            return true;
        } else {
            return super.isActive();
        }
    }

    @Override
    public long computeTotalTime(Context context) {
        // Reads the field directly, so keyframes that loadFrames has not yet loaded count as
        // absent and the 3000 ms default is returned.
        if (frames != null && frames.size() != 0) {
            return computeDuration(context);
        } else {
            return defaultDuration;
        }
    }


    @Override
    public void reset() {
        super.reset();
    }


    public Bitmap getBitmap(Context context) {
        return bitmap;
    }

    public int[] getSize(Context context) {
        // The size comes from the first entry of the first frame group when groups exist,
        // otherwise from the bitmap. The same array is returned and overwritten on each call, and
        // it keeps its previous values (initially 0, 0) when neither source gives a size.
        if (frameDataArray != null && frameDataArray.length > 0) {
            if (frameDataArray[0] != null && frameDataArray[0].entries != null) {
                size[0] = frameDataArray[0].entries[0].width;
                size[1] = frameDataArray[0].entries[0].height;
            }
        } else {
            Object object = getBitmap(context);
            if (object instanceof Bitmap) {
                size[0] = ((Bitmap) object).getWidth();
                size[1] = ((Bitmap) object).getHeight();
            } else if (object instanceof Picture) {
                size[0] = ((Picture) object).getWidth();
                size[1] = ((Picture) object).getHeight();
            }

        }
        return size;
    }

    public String getSvgPath() {
        return svgPath;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
