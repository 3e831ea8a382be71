package cn.garmevio.pgles;

/**
 * 传给 PocoGLES 原生层的 GL 对象描述
 */
public class CRenderHelper {

    /** A GL texture: id and size. */
    public static class PORSCGLTexture {
        public int textureid;
        public int width;
        public int height;
    }

    /** A GL framebuffer: id, its colour texture and the full view size. */
    public static class PORSCGLFramebuffer {
        public int bufferid;
        public int full_view_width;
        public int full_view_height;
        public PORSCGLTexture texture = new PORSCGLTexture();
    }
}
