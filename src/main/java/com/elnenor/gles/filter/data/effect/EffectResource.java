/*
 * Declares the contract for an animated effect that can be drawn. It covers frame and bitmap
 * loading steps, blend type and alpha, size and scale, vertex filling, a draw time window,
 * progress and release. The interface fixes only method shapes; call order and behaviour belong to
 * implementers.
 */
package com.elnenor.gles.filter.data.effect;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 动态特效资源
 */
public interface EffectResource {

    void checkData();

    int checkIsNeedLoadNext(boolean isFly);

    void loadNextMeta();

    boolean canLoadBitmap();

    void setCanLoadBitmap(boolean isLoadBitmap);

    void applyTransform(float value[]);

    boolean canDraw();

    void setScale(float scale);

    /**
     * 设置混合方式
     */
    void setBlendType(int blendType);

    /**
     * 获取混合方式
     */
    int getBlendType();

    /**
     * 获取混合透明度
     */
    float getBlendAlpha();

    /**
     * 设置混合透明度
     */
    void setBlendAlpha(float alpha);

    /**
     * 设置宽高
     */
    void setSize(int width, int height);


    /**
     * Takes the caller's vertex array together with horizontal and vertical flip flags, which are
     * passed as ints rather than booleans.
     */
    void fillVertices(float[] vBuffer, int flipH, int flipV);

    /**
     * 获取总帧数
     */
    int getFrameCount();

    /**
     * 是否准备完毕
     */
    boolean isReady(int gap);

    Bitmap loadBitmap();

    void setDrawStartTime(long time);

    void setDrawEndTime(long time);

    void setContext(Context context);

    void release();

    void setProgress(float progress);
}
