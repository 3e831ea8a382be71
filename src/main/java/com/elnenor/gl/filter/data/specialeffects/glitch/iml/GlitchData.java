/*
 * Holds a glitch look and decides which clock its animation follows. With the flag off, which is
 * the default, getAnimTimeStamp reads System.currentTimeMillis() on each call, so two calls in one
 * frame can differ. Once setUseExtAnimTimeStamp(true) is called, it returns the value stored by
 * setAnimTimeStamp instead, including 0 if nothing was stored.
 */
package com.elnenor.gl.filter.data.specialeffects.glitch.iml;

import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

/**
 * 故障(glitch)特效数据：动画按系统时钟走，渲染单张图时改用外部时间戳
 */
public class GlitchData implements ISpecialEffectData {

    private int glitchType;
    private boolean useExtAnimTimeStamp;
    private long extAnimTimeStamp;

    /** Which glitch look (1..5 in the built-in filters). */
    public void setGlitchType(int glitchType) {
        this.glitchType = glitchType;
    }

    public int getGlitchType() {
        return glitchType;
    }

    @Override
    public int getEffectType() {
        // Reports kind 0 whatever glitchType is set.
        return 0;
    }

    public void setUseExtAnimTimeStamp(boolean use) {
        useExtAnimTimeStamp = use;
    }

    /** The animation moment used for single images (see setUseExtAnimTimeStamp). */
    public void setAnimTimeStamp(long timeStamp) {
        extAnimTimeStamp = timeStamp;
    }

    public long getAnimTimeStamp() {
        return useExtAnimTimeStamp ? extAnimTimeStamp : System.currentTimeMillis();
    }
}
