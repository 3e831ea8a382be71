/*
 * Draws one texture over the Drawable2d mesh with a shader program picked at construction, either
 * the external-OES fragment shader or the plain 2D one. The constructor compiles the program and
 * looks up its attribute and uniform locations. draw binds the texture and matrices and draws the
 * triangle strip, and release deletes the program. Every call needs the GL context current on the
 * calling thread.
 */
package app.gl.render;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.gl.shader.ShaderIds;

import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.videotemplatelibs.gles.util.GlUtils;

/** * OpenGL2.0纹理绘制 */

public class TextureRenderer {
    private int programHandle = 0;
    private int positionLocation;
    private int texCoordLocation;
    private int textureLocation;
    private int mvpMatrixLocation;
    private int texMatrixLocation;

    /**
     * Must match the texture passed to draw, since it picks both the fragment shader and the bind
     * target.
     */
    private boolean oesTexture;
    private Drawable2d meshBuffer = new Drawable2d();

    public TextureRenderer(Context context, boolean ext) {
        this.oesTexture = ext;
        int fragment = ext ? ShaderIds.FRAGMENT_SHADER_EXT : ShaderIds.FRAGMENT_SHADER_2D;
        programHandle = GlUtils.loadProgram(GlUtils.readRawText(context, ShaderIds.VERTEX_SHADER), GlUtils.readRawText(context, fragment));
        positionLocation = GLES20.glGetAttribLocation(programHandle, "aPosition");
        texCoordLocation = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        mvpMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
        textureLocation = GLES20.glGetUniformLocation(programHandle, "sTexture");
    }

    public void draw(int texId, float[] mvpMatrix, float[] texMatrix) {
        int target = oesTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texId);

        // The sampler reads texture unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(textureLocation, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, meshBuffer.getCoordsPerVertex(), GLES20.GL_FLOAT, false,
                meshBuffer.getVertexStride(), meshBuffer.getVertexArray());
        GLES20.glEnableVertexAttribArray(texCoordLocation);
        // Texture coordinates are fixed at two floats per vertex, while positions use the mesh's
        // own component count.
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false,
                meshBuffer.getTexCoordStride(), meshBuffer.getTexCoordArray());

        // Clears the current target right before drawing, so an offscreen framebuffer starts empty
        // on each frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, meshBuffer.getVertexCount());

        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(texCoordLocation);
        // Unbinding the texture and program afterwards leaves none bound for whatever draws next.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        // The zero check makes repeated release calls a no-op.
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

}
