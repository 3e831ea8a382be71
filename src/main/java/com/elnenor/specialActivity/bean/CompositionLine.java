package com.elnenor.specialActivity.bean;

/**
 * A work for an activity: the face image, and when a composition line was found, the line
 * material and the composed image; with the aspect ratio ("1:1", "3:4", "4:3") and the size of
 * the face image. Built by TeachLineBitmapUtil, uploaded by SpecialMgr/SpecialReq.
 */
public class CompositionLine {

    private String face_img;
    private String material_img;
    private String compose_img;
    private String scale;
    private int width;
    private int height;
    private boolean hasCompositionLine;

    public String getFace_img() {
        return face_img;
    }

    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }

    public String getMaterial_img() {
        return material_img;
    }

    public void setMaterial_img(String material_img) {
        this.material_img = material_img;
    }

    public String getCompose_img() {
        return compose_img;
    }

    public void setCompose_img(String compose_img) {
        this.compose_img = compose_img;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isHasCompositionLine() {
        return hasCompositionLine;
    }

    public void setHasCompositionLine(boolean hasCompositionLine) {
        this.hasCompositionLine = hasCompositionLine;
    }
}
