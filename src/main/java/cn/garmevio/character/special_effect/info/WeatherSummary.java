/*
 * Read-only view of the current temperature and the weather text in Chinese and English.
 */
package cn.garmevio.character.special_effect.info;

public interface WeatherSummary
{
	String getTemperatureNow();//实时温度

	String getWeatherCn();//天气文案中文

	String getWeatherEn();//天气文案英文
}
