/*
 * Draws a camera frame held in an external OES texture as a full-screen quad using a small GLES
 * 2.0 shader program. The constructor compiles and links the program, looks up its attribute and
 * uniform locations, and builds direct buffers for four vertices and their texture coordinates, so
 * it has to run on a thread with a current GL context. drawFrame stores the given MVP matrix and
 * then calls draw. draw binds the texture to unit 0, uploads both matrices, sets the attribute
 * pointers, draws a triangle strip and then undoes those bindings. release deletes the program and
 * drops the buffers.
 */
package com.elnenor.certify;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.elnenor.cameralib.render.CameraRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OesTextureDrawer implements CameraRenderer {
    /**
     * Linked program handle: it is never 0 once the constructor returns, and destroy sets it to -1
     * to mark it released.
     */
    private int program;
    private int positionLoc, texCoordLoc, textureLoc, mvpMatrixLoc, texMatrixLoc;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * MVP matrix used by draw; it holds the identity until drawFrame replaces it with the caller's
     * array reference.
     */
    private float[] matrix;
    public OesTextureDrawer(Context context) {
        program = createProgram(
                "attribute vec4 aPosition;\n" +
                        "attribute vec4 aTextureCoord;\n" +
                        "uniform mat4 uMVPMatrix;\n" +
                        "uniform mat4 uTexMatrix;\n" +
                        "varying vec2 textureCoord;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * aPosition;\n" +
                        "    textureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                        "}",
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        "varying vec2 textureCoord;\n" +
                        "uniform samplerExternalOES uTexture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(uTexture, textureCoord);\n" +
                        "}"
        );
        // createProgram returns 0 on any compile or link failure, so construction fails instead of
        // leaving a drawer with no program.
        if (program == 0) {
            throw new RuntimeException("Unable to create program");
        }

        fetchLocations();
        // 初始化矩阵为单位矩阵
        matrix = new float[]{
                1f, 0f, 0f, 0f,
                0f, 1f, 0f, 0f,
                0f, 0f, 1f, 0f,
                0f, 0f, 0f, 1f
        };

        // Corners in the order bottom-left, bottom-right, top-left, top-right, which
        // GL_TRIANGLE_STRIP turns into two triangles covering all of clip space.
        vertexBuffer = createFloatBuffer(new float[]{
                -1.0f, -1.0f,
                1.0f, -1.0f,
                -1.0f, 1.0f,
                1.0f, 1.0f
        });
        // Texture coordinates listed in the same corner order, so each vertex samples the matching
        // texture corner before uTexMatrix transforms it in the shader.
        texCoordBuffer = createFloatBuffer(new float[]{
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        });

    }


    /**
     * All setup happens in the constructor; this callback and the next two do nothing.
     */
    @Override
    public void onInit() {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onUpdate(int textureId, int degress, float flipH) {

    }

    @Override
    public void drawFrame(float[] mvpMatrix, int textureId, float[] texMatrix) {
        this.matrix = mvpMatrix;
        draw(textureId, texMatrix);
    }

    /**
     * Uses the stored matrix, so calling draw directly without drawFrame draws with the identity
     * matrix.
     */
    public void draw(int textureId, float[] texMatrix) {
        // 使用程序
        GLES20.glUseProgram(program);
        bindTexture(textureId);
        // A stride of 8 is two floats of four bytes each, which matches the tightly packed x,y
        // pairs in both buffers.
        setAttributes(matrix, vertexBuffer, 2, 8, texMatrix, texCoordBuffer, 8);
        drawQuad(0, 4);
        // Disables the attribute arrays and unbinds the texture so no bindings from this draw stay
        // active afterwards.
        disableAttributes();
        unbindTexture();
        GLES20.glUseProgram(0);
    }


    public void destroy() {
        // Prevents a second delete, since the first call leaves program at -1.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
        }
        program = -1;
        matrix = null;
        vertexBuffer = null;
        texCoordBuffer = null;
    }

    @Override
    public void release() {
        destroy();
    }

    private void fetchLocations() {
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTextureCoord");
        textureLoc = GLES20.glGetUniformLocation(program, "uTexture");
        mvpMatrixLoc = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        texMatrixLoc = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        // Four bytes per float; GL reads the data outside the Java heap, so the buffer must be
        // direct and in native byte order.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // Rewinds the buffer so glVertexAttribPointer starts reading at the first coordinate.
        fb.position(0);
        return fb;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // A return of 0 tells the constructor that setup failed.
        if (vertexShader == 0) return 0;

        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Attached shaders are only flagged here; GL frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On a failed link the program is deleted; its shaders were already flagged for deletion
        // above, so they go with it.
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(program);
            return 0;
        }

        return program;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);

        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A shader that fails to compile is deleted and 0 is returned so that createProgram can
        // stop early.
        if (status[0] == GLES20.GL_FALSE) {
            GLES20.glDeleteShader(shader);
            return 0;
        }

        return shader;
    }

    private void setAttributes(float[] mvpMatrix, FloatBuffer vertices, int size, int stride,
                               float[] texMatrix, FloatBuffer texCoords, int texStride) {
        // transpose is false because both matrices are passed in the column-major order that GL
        // expects.
        GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);

        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, size, GLES20.GL_FLOAT, false, stride, vertices);

        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texCoords);
    }

    private void disableAttributes() {
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
    }

    private void bindTexture(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // Sets the sampler uniform to 0 to match GL_TEXTURE0, which was activated above.
        GLES20.glUniform1i(textureLoc, 0);
    }

    private void unbindTexture() {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    private void drawQuad(int offset, int count) {
        // With offset 0 and count 4 this draws the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, offset, count);
    }
}
