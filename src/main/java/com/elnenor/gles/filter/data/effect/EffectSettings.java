/*
 * Holds the display settings of one effect through plain getters and setters: blend type, opacity,
 * enabled and visible flags, layer, group, index, size, and a map of sub-resource ratios. Only two
 * accessors derive a value. The blend alpha is a product of two factors, and the default ratio is
 * read from a fixed map key.
 */
package com.elnenor.gles.filter.data.effect;

import java.util.HashMap;

public class EffectSettings {
    private final String name = "default";

    public static final int BLEND_TYPE_NONE = 0;
    public static final int BLEND_TYPE_NORMAL = 1;

    // 缩放系数
    private float zoom = 1f;

    /**
     * Ratios are keyed by Float, and the key -1f holds the default entry that getDefaultSubRatio
     * reads.
     */
    private HashMap<Float, ISubResRatio> subRatios;
    // 动态数据索引
    private int index;
    // 透明度
    private float opacity = 1f;
    // 透明度系数
    private float alpha = 1f;
    // 混合方式
    private int blendType = BLEND_TYPE_NONE;
    // 是否启用
    private boolean enabled = true;
    // 所处的层
    private int layer;
    // 是否可见
    private boolean visible;
    // 宽
    private int width;
    // 高
    private int height;

    // 分组
    private int group;

    public void setGroup(int group) {
        this.group = group;
    }

    /**
     * Multiplies the two factors. With opacity 0.5 and alpha left at 1, the result is 0.5. Only
     * opacity has a setter in this class.
     */
    public float getBlendAlpha() {
        return opacity * alpha;
    }

    public int getBlendType() {
        return blendType;
    }

    /**
     * Returns null both when no map has been set and when the map has no -1f entry, so callers
     * must handle null.
     */
    public ISubResRatio getDefaultSubRatio() {
        if (subRatios != null) {
            return subRatios.get(-1f);
        }

        return null;
    }

    public int getIndex() {
        return index;
    }

    public int getWidth() {
        return width;
    }

    public int getLayer() {
        return layer;
    }


    public HashMap<Float, ISubResRatio> getSubRatios() {
        return subRatios;
    }


    public int getGroup() {
        return group;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    /**
     * Maps any value at or below BLEND_TYPE_NONE to BLEND_TYPE_NORMAL, so NONE can never be stored
     * through this setter. For example, -3 and 0 both become 1, while 2 stays 2.
     */
    public void setBlendType2(int blendType) {
        this.blendType = blendType > BLEND_TYPE_NONE ? blendType : BLEND_TYPE_NORMAL;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setSubRatios(HashMap<Float, ISubResRatio> subRatios) {
        this.subRatios = subRatios;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
