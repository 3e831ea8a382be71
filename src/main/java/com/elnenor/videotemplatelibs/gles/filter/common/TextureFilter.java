/*
 * Uploads a frame source into a GL texture, then draws that texture, rotated, into an RGBA frame
 * buffer sized to the rotated picture. setFrameData decodes the source with a TextureLoadTask on
 * the calling thread. The task calls back into the listener methods: first onConfigure with the
 * size and format, then one upload callback. Raw RGBA, NV12 and I420 bytes are converted to RGBA
 * on the CPU and uploaded into one texture owned by this filter. drawToTexture must be called on
 * the GL thread after an upload; it returns the result texture, or 0 while nothing usable is
 * uploaded.
 */
package com.elnenor.videotemplatelibs.gles.filter.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.res.ids.ResStringIds;

import com.elnenor.videotemplatelibs.gles.filter.GLFilter;
import com.elnenor.videotemplatelibs.gles.filter.common.task.TextureLoadTask;
import com.elnenor.videotemplatelibs.gles.util.BufferUtils;
import com.elnenor.videotemplatelibs.gles.util.GeometryData;
import com.elnenor.videotemplatelibs.gles.util.GlUtil2;
import com.elnenor.videotemplatelibs.gles.util.MatrixStack;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Turns a frame source (a bitmap, a picture path, decoded planes or a texture) into an RGBA
 * texture of its own frame buffer, turned by the set rotation. The source is decoded by a
 * {@link TextureLoadTask} on the calling (GL) thread; YUV planes are converted to RGBA on upload.
 */
public class TextureFilter extends GLFilter<Object> implements TextureLoadTask.TextureListener {

    /** Pixel layout of a decoded source. */
    public enum Format {
        RGBA, RGBA_OES, NV12, I420
    }

    protected int positionLocation;
    protected int coordinateLocation;
    protected int matrixLocation;
    protected int textureLocation;

    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer coordinateBuffer;

    /**
     * The one texture this filter creates and deletes; bitmap and byte-plane uploads reuse it.
     */
    private final int[] texture = new int[1];
    /**
     * The texture drawn from: either texture[0] or a texture id handed in by onTexture or
     * onPackedPlanes. Only texture[0] is deleted by destroy.
     */
    private int sourceTexture;
    private int sourceWidth;
    private int sourceHeight;
    private Format format = Format.RGBA;
    private float rotation;
    private int textureUnit;
    private Object source;
    /**
     * Texture of the last successful drawToTexture, returned by getUploadedTextureId.
     */
    private int outputTexture;
    private TextureLoadTask loadTask;

    public TextureFilter(Context context) {
        this(context, ResStringIds.defaultVertexShader, ResStringIds.defaultFragmentShader);
    }

    public TextureFilter(Context context, int vertex, int fragment) {
        super(context, vertex, fragment);
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void onPreLink() {
        vertexBuffer = BufferUtils.toFloatBuffer(GeometryData.vertices);
        indexBuffer = BufferUtils.toShortBuffer(GeometryData.indices);
        coordinateBuffer = BufferUtils.toFloatBuffer(GeometryData.flippedTextureCoords);
    }

    @Override
    protected void onPostLink() {
        // The shaders given to the constructor must declare these names; GL returns -1 for a name
        // it cannot find.
        positionLocation = GLES20.glGetAttribLocation(getProgram(), "vPosition");
        coordinateLocation = GLES20.glGetAttribLocation(getProgram(), "vCoordinate");
        matrixLocation = GLES20.glGetUniformLocation(getProgram(), "vMatrix");
        textureLocation = GLES20.glGetUniformLocation(getProgram(), "vTexture");
    }

    /** Uniforms of subclasses, set after the texture is bound. */
    protected void onApplyUniforms() {
    }

    public void setTextureUnit(int unit) {
        // Negative units become 0; drawToTexture adds the unit to GL_TEXTURE0.
        this.textureUnit = Math.max(0, unit);
    }

    /** Degrees, clockwise. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setFrame(Object frame) {
        setFrameData(frame);
    }

    /** Decodes and uploads the source now (GL thread). */
    public void setFrameData(Object data) {
        this.source = data;
        // A null source is recorded but uploads nothing, so the previously uploaded texture stays
        // in use.
        if (data == null) return;
        // The task is created once and reused for each later frame until destroy releases it.
        if (loadTask == null) loadTask = new TextureLoadTask(getContext(), this);
        loadTask.setSource(data);
        // The task processes and then delivers at once, so its callbacks have uploaded the source
        // before this method returns.
        loadTask.process();
        loadTask.deliver();
    }

    /** Uploads a bitmap as the source (GL thread). */
    public void setBitmap(Bitmap bitmap) {
        this.source = bitmap;
        // Set here because onBitmap does not change format, and a leftover RGBA_OES would bind the
        // texture to the wrong target.
        format = Format.RGBA;
        onBitmap(bitmap);
    }

    /** Uploads the source and copies it into this filter's frame buffer. */
    public void uploadFrame(Object data) {
        setFrameData(data);
        drawToTexture();
    }

    public int getUploadedTextureId() {
        return outputTexture;
    }

    public int loadTexture() {
        return drawToTexture();
    }

    /** Draws the uploaded picture into the frame buffer; returns its texture (0 before any upload). */
    public int drawToTexture() {
        if (sourceTexture == 0 || sourceWidth <= 0 || sourceHeight <= 0 || !GLES20.glIsProgram(getProgram())) {
            return 0;
        }
        // Only quarter turns swap the output sides. Example: rotation 270 or -90 gives 90 after
        // the mod, so a 1920x1080 source yields a 1080x1920 buffer; 180 keeps 1920x1080.
        boolean turned = Math.abs(Math.round(rotation)) % 180 == 90;
        int w = turned ? sourceHeight : sourceWidth;
        int h = turned ? sourceWidth : sourceHeight;
        // The render target is rebuilt only when it is missing or the rotated size changed.
        if (renderer == null || outputWidth != w || outputHeight != h) {
            setOutputSize(w, h);
            setupRenderer(w, h, false, false, true);
        }
        if (renderer == null) return 0;
        renderer.bind();
        // Cleared to transparent so nothing from the previous frame remains behind the quad.
        renderer.setClearColor(0f, 0f, 0f, 0f);
        renderer.clear(true, true, false, false, false);
        GLES20.glViewport(0, 0, w, h);
        GLES20.glUseProgram(getProgram());
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        coordinateBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinateLocation, 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);
        GLES20.glEnableVertexAttribArray(coordinateLocation);
        // A texture from onTexture with oes set must be bound to the external target; every other
        // source is a plain 2D texture.
        int target = format == Format.RGBA_OES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(target, sourceTexture);
        GLES20.glUniform1i(textureLocation, textureUnit);
        MatrixStack m = getDrawBuffer();
        m.setLookAt(0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);
        // The camera at z = 3 looks at a quad at z = 0, inside the 3 to 7 depth range, so the unit
        // quad fills the viewport.
        m.setProjection(-1, 1, -1, 1, 3f, 7f);
        m.push();
        // The angle is negated because setRotation takes clockwise degrees; push and pop keep this
        // rotation out of the shared matrix stack after the draw.
        m.rotate(-rotation, 0, 0, 1);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, m.getMVPMatrix(), 0);
        m.pop();
        onApplyUniforms();
        // Six indices draw the full-screen quad as two triangles.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(coordinateLocation);
        // Unbinds and returns to unit 0 so later GL code does not draw with this source bound on
        // the chosen unit.
        GLES20.glBindTexture(target, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        renderer.unbind();
        outputTexture = renderer.getTextureId();
        return outputTexture;
    }

    @Override
    public void destroy() {
        if (texture[0] != 0) {
            GLES20.glDeleteTextures(1, texture, 0);
            texture[0] = 0;
        }
        if (loadTask != null) {
            loadTask.release();
            loadTask = null;
        }
        // Zeroed so drawToTexture returns 0 after destroy instead of drawing with a deleted or
        // foreign id.
        sourceTexture = 0;
        super.destroy();
    }

    // ---- TextureLoadTask.TextureListener ----

    @Override
    public void onConfigure(int width, int height, int count, Format format) {
        this.sourceWidth = width;
        this.sourceHeight = height;
        // A null format falls back to RGBA.
        this.format = format == null ? Format.RGBA : format;
    }

    @Override
    public void onSinglePlane(ByteBuffer buffer) {
        if (buffer == null) return;
        // Rewound because glTexImage2D reads from the buffer's current position.
        buffer.position(0);
        uploadRgba(buffer);
    }

    @Override
    public void onNV12Planes(ByteBuffer y, ByteBuffer uv) {
        if (y == null || uv == null) return;
        int w = sourceWidth, h = sourceHeight;
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // NV12 stores one interleaved U, V pair for each 2x2 block, and its chroma rows
                // are w bytes wide. Example: pixel (i=5, j=3) reads U at w + 4 and V at w + 5.
                int k = (j / 2) * w + (i & ~1);
                putYuv(rgba, y.get(j * w + i) & 0xff, uv.get(k) & 0xff, uv.get(k + 1) & 0xff);
            }
        }
        rgba.position(0);
        uploadRgba(rgba);
    }

    @Override
    public void onI420Planes(ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        if (y == null || u == null || v == null) return;
        int w = sourceWidth, h = sourceHeight;
        ByteBuffer rgba = ByteBuffer.allocateDirect(w * h * 4);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                // I420 keeps U and V in separate planes of (w/2) by (h/2) bytes. Example: w = 4
                // and pixel (i=3, j=3) reads index 1 * 2 + 1 = 3 from both planes.
                int k = (j / 2) * (w / 2) + i / 2;
                putYuv(rgba, y.get(j * w + i) & 0xff, u.get(k) & 0xff, v.get(k) & 0xff);
            }
        }
        rgba.position(0);
        uploadRgba(rgba);
    }

    @Override
    public void onPackedPlanes(int y, int u, int v) {
        // Planes already on the GPU, one texture each: the luma plane stands for the picture.
        sourceTexture = y;
    }

    @Override
    public void onTexture(int textureId, boolean oes) {
        format = oes ? Format.RGBA_OES : Format.RGBA;
        sourceTexture = textureId;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored and leave the previous texture in place.
        if (bitmap == null || bitmap.isRecycled()) return;
        sourceWidth = bitmap.getWidth();
        sourceHeight = bitmap.getHeight();
        ensureTexture();
        // GLUtils uploads the bitmap in its own pixel format, into the texture that ensureTexture
        // just bound.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        sourceTexture = texture[0];
    }

    private void ensureTexture() {
        if (texture[0] == 0) GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GlUtil2.setDefaultTextureParams();
    }

    private void uploadRgba(ByteBuffer rgba) {
        // Nothing is uploaded while onConfigure has not given a positive size.
        if (sourceWidth <= 0 || sourceHeight <= 0) return;
        ensureTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, sourceWidth, sourceHeight, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        sourceTexture = texture[0];
    }

    private static void putYuv(ByteBuffer out, int y, int u, int v) {
        // Integer limited-range YUV-to-RGB with 8-bit fixed-point factors; +128 rounds before the
        // shift. Example: Y 16, U 128, V 128 gives c = 0 and black, and Y 235 gives (298 * 219 +
        // 128) >> 8 = 255, white. Alpha is always opaque.
        int c = y - 16, d = u - 128, e = v - 128;
        out.put((byte) clamp((298 * c + 409 * e + 128) >> 8));
        out.put((byte) clamp((298 * c - 100 * d - 208 * e + 128) >> 8));
        out.put((byte) clamp((298 * c + 516 * d + 128) >> 8));
        out.put((byte) 0xff);
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : (x > 255 ? 255 : x);
    }
}
