package app.video.export;

/**
 * Export callbacks. Progress is frame time divided by segment duration.
 */
public interface ExportListener {
    void onStart();

    /**
     * 编码进度
     *
     * @param progress 0-100
     */
    void onProgress(int progress);

    /**
     * 完成时回调
     *
     * @param isSuccess 是否执行成功
     */
    void onFinish(boolean isSuccess);
}
