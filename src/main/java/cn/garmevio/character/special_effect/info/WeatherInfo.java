/*
 * Holds city, current temperature and Chinese and English weather text, read through the summary
 * getters. clone builds a new instance that shares the same four string references instead of
 * calling Object.clone.
 */
package cn.garmevio.character.special_effect.info;

import java.io.Serializable;

public class WeatherInfo implements WeatherSummary, Serializable
{
	public String mCity;//城市名称
	public String mTemperatureNow;//实时温度
	public String mWeatherCn;//天气文案中文
	public String mWeatherEn;//天气文案英文

	public String getCity()
	{
		return mCity;
	}

	@Override
	public String getTemperatureNow()
	{
		return mTemperatureNow;
	}

	@Override
	public String getWeatherCn()
	{
		return mWeatherCn;
	}

	@Override
	public String getWeatherEn()
	{
		return mWeatherEn;
	}

	@Override
	public WeatherInfo clone()
	{
		WeatherInfo weatherInfo = new WeatherInfo();
		weatherInfo.mCity = mCity;
		weatherInfo.mTemperatureNow = mTemperatureNow;
		weatherInfo.mWeatherCn = mWeatherCn;
		weatherInfo.mWeatherEn = mWeatherEn;
		return weatherInfo;
	}

}
