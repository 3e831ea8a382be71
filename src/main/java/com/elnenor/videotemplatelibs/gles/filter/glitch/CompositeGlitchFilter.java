/*
 * Wraps the simple-time and basic-time glitch filters in one FilterGroup and pushes every
 * intensity change down to both children, so they share a single time value.
 */
package com.elnenor.videotemplatelibs.gles.filter.glitch;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import com.elnenor.videotemplatelibs.gles.filter.blur.FilterGroup;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class CompositeGlitchFilter extends FilterGroup {

    public CompositeGlitchFilter(Context context) {
        super(context, createFilters(context));
    }

    /**
     * This has to be static because it runs inside the super(...) argument, before the instance
     * exists. It puts SimpleTimeFilter at index 0 and BasicTimeFilter at index 1.
     */
    private static List<BaseFilter> createFilters(Context context) {
        List<BaseFilter> filters = new ArrayList<>();
        filters.add(0, new SimpleTimeFilter(context));
        filters.add(1, new BasicTimeFilter(context));
        return filters;
    }

    @Override
    public void setIntensity(float intensity) {
        // This forwards only to non-null children and never calls super.setIntensity, so the
        // group's own intensity field keeps its old value.
        for (int i = 0; i < filters.size(); i++) {
            if (null != filters.get(i)) {
                filters.get(i).setIntensity(intensity);
            }
        }
    }
}
