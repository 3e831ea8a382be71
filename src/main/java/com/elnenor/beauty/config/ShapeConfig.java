package com.elnenor.beauty.config;

/**
 * The items of the shape list: each a shape type with its icon and title.
 */
public class ShapeConfig
{
	public static class BeautyItemInfo
	{
		public int type;
		public Object logo;
		public String title;
	}
}
