package com.elnenor.gl.filter.base;

import android.content.Context;

/**
 * 默认滤镜：2D 纹理原样输出，其他滤镜在它上面换着色器或加绘制步骤
 */
public class DefaultFilter extends AbstractFilter {

    public DefaultFilter(Context context) {
        super(context);
    }

    /** The plain 2D-texture program (for images rather than the camera texture). */
    protected int createProgram2(Context context) {
        return GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }
}
