/*
 * Starts a ScaleViewBase at 0.85 scale and 80 by 80; overrides of these getters run from this
 * constructor, before the subclass's own fields are set.
 */
package com.elnenor.utils;

import app.ids.touch.ScaleViewBase;

public abstract class DefaultCropConfig extends ScaleViewBase {
    public int getDefaultWidth(){
        return 80;
    }

    public int getDefaultHeight(){
        return 80;
    }

    public float getDefaultScale(){
        return 0.85f;
    }

    public DefaultCropConfig(){
        setScale(getDefaultScale());
        setWidth(getDefaultWidth());
        setHeight(getDefaultHeight());
    }

}
