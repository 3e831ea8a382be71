package com.elnenor.beauty.data.base;

import com.elnenor.beauty.data.CopyableArgs;

import java.io.Serializable;

/**
 * 单项美型参数：类型、强度、半径，以及强度(native)范围与 UI 范围
 */
public abstract class ShapeArgsBase<A extends Area, U extends UIArea> implements CopyableArgs, Serializable {
    private static final long serialVersionUID = 1L;

    private int shapeType;
    private float strength;
    private float radius;
    private A area;
    private U uiArea;

    public ShapeArgsBase(int shapeType) {
        this.shapeType = shapeType;
    }

    public ShapeArgsBase(int shapeType, float strength, float radius) {
        this.shapeType = shapeType;
        this.strength = strength;
        this.radius = radius;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public A getArea() {
        return area;
    }

    public void setArea(A area) {
        this.area = area;
    }

    public U getUIArea() {
        return uiArea;
    }

    public void setUIArea(U uiArea) {
        this.uiArea = uiArea;
    }

    /** UI value for a native strength. */
    public abstract float getUI4Value(float value);

    /** Native strength for a UI value. */
    public abstract float getValue4UI(float value);

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public abstract ShapeArgsBase<A, U> Clone();

    /** Copies this object's native range (a copy of it) onto args. */
    @SuppressWarnings("unchecked")
    protected void cloneArea(ShapeArgsBase<A, U> args) {
        args.setArea(area != null ? (A) area.clone() : null);
    }

    /** Copies this object's UI range (a copy of it) onto args. */
    @SuppressWarnings("unchecked")
    protected void cloneUIArea(ShapeArgsBase<A, U> args) {
        args.setUIArea(uiArea != null ? (U) uiArea.clone() : null);
    }

    protected static boolean checkAreaValid(Area area) {
        return area != null && area.getMax() != area.getMin();
    }

    /** Maps a UI value in [uiMin, uiMax] linearly onto [min, max]. */
    protected static float ui2NativeValue(float min, float max, float uiMin, float uiMax, float uiValue) {
        if (uiMax == uiMin) return min;
        return min + (uiValue - uiMin) * (max - min) / (uiMax - uiMin);
    }

    /** Maps a native value in [min, max] linearly onto [uiMin, uiMax]. */
    protected static float native2UIValue(float uiMin, float uiMax, float min, float max, float value) {
        if (max == min) return uiMin;
        return uiMin + (value - min) * (uiMax - uiMin) / (max - min);
    }
}
