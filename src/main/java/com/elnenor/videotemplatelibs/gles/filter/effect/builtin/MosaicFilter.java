/*
 * Snaps every texture coordinate to the centre of its 24-pixel cell: at 720 pixels wide a cell is
 * 1/30 wide, so x = 0.05 reads 0.05, the middle of the second cell.
 */
package com.elnenor.videotemplatelibs.gles.filter.effect.builtin;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.h.ShaderEffectFilter;

/**
 * Mosaic of 24-pixel cells.
 */
public class MosaicFilter extends ShaderEffectFilter {
    public MosaicFilter(Context context) {
        super(context, "void main(){ vec2 cell=vec2(24.0)/max(iResolution,vec2(1.0)); vec2 uv=(floor(textureCoordinate/cell)+0.5)*cell; gl_FragColor=texture2D(inputImageTexture, uv); }");
    }
}
