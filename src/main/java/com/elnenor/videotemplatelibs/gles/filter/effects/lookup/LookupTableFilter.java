/*
 * Base for color filters that remap the input through a lookup-table image. onInitLocations looks
 * up the table, type and intensity uniforms and loads the table from the subclass's getTablePath.
 * onDrawStart binds the table on texture unit 1 and sends the subclass's getIntensity; onDrawEnd
 * unbinds unit 1 and makes unit 0 active again; onDestroy deletes the table texture.
 */
package com.elnenor.videotemplatelibs.gles.filter.effects.lookup;

import android.content.Context;
import android.opengl.GLES20;

import app.res.ids.ResStringIds;
import com.elnenor.videotemplatelibs.gles.filter.h.BaseFilter;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;

/**
 * 调色滤镜
 */
public abstract class LookupTableFilter extends BaseFilter {

    /**
     * After onDestroy this is -1, and both draw hooks skip unit 1 only for that value.
     */
    private int tableTextureId;
    private int intensityHandle;
    private int tableTextureHandle;
    private int tableTypeHandle;

    public LookupTableFilter(Context context) {
        super(context,
                "uniform mat4 uMVPMatrix;\nuniform mat4 uTexMatrix;\nattribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}",
                ResStringIds.lookupFragmentShader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tableTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{tableTextureId}, 0);
            tableTextureId = -1;
        }
    }

    @Override
    protected void onDrawEnd() {
        super.onDrawEnd();
        if (tableTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // Unbinding unit 1 and making unit 0 active again means later texture binds in the
            // chain go to unit 0.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        }
    }

    @Override
    protected void onDrawStart() {
        super.onDrawStart();
        // The table type is sent as a constant 64 for every subclass.
        GLES20.glUniform1f(tableTypeHandle, 64f);
        GLES20.glUniform1f(intensityHandle, getIntensity());
        if (tableTextureId != -1) {
            // Unit 1 keeps the table apart from the input on unit 0, and the sampler uniform is
            // set to 1 to match.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tableTextureId);
            GLES20.glUniform1i(tableTextureHandle, 1);
        }
    }

    @Override
    protected void onInitLocations() {
        super.onInitLocations();
        tableTextureHandle = GLES20.glGetUniformLocation(getProgram(), "tableTexture");
        tableTypeHandle = GLES20.glGetUniformLocation(getProgram(), "tableType");
        intensityHandle = GLES20.glGetUniformLocation(getProgram(), "intensity");
        // The table texture is loaded here, alongside the uniform lookups, from the path the
        // subclass supplies.
        tableTextureId = GlUtils.loadTexture(context, getTablePath());
    }

    public abstract String getTablePath();

    public abstract float getIntensity();

}
