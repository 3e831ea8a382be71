/*
 * Stateless UI helpers: mm:ss formatting, waveform speed and width taken from the default
 * WaveStyle, and starting or cancelling view animations. cancelAnimation and
 * animateWithInterpolator work together, since a new animation starts only when the view has none.
 */
package com.elnenor.beautymusiclibs.k;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.AnimRes;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.beautymusiclibs.bean.WaveStyle;
import com.elnenor.beautymusiclibs.utils.MusicUtils;

import java.util.Locale;

/**
 * 播放辅助工具
 * 提供格式化、动画、速度计算、宽度计算等辅助方法
 */
public class PlaybackHelper {

    /** 取消动画 */
    public void cancelAnimation(View view) {
        // clearAnimation after cancel makes getAnimation return null, which lets
        // animateWithInterpolator start a new one.
        if (view == null) return;
        Animation ani = view.getAnimation();
        if (ani == null) return;
        ani.cancel();
        view.clearAnimation();
    }

    /** 毫秒时间格式化为 mm:ss 字符串 */
    public String formatTime(long milliSeconds) {
        // Hours are dropped: 3725000 ms gives minute 62 % 60 = 2 and second 5, so "02:05".
        long minute = (milliSeconds / 60000L) % 60L;
        long second = (milliSeconds / 1000L) % 60L;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /** 计算波形的绘制速度 */
    public float calculateSpeed(long secondaryDuration, MusicAdapter selectedAdapter) {
        WaveStyle style = WaveStyle.WaveStyleFactory.createDefault();

        int width = style.getViewWidth();
        int barWidth = style.getBarWidth() + style.getBarGap();

        // Bars that fit, divided by clip seconds rounded up: width 1000 and bar-plus-gap 10 give
        // 100 bars, and a 30500 ms clip gives 31 s, so about 3.23, never below 0.01.
        int duration = (int) Math.ceil((MusicUtils.getClipDuration(secondaryDuration, selectedAdapter.getDuration()) / 1000F));

        float speed = (float) Math.floor(width * 1.0F / barWidth) * 1.0F / duration;

        if (speed < 0.01f) {
            speed = 0.01F;
        }
        return speed;
    }

    /** 按数据长度计算波形总宽度 */
    public int estimateSize(byte[] data) {
        int total = 0;
        WaveStyle style = WaveStyle.WaveStyleFactory.createDefault();
        int barWidth = style.getBarWidth() + style.getBarGap();
        // One bar, plus its gap, per data byte; a null array throws.
        total += data.length * barWidth;
        return total;
    }

    /** 启动动画（默认线性插值） */
    public void animateIn(View view, @AnimRes int resId) {
        animateWithInterpolator(view, resId, new LinearInterpolator());
    }

    /** 启动动画并指定插值器 */
    public void animateWithInterpolator(View view, @AnimRes int resId, Interpolator interpolator) {
        if (view == null) return;
        Animation ani = view.getAnimation();
        // A view that already has an animation is left alone; call cancelAnimation first to
        // restart it.
        if (ani != null) return;
        ani = AnimationUtils.loadAnimation(view.getContext(), resId);
        // A null interpolator keeps the one set by the animation resource.
        if (interpolator != null) {
            ani.setInterpolator(interpolator);
        }
        view.startAnimation(ani);
    }
}
