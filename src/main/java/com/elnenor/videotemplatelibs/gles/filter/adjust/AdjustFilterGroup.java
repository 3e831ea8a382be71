/*
 * Builds a chain of six colour and detail adjustments (brightness, contrast, exposure, hue,
 * saturation, sharpen) in the inherited filters list. A resize is passed to the parent first, and
 * then the group's own framebuffer is set up at the new size.
 */
package com.elnenor.videotemplatelibs.gles.filter.adjust;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.blur.FilterGroup;

public class AdjustFilterGroup extends FilterGroup
{

    public AdjustFilterGroup(Context context) {
        super(context);
        addFilters();
    }

    private void addFilters() {
        // The explicit indices fix each adjustment's slot, so brightness sits at 0 and sharpen at
        // 5 in the list.
        this.filters.add(0, new BrightnessFilter(this.context));
        this.filters.add(1, new ContrastFilter(this.context));
        this.filters.add(2, new ExposureFilter(this.context));
        this.filters.add(3, new HueFilter(this.context));
        this.filters.add(4, new SaturationFilter(this.context));
        this.filters.add(5, new SharpenFilter(this.context));
    }

    @Override
    public void setOutputSize(int width, int height) {
        super.setOutputSize(width, height);
        initFramebuffer(width, height);
    }
}
