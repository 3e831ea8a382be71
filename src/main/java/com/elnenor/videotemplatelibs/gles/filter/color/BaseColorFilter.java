/*
 * Base for color filters that draw nothing themselves. It passes null shaders to the parent and
 * returns the input texture unchanged from drawToTexture. It opts out of a framebuffer and the
 * task queue, and leaves the link, size and surface hooks empty so subclasses can route those
 * calls to child filters.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import android.content.Context;

import com.elnenor.videotemplatelibs.gles.filter.SingleTextureFilter;

import javax.microedition.khronos.egl.EGLConfig;

public abstract class BaseColorFilter extends SingleTextureFilter {
    public BaseColorFilter(Context context) {
        super(context, null, null);
    }

    @Override
    public int drawToTexture(int textureId) {
        return textureId;
    }

    /**
     * 设置滤镜数据
     */
    public abstract void setColorFilter(FilterConfig colorFilterData);

    @Override
    protected boolean usesFramebuffer() {
        return false;
    }

    @Override
    protected boolean usesTaskQueue() {
        return false;
    }

    @Override
    protected void onPreLink() {
    }

    @Override
    protected void onPostLink() {
    }

    /**
     * Empty here, so a size only takes effect in a subclass that overrides this.
     */
    @Override
    public void setSize(int width, int height) {
    }

    @Override
    public void setViewSize(int width, int height) {
        super.setViewSize(width, height);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
    }
}
