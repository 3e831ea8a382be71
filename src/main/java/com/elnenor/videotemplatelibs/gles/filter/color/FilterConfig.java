/*
 * Describes a color filter by an id, a 0 to 100 opacity and ordered layers, each carrying an
 * image, integer parameters and an extra object.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import androidx.annotation.IntRange;

public interface FilterConfig {

    String getId();

    @IntRange(from = 0, to = 100)
    int getAlpha();

    FilterLayer[] getFilterData();

    interface FilterLayer {
        Object getImg();

        int[] getParams();

        void setExtra(Object object);

        Object getExtra();
    }

}
