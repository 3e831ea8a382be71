/*
 * Posted by showVideoPreview to size the preview container as a square one third of the grid
 * view's width, load the cover image into it with Glide, and attach a PlayClickListener carrying
 * both paths.
 */
package com.elnenor.socialitylib.ui.widget.draglistview;

import android.net.Uri;
import android.view.ViewGroup;

import app.res.ColorRes2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;

class PreviewLoadTask implements Runnable {
    // 网格视图引用
    final DragGridView gridView;
    // 图片路径
    final String imagePath;
    // 视频路径
    final String videoPath;

    // 构造函数
    PreviewLoadTask(DragGridView gridView, String imagePath, String videoPath) {
        this.gridView = gridView;
        this.imagePath = imagePath;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        // 获取预览容器的布局参数
        ViewGroup.LayoutParams containerParams = gridView.previewContainer.getLayoutParams();
        // Both calls return the same LayoutParams object, so the chained assignment below sets its
        // height and width to one value.
        ViewGroup.LayoutParams paramsAgain = gridView.previewContainer.getLayoutParams();

        // 计算合适的宽度
        int width = gridView.getWidth() / 3;
        // For a 1080 px wide grid view the preview becomes 360 × 360 px, and the Glide request
        // below decodes the image at that size too.
        containerParams.height = paramsAgain.width = width; // 宽高均设为视图宽度的1/3

        Glide.with(gridView.getContext())
                // 图片文件
                .load(Uri.fromFile(new File(imagePath)))
                // 加载成功之前占位图
                .placeholder(ColorRes2.previewPlaceholder)
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .override(width, width)
                //指定图片缓存策略
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(gridView.previewImage);

        gridView.previewContainer.setOnClickListener(new PlayClickListener(this));
    }
}
