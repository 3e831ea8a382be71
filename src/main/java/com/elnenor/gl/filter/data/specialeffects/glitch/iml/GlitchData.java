package com.elnenor.gl.filter.data.specialeffects.glitch.iml;

import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

/**
 * 故障(glitch)特效数据：动画按系统时钟走，渲染单张图时改用外部时间戳
 */
public class GlitchData implements ISpecialEffectData {

    private boolean useExtAnimTimeStamp;
    private long extAnimTimeStamp;

    @Override
    public int getEffectType() {
        return 0;
    }

    public void setUseExtAnimTimeStamp(boolean use) {
        useExtAnimTimeStamp = use;
    }

    public void setExtAnimTimeStamp(long timeStamp) {
        extAnimTimeStamp = timeStamp;
    }

    public long getAnimTimeStamp() {
        return useExtAnimTimeStamp ? extAnimTimeStamp : System.currentTimeMillis();
    }
}
