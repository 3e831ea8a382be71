/*
 * A unit of work that RenderHandler runs when its message arrives, given the RenderThread and that
 * thread's render manager.
 */
package com.elnenor.render;

/**
 * 渲染任务接口
 */
public interface RenderTask<RENDER_MANAGER extends RenderManager> {

    void run(RenderThread renderThread, RENDER_MANAGER renderer);
}
