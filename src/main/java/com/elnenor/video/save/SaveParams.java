package com.elnenor.video.save;

import com.elnenor.video.render.RenderInfo;

import java.util.List;

/**
 * What a save needs from the player: how each clip is drawn and the output size.
 */
public class SaveParams {
    public List<RenderInfo> renderInfos;
    public int width;
    public int height;

    /** How the first clip is drawn, or null without clips. */
    public RenderInfo getRenderInfo() {
        return renderInfos != null && !renderInfos.isEmpty() ? renderInfos.get(0) : null;
    }
}
