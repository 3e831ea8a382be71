/*
 * Click handler for the video preview that forwards the video and image paths held by its
 * PreviewLoadTask to the grid's video play listener, when one is set.
 */
package com.elnenor.socialitylib.ui.widget.draglistview;

import android.view.View;

/**
 * 播放点击事件监听器
 * 用于处理视频预览区域的点击事件，触发视频播放功能
 */
class PlayClickListener implements View.OnClickListener {
    final PreviewLoadTask preview; // 预览任务引用
    
    // 构造函数
    PlayClickListener(PreviewLoadTask preview) {
        this.preview = preview;
    }
    
    // 处理点击事件
    @Override
    public void onClick(View v) {
        // 如果视频播放点击监听器不为空
        if (preview.gridView.videoPlayListener != null) {
            // 调用视频播放点击监听器的方法，传入视频路径和图片路径
            preview.gridView.videoPlayListener.onVideoPlayClick(null, preview.videoPath, preview.imagePath);
        }
    }
}
