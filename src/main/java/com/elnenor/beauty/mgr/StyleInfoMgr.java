package com.elnenor.beauty.mgr;

/**
 * The items of the beauty panel's two pagers as the pager callbacks hand them on: a shape item
 * of the shape pager and a style item of the style pager.
 */
public class StyleInfoMgr
{
	public static class ShapeItem
	{
	}

	public static class StyleItem
	{
	}
}
