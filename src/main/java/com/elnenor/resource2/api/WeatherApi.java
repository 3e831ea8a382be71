/*
 * Keeps the latest weather for the app in a lazily created singleton. requestWeather first asks
 * SettingStorage for the location and stores its longitude, latitude and city in static fields. It
 * then sends an asynchronous weather request whose parameters are built from those fields. A
 * successful reply is parsed into the held WeatherBean and WeatherInfo and sets a loaded flag,
 * which stops further requests. getWeatherInfo hands out a clone of the held info, or of a
 * built-in default when nothing has loaded yet.
 */
package com.elnenor.resource2.api;

import android.content.Context;

import cn.garmevio.character.special_effect.info.WeatherInfo;

import com.elnenor.config.ConfigPaths;
import com.elnenor.config.IResourceConfig;
import com.elnenor.maplib.LocationBean;
import com.elnenor.net.ResultCallback;
import com.elnenor.resource2.bean.BaseBean;
import com.elnenor.resource2.bean.WeatherBean;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 天气接口，继承ResourceApi。
 * 根据定位得到的经纬度和城市名请求天气数据，解析为WeatherInfo和WeatherBean。
 * 单例模式。
 */
public class WeatherApi extends ResourceApi {
    /**
     * Static fields shared by every call. The location callback overwrites them before each
     * request, and requestWeatherBuildParams reads them.
     */
    private static String s_lon = "";
    private static String s_lat = "";
    private static String s_city = "北京";

    private volatile static WeatherApi instance;
    private WeatherInfo weatherInfo;
    private WeatherBean weatherBean;
    /**
     * Becomes true after the first successful HTTP reply with a body; from then on requestWeather
     * does nothing.
     */
    private boolean weatherLoaded = false;

    private WeatherApi() {
    }

    public static WeatherApi getInstance() {
        if (instance == null) {
            synchronized (WeatherApi.class) {
                if (instance == null) {
                    instance = new WeatherApi();
                }
            }
        }
        return instance;
    }

    /**
     * Sends lon, lat and city as the request parameters, together with the app name and version,
     * through RequestBuilder2 with encryption switched on.
     */
    private static Map<String, String> requestWeatherBuildParams(IResourceConfig config) {
        Map<String, String> params = null;
        Map<String, Object> map = new HashMap<>();
        map.put("lon", s_lon);
        map.put("lat", s_lat);
        map.put("city", s_city);

        // 自定义请求段
        params = new RequestBuilder2()
                .setEncrypted(true)
                .setAppName(config.getAppName())
                .setAppVersion(config.getAppVersionName())
                .setParams(map)
                .build();

        return params;
    }

    public WeatherInfo getWeatherInfo() {
        // 尚无数据时使用默认天气
        if(weatherInfo==null){
            weatherInfo = new WeatherInfo();
            weatherInfo.mCity = "北京";
            weatherInfo.mWeatherEn = "SUNNY";
            weatherInfo.mWeatherCn = "晴天";
            weatherInfo.mTemperatureNow = "21";
        }
        return weatherInfo.clone();
    }

    private void setWeatherInfo(WeatherInfo weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    private void setWeatherBean(WeatherBean weatherBean) {
        this.weatherBean = weatherBean;
    }

    private void parserWeatherInfo(BaseBean<WeatherBean> result) {
        // Weather is taken only when the outer code is 200, data is present and the inner ret_code
        // is 0; otherwise the previous bean and info stay.
        if (result.getCode() == 200 && result.getData() != null && result.getData().getRet_code() == 0) {
            setWeatherBean(result.getData().getRet_data());
            WeatherInfo weatherInfo = new WeatherInfo();
            weatherInfo.mCity = result.getData().getRet_data().getCity();
            weatherInfo.mWeatherEn = result.getData().getRet_data().getWeather_en();
            weatherInfo.mWeatherCn = result.getData().getRet_data().getWeather_cn();
            weatherInfo.mTemperatureNow = result.getData().getRet_data().getTemperature();
            setWeatherInfo(weatherInfo);
        }
    }

    public void requestWeather(Context context) {
        // Failed or skipped attempts leave the flag false, so the next call tries again.
        if (!weatherLoaded) {
            SettingStorage.fetchLocation(context, new ResultCallback<LocationBean>() {

                @Override
                public void onSuccess(LocationBean data) {
                    // A null location stops here, leaving the previous location fields and weather
                    // unchanged.
                    if (data == null) return;
                    s_lon = String.valueOf(data.getLongitude());
                    s_lat = String.valueOf(data.getLatitude());
                    s_city = data.getCity();

                    // Offline, the new location is kept but no request is sent, and weatherLoaded
                    // stays false.
                    if (NetworkUtils.CacheChecker.isNetworkConnected(context)) {

                        IResourceConfig config = ConfigPaths.getConfig();
                        // Unlike the resource fetches, this call uses getApiUrl and the stock
                        // GsonConverterFactory, and enqueue runs it asynchronously.
                        RetrofitClient.getInstance().createService(getApiUrl(config), ResourceService.class, GsonConverterFactory.create()).getWeather("Weather/GetWeather", requestWeatherBuildParams(config)).enqueue(new Callback<BaseBean<WeatherBean>>() {
                            @Override
                            public void onResponse(Call<BaseBean<WeatherBean>> call, Response<BaseBean<WeatherBean>> response) {
                                if (response.isSuccessful() && response.body() != null) {
                                    parserWeatherInfo(response.body());
                                    // Set for any successful reply with a body, even if
                                    // parserWeatherInfo rejected its codes, so such a reply also
                                    // ends further requests.
                                    weatherLoaded = true;
                                }
                            }

                            @Override
                            public void onFailure(Call<BaseBean<WeatherBean>> call, Throwable t) {
                            }
                        });
                    }
                }

                @Override
                public void onFailure() {

                }
            }, true);
        }

    }

}
