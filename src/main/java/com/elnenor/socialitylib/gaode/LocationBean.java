/*
 * A serializable record of a location fix with its code, coordinates and address text.
 */
package com.elnenor.socialitylib.gaode;

import java.io.Serializable;

public class LocationBean implements Serializable
{
	public int	code;
	/**
	 * 当前经度
	 */
	public double	longitude;
	/**
	 * 当前纬度
	 */
	public double	latitude;
	/**
	 * 当前位置信息描述
	 */
	public String	locationName;
	public String	detailedAddress;
	public String	city;
}
