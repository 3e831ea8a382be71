/*
 * Lookup-table color filter with a constant table path. Its intensity defaults to 0.7, can be set
 * with the chaining setIntensity2, and is read by the base class on every draw.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.lookup;

import android.content.Context;

/**
 * 美食调色滤镜
 */
public class FoodieLookupFilter extends LookupTableFilter {

    private float intensity = 0.7f;

    public FoodieLookupFilter(Context context) {
        super(context);
    }

    @Override
    public String getTablePath() {
        // Resolves to filter/foodie_fr4.png.
        return "filter/foodie_fr" + 4 + ".png";
    }

    @Override
    public float getIntensity() {
        return intensity;
    }

    public FoodieLookupFilter setIntensity2(float intensity) {
        this.intensity = intensity;
        return this;
    }

}
