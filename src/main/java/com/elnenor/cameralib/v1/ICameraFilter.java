/*
 * Contract for a filter that draws a camera texture with the given cube and texture coordinates.
 * Around init, draw and destroy, it takes settings for beauty and filter toggles, rotation, camera
 * and output sizes, patch mode, camera switching and face data.
 */
package com.elnenor.cameralib.v1;

public interface ICameraFilter {
    void init();

    void setExit(boolean value);

    void onOutputSizeChanged(int width, int height);

    void destroy();

    void draw(int textureId, float[] cube, float[] texture);

    void setBeautyEnable(boolean b);

    void setFilterEnable(boolean filterEnable);

    void setFilterId(int value);

    void setPreviewDegree(int value);

    void setRotation(int rotation);

    float[] getTextureRotation(int rotation);

    float[] getTextureCube();

    void setCameraSize(int width, int height);

    void setPatchMode(boolean patchMode);

    void setPatchDegree(int value);

    void setSwitchCamera(boolean isSwitchCamera);

    void setFaceData(Object... values);

}
