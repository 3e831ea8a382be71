/*
 * Plain mutable holder for a render target's name, enabled flag and dimensions.
 */
package com.elnenor.render;

public class RenderInfo {
    public boolean enabled;
    public int height;
    public String name;
    public int width;
}
