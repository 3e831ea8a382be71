/*
 * Adds no behavior to BaseFilter; its protected constructor passes a null context.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.layer;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;

public class PlaceholderLayerFilterA extends BaseFilter {

    protected PlaceholderLayerFilterA() {
        super(null);
    }

}
