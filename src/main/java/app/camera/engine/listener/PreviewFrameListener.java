/*
 * The render-side frame listener. Its default onPreviewData forwards every camera-thread frame to
 * onPreviewFrame, so implementers override only onPreviewFrame and can still register as a
 * camera-thread frame listener.
 */
package app.camera.engine.listener;

/**
 * 预览帧监听(渲染线程一侧)。作为相机线程的帧监听时，onPreviewData 转给 onPreviewFrame
 */
public interface PreviewFrameListener extends app.camera.callback.PreviewFrameListener {
    void onPreviewFrame(byte[] data);

    @Override
    default void onPreviewData(byte[] data) {
        onPreviewFrame(data);
    }
}
