/*
 * Wraps a TextureFrameData as a player Frame, copying its pts (narrowed to int) and end flag once
 * at construction; the setters change only these copies, never the wrapped frame, and getError
 * always reports 0.
 */
package com.elnenor.videotemplatelibs.v3.video.decode.texture;

import com.elnenor.videotemplatelibs.player.port.Frame;
import com.elnenor.videotemplatelibs.v3.video.decode.TextureFrameData;

public class FramePacket implements Frame {

    private int timestamp;
    private boolean end;

    private TextureFrameData frame;

    public FramePacket(TextureFrameData frame){
        this.frame = frame;
        // Later changes to the shared frame's pts or isEnd are not reflected in this packet.
        this.timestamp = (int) frame.pts;
        this.end = frame.isEnd;
    }

    public TextureFrameData getFrame() {
        return frame;
    }

    @Override
    public boolean isEnd() {
        return end;
    }

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    @Override
    public int getError() {
        return 0;
    }

    @Override
    public void setEnd(boolean end) {
        this.end = end;
    }

    @Override
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

}
