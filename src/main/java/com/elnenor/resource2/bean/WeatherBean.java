/*
 * Holds one weather snapshot: date, city, weather texts in several forms, four temperature strings
 * and an int flag for cached data. It implements Serializable, and clone() builds a separate copy
 * field by field. Only setters, getters and that copy are present, with no checks or conversions.
 */
package com.elnenor.resource2.bean;

import java.io.Serializable;

public class WeatherBean implements Serializable
{

	/**
	 * Every value but the cache flag is a String, so temperatures arrive as text and a missing one
	 * is null.
	 */
	private String date;//日期
	private String city;//城市名称
	private String weather_cn;//中文天气描述
	private String weather_en;//英文天气描述
	private String weather_complex;//复合天气描述
	private String temperature_now;//当前时刻温度
	private String temperature_min;//最低温度
	private String temperature_max;//最高温度
	private String temperature;//白天温度
	/**
	 * Stored as an int, not a boolean; the code gives no meaning to particular values.
	 */
	private int _is_cache;//是否是缓存数据

	public void setDate(String mDate)
	{
		this.date = mDate;
	}

	public void setCity(String mCity)
	{
		this.city = mCity;
	}

	public void setWeather_cn(String mWeather_cn)
	{
		this.weather_cn = mWeather_cn;
	}

	public void setWeather_en(String mWeather_en)
	{
		this.weather_en = mWeather_en;
	}

	public void setWeather_complex(String mWeather_complex)
	{
		this.weather_complex = mWeather_complex;
	}

	public void setTemperature_now(String mTemperature_now)
	{
		this.temperature_now = mTemperature_now;
	}

	public void setTemperature_min(String mTemperature_min)
	{
		this.temperature_min = mTemperature_min;
	}

	public void setTemperature_max(String mTemperature_max)
	{
		this.temperature_max = mTemperature_max;
	}

	public void setTemperature(String mTemperature)
	{
		this.temperature = mTemperature;
	}

	public void set_is_cache(int m_is_cache)
	{
		this._is_cache = m_is_cache;
	}

	//----------------------------------------------------------------//
	public String getDate()
	{
		return date;
	}//日期

	public String getCity()
	{
		return city;
	}//城市名称

	public String getWeather_cn()
	{
		return weather_cn;
	}//中文天气描述

	public String getWeather_en()
	{
		return weather_en;
	}//英文天气描述

	public String getWeather_complex()
	{
		return weather_complex;
	}//复合天气描述

	public String getTemperature_now()
	{
		return temperature_now;
	}//当前时刻温度

	public String getTemperature_min()
	{
		return temperature_min;
	}//最低温度

	public String getTemperature_max()
	{
		return temperature_max;
	}//最高温度

	public String getTemperature()
	{
		return temperature;
	}//白天温度

	public int get_is_cache()
	{
		return _is_cache;
	}


	/**
	 * Builds the copy with new instead of super.clone(), so the class needs no Cloneable and no
	 * CloneNotSupportedException can arise; sharing the String references is enough because String
	 * is immutable.
	 */
	@Override
	public WeatherBean clone()
	{
		WeatherBean info_new = new WeatherBean();

		info_new.date = this.date;//日期
		info_new.city = this.city;//城市名称
		info_new.weather_cn = this.weather_cn;//中文天气描述
		info_new.weather_en = this.weather_en;//英文天气描述
		info_new.weather_complex = this.weather_complex;//复合天气描述
		info_new.temperature_now = this.temperature_now;//当前时刻温度
		info_new.temperature_min = this.temperature_min;//最低温度
		info_new.temperature_max = this.temperature_max;//最高温度
		info_new.temperature = this.temperature;//白天温度
		info_new._is_cache = this._is_cache;//是否是缓存数据

		return info_new;
	}
}
