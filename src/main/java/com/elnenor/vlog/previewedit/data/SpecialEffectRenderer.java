/*
 * Supplies the effect bitmaps active at a timestamp as FrameData for the video pipeline. prepare
 * stores the output size and posts construction of a SpecialEffectView to the main looper.
 * getFramesAt waits until that construction sets ready, asks the view for its active items and
 * turns each bitmap's pixel size and position into units relative to the output size. The lock
 * together with the volatile ready flag hands the built view from the main thread to the reading
 * thread.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import cn.garmevio.character.data.FrameData;
import cn.garmevio.character.special_effect.SpecialEffectView;
import cn.garmevio.character.special_effect.SpecialEffectView2;
import cn.garmevio.graphics.BitmapShape;

import com.elnenor.videotemplatelibs.rhythm.FrameSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 特效渲染器
 * <p>
 * 在主线程创建 SpecialEffectView，
 * 等待初始化完成后再提供帧数据。
 */
public class SpecialEffectRenderer implements FrameSource {

    private SpecialEffectView effectView;
    /**
     * A copy of the constructor's list, so later changes to the caller's list are not seen.
     */
    private ArrayList<SpecialEffectView2> effects;
    private int viewWidth;
    private int viewHeight;
    private Context context;
    /**
     * Being volatile lets readers skip the lock once the view is built.
     */
    private volatile boolean ready;

    private final Object lock = new Object();
    private Handler mainHandler;


    private void startRender(int width, int height, BitmapShape bitmapShape) {
        renderEffects(width, height, bitmapShape);
    }


    public SpecialEffectRenderer(Context context, List<SpecialEffectView2> effectInfos) {
        effects = new ArrayList<>();
        this.context = context;
        effects.addAll(effectInfos);
        mainHandler = new Handler(Looper.getMainLooper());
        ready = false;
    }

    /**
     * Runs on the main thread. ready is set under the lock and notifyAll wakes every waiting
     * reader.
     */
    private void renderEffects(int width, int height, BitmapShape bitmapShape) {
        effectView = new SpecialEffectView(context, width, height);
        effectView.initView();
        effectView.addScaledCopies(effects, width, height, bitmapShape);
        synchronized (lock) {
            ready = true;
            lock.notifyAll();
        }
    }

    @Override
    public ArrayList<FrameData> getFrames(long timestamp) {
        return getFramesAt(viewWidth, viewHeight, timestamp);
    }

    @Nullable
    public ArrayList<FrameData> getFramesAt(int width, int height, long timestamp) {
        // Blocks until the render posted by prepare has run. That render is queued on the main
        // looper, so calling this on the main thread before ready would never return. An interrupt
        // is printed, the interrupt status is restored and null is returned.
        if (!ready) {
            synchronized (lock) {
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
            }
        }

        if (effectView == null) {
            return null;
        }

        // The timestamp is narrowed to int before the lookup.
        final List<SpecialEffectView2> views = effectView.getActiveItems((int) timestamp);
        // Returns null, not an empty list, when nothing is active; the list below can still be
        // empty if every item lacks a bitmap.
        if (views == null || views.isEmpty()) return null;

        final ArrayList<FrameData> list = new ArrayList<>(views.size());
        for (SpecialEffectView2 view : views) {
            if (view == null || view.bitmap == null) {
                continue;
            }
            Bitmap bitmap = view.bitmap;
            final FrameData frameInfo = new FrameData();
            frameInfo.bitmap = bitmap; // 设置位图

            // 计算 OpenGL 单位值的宽度和高度（位图宽高 * 缩放系数 / 屏幕宽高）
            float bmpW = bitmap.getWidth();
            float bmpH = bitmap.getHeight();

            // For example, a bitmap 200 wide with info.scaleX 1 and view.scaleX 1.5 on a width of
            // 1000 gives 0.3.
            float openGlWidth = (bmpW * view.info.scaleX * view.scaleX) / (float) width;
            float openGlHeight = (bmpH * view.info.scaleY * view.scaleY) / (float) height;
            frameInfo.width = openGlWidth;
            frameInfo.height = openGlHeight;

            // 计算坐标（相对于中心的归一化坐标）
            float deltaX = (view.x - ((float) width - bmpW) / 2 + view.info.offsetX);
            float deltaY = (view.y - ((float) height - bmpH) / 2 + view.info.offsetY);

            // 转换为 OpenGL 归一化设备坐标（NDC）：-1 到 1
            frameInfo.x = deltaX / ((float) width * 1.0f / 2f);
            // Screen y grows downward while NDC y grows upward, hence the sign change; with height
            // 1000 and deltaY 250 the result is -0.5.
            frameInfo.y = -deltaY / ((float) height * 1.0f / 2f);

            frameInfo.rotation = view.info.rotation;

            frameInfo.renderBitmap = view.degree;
            list.add(frameInfo);
        }

        return list;
    }

    public void release() {
        // Only the context is dropped; the built view and the ready flag stay as they are.
        context = null;
    }

    /**
     * Can be called from any thread. A second call posts a new build that replaces effectView, and
     * because ready is already true, readers keep getting frames from the older view until that
     * build runs.
     */
    public void prepare(int width, int height, BitmapShape bitmapShape) {
        viewWidth = width;
        viewHeight = height;
        mainHandler.post(() -> {
            startRender(width, height, bitmapShape);
        });
    }
}
