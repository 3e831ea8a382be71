/*
 * Holds one edit's scale, type, width, height and file path, set only by the constructor and read
 * through getters, with no setters.
 */
package com.elnenor.edit.model;

public class EditInfo
{

	private float   scale;
	private int     type;
	private int     width;
	private int     height;
	private String  path;

	/**
	 * Arguments are stored as given, with no checks; a null path is kept.
	 */
	public EditInfo(float scale, int type, int width, int height, String path)
	{
		this.scale = scale;
		this.type = type;
		this.width = width;
		this.height = height;
		this.path = path;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public float getScale()
	{
		return scale;
	}

	public String getPath()
	{
		return path;
	}

	public int getType()
	{
		return type;
	}
}
