/*
 * Chains two passes inside a FilterGroup. The first pass remaps the middle band of the frame, and
 * the second is a RippleWaveFilter. The list order fixes the pass order and also the index that
 * setRippleTime relies on. Intensity is forwarded to every child, while the ripple time is set
 * once at construction.
 */
package com.elnenor.videotemplatelibs.gles.filter.shader.effects.stylize;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.filter.blur.FilterGroup;

import java.util.ArrayList;
import java.util.List;

public class MultiPassGroupFilter extends FilterGroup {

    public MultiPassGroupFilter(Context context) {
        this(context, buildFilters(context));
    }

    /**
     * The RippleWaveFilter must stay at index 1, because setRippleTime casts that position.
     */
    private static List<BaseFilter> buildFilters(Context context) {
        List<BaseFilter> filters = new ArrayList<>();

        // first pass: mirrored, stretched middle band
        filters.add(new BaseFilter(context, "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}", "varying highp vec2 textureCoordinate;\n" +
                "\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "\n" +
                "void main() \n" +
                "{\n" +
                "    highp vec2 uv = textureCoordinate;\n" +
                "\n" +
                "    if (uv.y >= 0.25 && uv.y <= 0.75) {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, vec2(1.0 - abs(uv.x * 2.0 - 1.0), (uv.y - 0.25) * 2.0));\n" +
                "    } else {\n" +
                "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    }\n" +
                "}") {
        });
        // For y in 0.25..0.75, the first pass samples x as 1 - |2x - 1| and y as (y - 0.25) * 2.
        // That folds the frame about the centre and stretches the band to the full height, so
        // (0.75, 0.5) samples (0.5, 0.5).
        filters.add(new RippleWaveFilter(context));
        return filters;
    }

    /**
     * Requires a RippleWaveFilter at index 1. A list with another type there throws
     * ClassCastException, and a list with fewer than two filters throws IndexOutOfBoundsException.
     */
    public void setRippleTime(float time) {
        ((RippleWaveFilter) filters.get(1)).setTime(time);
    }

    @Override
    public void setIntensity(float intensity) {
        // Does not call super.setIntensity. Null entries are skipped, and each child receives the
        // same value.
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i) != null) {
                filters.get(i).setIntensity(intensity);
            }
        }
    }

    public MultiPassGroupFilter(Context context, List<BaseFilter> filters) {
        super(context, filters);
        // Runs after super so that the inherited filters list is filled before index 1 is read.
        setRippleTime(13f);
    }
}
