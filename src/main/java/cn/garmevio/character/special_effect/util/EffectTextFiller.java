package cn.garmevio.character.special_effect.util;

import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.info.StyledEffectInfo;
import cn.garmevio.character.special_effect.info.TextEffectInfo;
import cn.garmevio.character.special_effect.info.WeatherSummary;

/**
 * Puts the place and weather into an effect's texts. A text child may hold the markers
 * [weather], [weather_en], [temp], [country], [city], [city_cn] and [poi]; each is replaced by the
 * current value, or by nothing when that value is unknown.
 */
public class EffectTextFiller {

    public static void fillPlaceholders(GroupEffectInfo effect, WeatherSummary weather, String country,
                                        String city, String chineseCity, String poiName) {
        if (effect == null || effect.children == null) {
            return;
        }
        for (StyledEffectInfo child : effect.children) {
            if (child instanceof TextEffectInfo) {
                TextEffectInfo text = (TextEffectInfo) child;
                text.text = fill(text.text, weather, country, city, chineseCity, poiName);
                text.extraText = fill(text.extraText, weather, country, city, chineseCity, poiName);
            }
        }
    }

    private static String fill(String s, WeatherSummary weather, String country, String city,
                               String chineseCity, String poiName) {
        if (s == null || s.indexOf('[') < 0) {
            return s;
        }
        return s.replace("[weather]", orEmpty(weather != null ? weather.getWeatherCn() : null))
                .replace("[weather_en]", orEmpty(weather != null ? weather.getWeatherEn() : null))
                .replace("[temp]", orEmpty(weather != null ? weather.getTemperatureNow() : null))
                .replace("[country]", orEmpty(country))
                .replace("[city]", orEmpty(city))
                .replace("[city_cn]", orEmpty(chineseCity))
                .replace("[poi]", orEmpty(poiName));
    }

    private static String orEmpty(String s) {
        return s != null ? s : "";
    }
}
