/*
 * Color filter parameters whose alpha is scaled by an optional animation track and by a factor
 * that is never negative. setProgress advances the track and clear resets it.
 */
package com.elnenor.gles.filter.data.effect;

import com.elnenor.videotemplatelibs.gles.filter.anim.AnimTrack;
import com.elnenor.videotemplatelibs.gles.filter.color.ColorFilterDataImpl;

import java.io.Serializable;

/**
 * 带动画的颜色过滤参数数据类
 *
 */

public class AnimColorFilterData extends ColorFilterDataImpl implements Serializable{

    private static final long serialVersionUID = 8855620544773142850L;

    private AnimTrack mAnim;
    private float mAlphaFactor = 1;

    public void clear() {
        if (mAnim != null) {
            mAnim.reset();
        }
    }

    @Override
    public int getAlpha() {
        // Example: base alpha 200, track value 0.5 and factor 1 give 100. The product is cast to
        // int, so any fraction is dropped.
        return mAnim != null ? (int) (super.getAlpha() * mAnim.getValue() * mAlphaFactor): (int) (super.getAlpha() * mAlphaFactor);
    }

    public void setAlphaFactor(float alphaFactor) {
        mAlphaFactor = alphaFactor < 0 ? 0 : alphaFactor;
    }

    public void setAnim(AnimTrack track) {
        mAnim = track;
    }

    public void setProgress(float progress) {
        if (mAnim != null)
            mAnim.update(progress);
    }
}
