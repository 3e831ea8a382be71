/*
 * Converts teach-line ("字帖") data from server beans into local resources, and fetches the
 * teach-line theme list for a user mode. toThemeTeachLineRes converts each theme and passes the
 * theme's id, type, asset directory and user mode into toTeachLineRes, which builds every item
 * with its tags, prompts and user info. fetchThemeTeachLine picks the page type by mode
 * ("teach_line_female" or "teach_line_male"), builds the request parameters from it, and runs the
 * call synchronously. readDefaultResponse parses the bundled JSON into the same response type, so
 * callers can handle both sources alike.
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
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.resource2.ThemeTeachLineRes;
import com.elnenor.resource2.bean.ListBean;
import com.elnenor.resource2.bean.ResourceResponse;
import com.elnenor.resource2.bean.TeachLineBean;
import com.elnenor.resource2.bean.ThemeTeachLineBean;
import com.elnenor.resource2.converter.GsonConverterFactory2;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TeachLineApi extends ResourceApi {
    @Nullable
    public static ArrayList<TeachLineRes> toTeachLineRes(List<TeachLineBean> rawDatas, int themeId, int themeType, @Nullable String teachLinePath, @NonNull AppUserMode appUserModeType) {
        // A null input gives null. Null items are skipped, so the result can be shorter than the
        // input.
        if (rawDatas == null) return null;

        ArrayList<TeachLineRes> list = new ArrayList<>();
        for (TeachLineBean rawData : rawDatas) {
            if (rawData == null) {
                continue;
            }

            //item
            TeachLineRes data = new TeachLineRes();
            data.setType(themeType);
            // Each item records the id of the user mode it was built for, alongside the theme
            // type.
            data.setAppuserModeType(appUserModeType.id());
            data.setId(ResourceUtils.parseIntOr(rawData.getId(), ResourceUtils.randomId()));
            data.setName(rawData.getName());
            data.setTjId(ResourceUtils.parseIntOrZero(rawData.getTj_id()));
            // The raw ratio value is passed through TeachLineRes.CovertRatio rather than stored as
            // it came.
            data.setRatio(TeachLineRes.CovertRatio(rawData.getRatio()));
            // The owning theme's id, as given by toThemeTeachLineRes, including any random id
            // assigned there.
            data.setThemeId(themeId);

            String cover = rawData.getCover();
            // Cover, source and prompt picture each get the same asset-directory prefix, and only
            // when the path is an asset path.
            if (ResourceUtils.isAssetPath(teachLinePath)) {
                cover = teachLinePath + cover;
            }

            data.setCover(cover);

            String source = rawData.getSource();
            if (ResourceUtils.isAssetPath(teachLinePath)) {
                source = teachLinePath + source;
            }

            data.setSource(source);

            String promptPic = rawData.getPrompt_pic();
            if (ResourceUtils.isAssetPath(teachLinePath)) {
                promptPic = teachLinePath + promptPic;
            }

            data.setPromptPic(promptPic);

            data.setDifficulty(rawData.getDifficulty());

            // Only the exact string "1" means true; "0", "true", "" and null all give false. The
            // isEmpty check keeps a null value from reaching equals.
            data.setPrompt(!TextUtils.isEmpty(rawData.getIs_prompt()) && rawData.getIs_prompt().equals("1"));

            data.setHot(!TextUtils.isEmpty(rawData.getIs_hot()) && rawData.getIs_hot().equals("1"));

            List<TeachLineBean.Tag> tags = rawData.getTags();
            // The tag list is set only when there is at least one tag; otherwise tags stay unset
            // rather than empty. Null tags are skipped.
            if (tags != null && !tags.isEmpty()) {
                ArrayList<TeachLineRes.LineTag> lineTags = new ArrayList<>();
                data.setTags(lineTags);
                for (TeachLineBean.Tag tag : tags) {
                    if (tag == null) {
                        continue;
                    }
                    TeachLineRes.LineTag lineTag = new TeachLineRes.LineTag();
                    // Tag ids are parsed with parseIntOrZero.
                    lineTag.setId(ResourceUtils.parseIntOrZero(tag.getId()));
                    lineTag.setContent(tag.getContent());
                    lineTags.add(lineTag);
                }
            }

            List<TeachLineBean.Prompt> prompts = rawData.getPrompt();
            // Prompts follow the same rule as tags: the list is set only when non-empty, and null
            // prompts are skipped.
            if (prompts != null && !prompts.isEmpty()) {
                ArrayList<TeachLineRes.LinePrompt> linePrompts = new ArrayList<>();
                data.setPrompts(linePrompts);
                for (TeachLineBean.Prompt prompt : prompts) {
                    if (prompt == null) {
                        continue;
                    }
                    TeachLineRes.LinePrompt linePrompt = new TeachLineRes.LinePrompt();
                    linePrompt.setId(ResourceUtils.parseIntOrZero(prompt.getId()));
                    linePrompt.setContent(prompt.getContent());
                    linePrompt.setTitle(prompt.getTitle());
                    linePrompts.add(linePrompt);
                }
            }

            TeachLineBean.UserInfo userInfo = rawData.getUser_info();
            // User info is copied only when present, so the item's user info can stay null.
            if (userInfo != null) {
                TeachLineRes.UserInfo userInfo1 = new TeachLineRes.UserInfo();
                userInfo1.setUserName(userInfo.getUser_name());
                userInfo1.setUserPic(userInfo.getUser_pic());
                data.setUserInfo(userInfo1);
            }

            // The item is added only after all of its fields are filled.
            list.add(data);
        }
        return list;
    }

    @NonNull
    public static ArrayList<ThemeTeachLineRes> toThemeTeachLineResList(ListBean<ThemeTeachLineBean> listBean, int themeType, @NonNull AppUserMode appUserModeType) {
        ArrayList<ThemeTeachLineRes> list = new ArrayList<>();
        // A null or empty list skips conversion. The null path passed here goes through
        // ensureAssetDirPath in toThemeTeachLineRes.
        if (listBean != null && listBean.getList() != null && listBean.getList().size() != 0) {
            list = toThemeTeachLineRes(listBean.getList(), themeType, null, appUserModeType);
        }

        return list;
    }

    @NonNull
    public static ArrayList<ThemeTeachLineRes> toThemeTeachLineRes(List<ThemeTeachLineBean> rawDatas, int themeType, @Nullable String teachLinePath, @NonNull AppUserMode appUserModeType) {
        ArrayList<ThemeTeachLineRes> list = new ArrayList<>();
        if (rawDatas != null) {
            // The directory path is computed once and shared by every theme in the loop.
            String assetDirPath = ResourceUtils.ensureAssetDirPath(teachLinePath);

            for (ThemeTeachLineBean rawData : rawDatas) {
                if (rawData == null) continue;

                ThemeTeachLineRes data = new ThemeTeachLineRes();
                list.add(data);

                // The id is computed once, so the theme and all of its items share the same value,
                // even when randomId() supplies it.
                int themeId = ResourceUtils.parseIntOr(rawData.getArtId(), ResourceUtils.randomId());
                data.setId(themeId);
                data.setName(rawData.getName());
                data.setTjId(ResourceUtils.parseIntOrZero(rawData.getStatId()));

                if (rawData.getGroup() != null) {
                    ArrayList<TeachLineRes> teachLineRes = toTeachLineRes(rawData.getGroup(), themeId, themeType, assetDirPath, appUserModeType);
                    data.setResArr(teachLineRes);
                    // The ids come from the converted items, so they match the ids those items
                    // were given.
                    data.setTeachLineIds(ResourceUtils.getIds(teachLineRes));
                }
            }
        }
        return list;
    }


    /**
     * 同步获取 字帖 数据
     *
     * @return 一次请求返回的数据列
     */
    public static ResourceResponse<ListBean<ThemeTeachLineBean>> fetchThemeTeachLine(@NonNull Context context, @NonNull IResourceConfig config, @NonNull AppUserMode appUserModeType) {
        ResourceResponse<ListBean<ThemeTeachLineBean>> result = null;
        // Offline, no request is made and the method returns null.
        if (NetworkUtils.CacheChecker.isNetworkConnected(context)) {
            RetrofitClient client = RetrofitClient.getInstance();
            // 资源服务
            ResourceService rsResourceService = client.createService(getBaseUrl(config), ResourceService.class, GsonConverterFactory2.create());

            HashMap<PageType, EnumSet<ConfigKey.Page.Group>> map = config.getResourcePageTypeMap();
            int type = -1;
            EnumSet<ConfigKey.Page.Group> groups = null;
            String typeStr;
            // Only AppUserMode.female selects the female page type; every other mode value uses
            // the male one.
            if (appUserModeType == AppUserMode.female) {
                typeStr = "teach_line_female";
            } else {
                typeStr = "teach_line_male";
            }
            // The first key whose type matches wins. If none matches, type stays -1 and groups
            // stays null for buildParams.
            for (HashMap.Entry<PageType, EnumSet<ConfigKey.Page.Group>> entry : map.entrySet()) {
                PageType pageType = entry.getKey();
                if (pageType == null || pageType.getType() == null)
                    continue;

                if (pageType.getType().equals(typeStr)) {
                    type = pageType.getValue();
                    groups = entry.getValue();
                    break;
                }
            }

            Call<ResourceResponse<ListBean<ThemeTeachLineBean>>> call;

            // Debug configs call getThemeTeachLinesBeta and others call getThemeTeachLines, with
            // the same path and parameters.
            if (config.isDebug())
                call = rsResourceService.getThemeTeachLinesBeta("Template/GetTemplateList", buildParams(config, type, groups));
            else
                call = rsResourceService.getThemeTeachLines("Template/GetTemplateList", buildParams(config, type, groups));

            Response<ResourceResponse<ListBean<ThemeTeachLineBean>>> response;
            try {
                // Blocking call; it must run off the main thread.
                response = call.execute();
            } catch (Throwable e) {
                e.printStackTrace();
                response = null;
            }

            // Null on any exception or non-2xx status; a successful response can still carry a
            // null body.
            result = (response != null && response.isSuccessful()) ? response.body() : null;
        }


        return result;
    }

    /**
     * The teach-line list bundled with the app for a mode (assets teach_line/default.json, or
     * default_male.json), in the answer form of fetchThemeTeachLine; null when not bundled.
     */
    @Nullable
    public static ResourceResponse<ListBean<ThemeTeachLineBean>> readDefaultResponse(@NonNull Context context, @NonNull IResourceConfig config, @NonNull AppUserMode appUserModeType) {
        // Only AppUserMode.male reads the male file; every other mode reads default.json.
        String path = appUserModeType == AppUserMode.male ? "teach_line/default_male.json" : "teach_line/default.json";
        String json = com.elnenor.resource.ResourceUtils.readAssetText(context, path);
        // The anonymous TypeToken subclass captures the full nested generic type, which Gson needs
        // to build the ListBean of ThemeTeachLineBean.
        return ResourceApi.parseJson(json, new com.google.gson.reflect.TypeToken<ResourceResponse<ListBean<ThemeTeachLineBean>>>() {
        }.getType());
    }
}
