package com.elnenor.gldraw;

import android.content.Context;

import com.elnenor.face.IFace;
import com.elnenor.render.CameraRenderView;
import com.elnenor.render.RenderParams;
import com.elnenor.render.RenderTask;

/**
 * 相机取景视图：渲染线程用 gldraw.RenderManager 跑滤镜链；任务按槽位(滤镜类型)排队
 */
public class MyCameraRenderView extends CameraRenderView {

    public MyCameraRenderView(Context context) {
        super(context);
    }

    @Override
    public void onFrameReady() {
    }

    @Override
    public RenderParams getRenderParams() {
        return getRenderHelper();
    }

    @Override
    public com.elnenor.render.RenderManager<IFace> createManager(Context context) {
        return new RenderManager(context);
    }

    /** Queues a task in its slot; a newer task of the same slot replaces the older one. */
    public void queueRenderTask(int slot, RenderTask task) {
        postTaskAt(slot, task);
    }

    public void addRenderTask(int layer, RenderTask task) {
        postTaskAt(layer, task);
    }

    public void startPreview() {
        startRendering();
        resume();
    }
}
