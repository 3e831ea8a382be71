/*
 * Converts music data between the server bean form (MusicBean, ThemeMusicBean) and the local
 * resource form (MusicRes, ThemeMusicRes), and fetches the theme-music list from the resource
 * service. toThemeMusicRes converts each theme and hands the theme's contents to toMusicRes.
 * toMusicRes prefixes cover and music paths with the asset directory when the data is bundled with
 * the app. fetchThemeMusic finds the page type named "type_music" in the config, builds the
 * request parameters from it, and runs the call synchronously, returning null whenever the request
 * cannot be made or fails.
 */
package com.elnenor.resource2.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.config.ConfigKey;
import com.elnenor.config.IResourceConfig;
import com.elnenor.config.PageType;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.MusicBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.ThemeMusicBean;
import com.elnenor.resource2.converter.GsonConverterFactory2;
import com.elnenor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MusicApi  extends ResourceApi
{


    /**
     * @param rawDatas music资源列表
     * @return MusicBean资源列表
     */
    @NonNull
    public static ArrayList<MusicBean> toMusicBeans(List<MusicRes> rawDatas)
    {
        // Never returns null. A null input gives an empty list, and null entries are skipped.
        ArrayList<MusicBean> dataList = new ArrayList<>();
        if(rawDatas!=null)
        {
            for(MusicRes rawData : rawDatas)
            {
                if(rawData==null)
                    continue;

                MusicBean data = new MusicBean();
                dataList.add(data);

                // statId is filled from the resource's statistics id.
                data.setMusicId(Integer.toString(rawData.getId()));
                // The numeric search key is stored as a decimal string; toMusicRes parses it back
                // with parseLongOrZero.
                data.setSearchKey(Long.toString(rawData.getSearch_key()));
                data.setStatId(Integer.toString(rawData.getTjId()));
                data.setCover(rawData.getCover());
                data.setName(rawData.getName());
                data.setCopyright(rawData.getCopyright());
                data.setDesc(rawData.getDesc());
                // Turns milliseconds into seconds. The 1.0f factor makes the division floating
                // point, so 2500 ms becomes "2.5" rather than a whole number.
                data.setSeconds(Float.toString(rawData.getDuration()*1.0f/1000));
                data.setMusicUrl(rawData.getMusic_url());
                data.setMusicRes(rawData.getMusicRes());
            }
        }
        return dataList;
    }

    @Nullable
    public static ArrayList<MusicRes> toMusicRes(List<MusicBean> rawDatas, int themeType, @Nullable String musicPath)
    {
        // A null input gives null here, unlike the other converters in this file, which return
        // empty lists. Null entries are skipped.
        if(rawDatas == null) return null;

        ArrayList<MusicRes> list = new ArrayList<>(rawDatas.size());
        for(MusicBean rawData : rawDatas)
        {
            if(rawData == null)
                continue;

            //music
            MusicRes data = new MusicRes();
            list.add(data);

            // The id string goes through parseIntOr with randomId() as the second argument. The
            // stat id and search key use the zero variants below.
            data.setId(ResourceUtils.parseIntOr(rawData.getMusicId(), ResourceUtils.randomId()));
            data.setType(themeType);
            data.setName(rawData.getName());
            data.setTjId(ResourceUtils.parseIntOrZero(rawData.getStatId()));
            data.setSearch_key(ResourceUtils.parseLongOrZero(rawData.getSearchKey()));

            String cover = rawData.getCover();
            // For bundled data the cover is a path relative to the asset directory, so the
            // directory is prepended; for example, musicPath "a/b/" and cover "c.png" give
            // "a/b/c.png".
            if(ResourceUtils.isAssetPath(musicPath)) // 如果来自内置资源
                cover = musicPath + cover;

            data.setCover(cover);
            data.setCopyright(rawData.getCopyright());
            data.setDesc(rawData.getDesc());
            // Reverses toMusicBeans: "2.5" seconds becomes 2500 ms. The cast to long drops any
            // fraction of a millisecond.
            data.setDuration((long)(ResourceUtils.parseFloatOrZero(rawData.getSeconds())*1000));

            // For bundled data, both musicRes and music_url point to the same asset path. An empty
            // music URL leaves both unset.
            if(ResourceUtils.isAssetPath(musicPath))
            {
                if(!TextUtils.isEmpty(rawData.getMusicUrl()))
                {
                    data.setMusicRes(musicPath + rawData.getMusicUrl());
                    data.setMusic_url(musicPath + rawData.getMusicUrl());
                }
            }
            else
            {
                // For non-asset data, the URL and the local resource field are copied separately
                // as they came in.
                data.setMusic_url(rawData.getMusicUrl());
                data.setMusicRes(rawData.getMusicRes());
            }
        }
        return list;
    }

    @NonNull
    public static ArrayList<ThemeMusicRes> toThemeMusicResList(ListBean<ThemeMusicBean> listBean, int themeType)
    {
        ArrayList<ThemeMusicRes> list = new ArrayList<>();
        // Passes a null theme path. A null or empty list skips conversion and returns the empty
        // list created above.
        if(listBean!=null && listBean.getList() != null && listBean.getList().size() != 0)
            list = toThemeMusicRes(listBean.getList(), themeType, null);

        return list;
    }

    @NonNull
    public static ArrayList<ThemeMusicRes> toThemeMusicRes(List<ThemeMusicBean> rawDatas, int themeType, @Nullable String themePath)
    {
        ArrayList<ThemeMusicRes> list = new ArrayList<>();
        if(rawDatas!=null)
        {
            // The directory path is computed once and shared by the musics of every theme in the
            // loop.
            String assetDirPath = ResourceUtils.ensureAssetDirPath(themePath);

            for(ThemeMusicBean rawData : rawDatas)
            {
                if(rawData == null)
                    continue;

                ThemeMusicRes data = new ThemeMusicRes();
                list.add(data);

                data.setType(themeType);
                // The theme's artId becomes its id, using the same parse helper and randomId()
                // second argument as single musics.
                data.setId(ResourceUtils.parseIntOr(rawData.getArtId(), ResourceUtils.randomId()));
                data.setTjId(ResourceUtils.parseIntOrZero(rawData.getStatId()));
                data.setName(rawData.getName());

                if(rawData.getContents()!=null)
                {
                    // Nested musics get the theme's type. The id list is taken from the converted
                    // list, so it matches the ids actually assigned there.
                    ArrayList<MusicRes> musicList = toMusicRes(rawData.getContents(), themeType, assetDirPath);
                    data.setResArr(musicList);
                    data.setMusicIds(ResourceUtils.getIds(musicList));
                }
            }
        }
        return list;
    }


    /**
     * 同步获取 music 数据
     * @return 一次请求返回的数据列
     */
    public static ResourceResponse<ListBean<ThemeMusicBean>> fetchThemeMusic(@NonNull Context context, @NonNull IResourceConfig config)
    {
        ResourceResponse<ListBean<ThemeMusicBean>> result = null;
        // Offline, no request is made and the method returns null.
        if (NetworkUtils.CacheChecker.isNetworkConnected(context))
        {
            RetrofitClient client = RetrofitClient.getInstance();
            // 资源服务
            ResourceService  rsResourceService = client.createService(getBaseUrl(config), ResourceService.class, GsonConverterFactory2.create());

            HashMap<PageType, EnumSet<ConfigKey.Page.Group>> map = config.getResourcePageTypeMap();
            // If no page type named "type_music" is found, type stays -1 and groups stays null,
            // and both are passed to buildParams as they are.
            int type = -1;
            EnumSet<ConfigKey.Page.Group> groups = null;
            // The break keeps the first match in HashMap iteration order; if several entries carry
            // "type_music", which one wins is not defined.
            for(HashMap.Entry<PageType, EnumSet<ConfigKey.Page.Group>> entry : map.entrySet())
            {
                PageType pageType = entry.getKey();
                if(pageType == null || pageType.getType() == null)
                    continue;

                if(pageType.getType().equals("type_music"))
                {
                    type = pageType.getValue();
                    groups = entry.getValue();
                    break;
                }
            }

            Call<ResourceResponse<ListBean<ThemeMusicBean>>> call;

            // Debug configs call getThemeMusics and others call getThemeMusicsProd, with the same
            // endpoint path and parameters.
            if(config.isDebug())
                call = rsResourceService.getThemeMusics("Template/GetTemplateList", buildParams(config, type, groups));
            else
                call = rsResourceService.getThemeMusicsProd("Template/GetTemplateList", buildParams(config, type, groups));

            Response<ResourceResponse<ListBean<ThemeMusicBean>>> response;
            try
            {
                // execute() blocks until the response arrives. Android does not allow network
                // calls on the main thread, so this must run on a background thread.
                response = call.execute();
            } catch(Throwable e)
            {
                e.printStackTrace();
                response = null;
            }

            // Null when the call threw or returned a non-2xx status. A successful response can
            // still have a null body.
            result = (response != null && response.isSuccessful()) ? response.body() : null;
        }


        return result;
    }
}
