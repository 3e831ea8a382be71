package app.camera.engine.listener;

/**
 * 方向监听(渲染线程一侧)，与相机线程的方向回调相同
 */
public interface OrientationListener extends app.camera.callback.OrientationListener {
}
