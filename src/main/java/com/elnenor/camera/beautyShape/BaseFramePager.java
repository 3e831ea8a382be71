/*
 * Base view for one page of the beauty panel: the constructor stores the page info and runs the
 * setup hooks in a fixed order, and subclasses override only the empty hooks they need. A theme
 * change runs refreshTheme then updateColors, and release ends in onDestroy; the IFramePager
 * events do nothing here.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * 美颜面板中一页(美型 / 风格 / 美妆)的基类。构造时依次调用 initData、initAdapter，再把内容建到
 * 自身(createView / initView)；主题变化调 refreshTheme 与 updateColors；释放调 onDestroy
 */
public abstract class BaseFramePager extends FrameLayout implements IFramePager {
    protected StylePagerInfo pagerInfo;
    protected ShapeCallback shapeCallback;
    protected boolean uiEnabled = true;

    public BaseFramePager(@NonNull Context context, StylePagerInfo info) {
        super(context);
        pagerInfo = info;
        // These hooks run inside the superclass constructor, before a subclass's field
        // initializers and constructor body, so overrides must not rely on subclass fields; only
        // pagerInfo is already set.
        initData();
        initAdapter();
        createView(this);
        initView(this);
    }

    /** Tag the adapter stores the page under. */
    public abstract String getFramePagerTAG();

    public void setCallback(ShapeCallback callback) {
        shapeCallback = callback;
    }

    public void initData() {
    }

    public void initAdapter() {
    }

    public void createView(@NonNull FrameLayout parent) {
    }

    public void initView(@NonNull FrameLayout content) {
    }

    public void refreshTheme() {
    }

    public void updateColors() {
    }

    /** The panel's light/dark theme changed. */
    public void onThemeChanged() {
        refreshTheme();
        updateColors();
    }

    public void setUIEnable(boolean enable) {
        uiEnabled = enable;
    }

    public void onHide() {
    }

    public void onDestroy() {
    }

    /** Called when the adapter drops the page. */
    public void release() {
        // release goes through onDestroy, so a subclass puts its teardown in onDestroy.
        onDestroy();
    }

    @Override
    public void onPageSelected(int to, Object params) {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void notifyDataChanged() {
    }

    @Override
    public void setData(HashMap<String, Object> params) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
