package com.elnenor.videotemplatelibs.v3.video.decode;

import androidx.annotation.Nullable;

/**
 * 取帧监听
 */
public interface FrameListener {

    /**
     * 取帧回调
     *
     * @param textureFrameData 纹理帧数据
     */
    void onFrameAvailable(@Nullable TextureFrameData textureFrameData);
}
