/*
 * Contract for objects that take an ImageFrame and a view size, then render it.
 */
package com.elnenor.image;

public interface ImageRenderer
{
	/**
	 * 渲染当前图片纹理
	 */
	void render();
	void setViewSize2(int w, int h);
	void setImage(ImageFrame ima);
}
