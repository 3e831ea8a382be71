/*
 * Converts filter resources between the local FilterRes model and the FilterBean data model, in
 * both directions. toFilterBeans maps a FilterRes list to beans and flattens each nested effect
 * entry into a FilterBean.Res. toFilterRes rebuilds one FilterRes from a bean and stamps it with
 * the caller's type. toFilterResList runs toFilterRes over every entry of a ListBean. The two
 * directions are not exact mirrors: toFilterBeans turns non-String picture and resource values
 * into "", while toFilterRes copies the bean's strings back unchanged.
 */
package com.elnenor.resource2.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.gl.filter.data.filter.IFilterData;
import com.elnenor.resource.ResourceUtils;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.bean.FilterBean;
import com.elnenor.resource2.bean.ListBean;

import java.util.ArrayList;
import java.util.List;

public class FilterMapper extends ResourceApi {

    /**
     * 将 FilterRes 列表转换为 FilterBean 列表
     *
     * @param rawDatas FilterRes 列表
     * @return FilterBean 列表
     */
    @NonNull
    public static List<FilterBean> toFilterBeans(ArrayList<FilterRes> rawDatas) {
        // The result is never null. A null input gives an empty list, and null entries are
        // skipped, so the output can be shorter than the input.
        ArrayList<FilterBean> dataList = new ArrayList<>();
        if (rawDatas != null) {
            for (FilterRes rawData : rawDatas) {
                if (rawData == null) {
                    continue;
                }

                FilterBean data = new FilterBean();
                // The bean is added before its fields are filled; the list holds the same object,
                // so the order of these steps does not matter.
                dataList.add(data);

                // Numeric ids become decimal strings, for example 1024 becomes "1024"; toFilterRes
                // parses them back with the ResourceUtils helpers.
                data.setId(Integer.toString(rawData.getId()));
                data.setStatId(Integer.toString(rawData.getTjId()));
                data.setStatShareId(Integer.toString(rawData.getStatShareId()));
                data.setTitle(rawData.getName());
                data.setDownloadUrl(rawData.getDownloadUrl());
                data.setUnlockTitle(rawData.getUnlockTitle());
                data.setUnlockUrl(rawData.getUnlockUrl());
                data.setUnlockStr(rawData.getUnlockStr());
                data.setUnlockImg(rawData.getUnlockImg());
                data.setShareTitle(rawData.getShareTitle());
                data.setShareUrl(rawData.getShareUrl());
                data.setShareStr(rawData.getShareStr());
                data.setShareImg(rawData.getShareImg());
                data.setUnlock(rawData.getUnlock());
                data.setVignette(rawData.hasVignette());
                data.setSkipFace(rawData.isSkipFace());
                data.setWatermark(rawData.isWatermark());
                // Only a String value is copied. A null value also fails instanceof, so both null
                // and any other type become "".
                data.setWatermarkPic(rawData.getWatermarkPic() instanceof String ? (String) rawData.getWatermarkPic() : "");
                data.setCamera(rawData.isCamera());
                data.setResType(rawData.getFilterResType());
                data.setAlpha(rawData.getAlpha());

                // 封面和缩略图，非字符串时置为空串
                data.setCover(rawData.getListThumb() instanceof String ? (String) rawData.getListThumb() : "");
                data.setThumb(rawData.getThumb() instanceof String ? (String) rawData.getThumb() : "");

                // 特效
                if (rawData.getFilterData() != null) {
                    List<FilterBean.Res> res = new ArrayList<>();
                    data.setRes(res);

                    for (IFilterData rawFilterRes : rawData.getFilterData()) {
                        // Null effect entries are dropped, so the bean's Res list can be shorter
                        // than the source filter data.
                        if (rawFilterRes != null) {
                            FilterBean.Res filterRes = new FilterBean.Res();
                            res.add(filterRes);

                            filterRes.setImg(rawFilterRes.getRes() instanceof String ? (String) rawFilterRes.getRes() : "");
                            filterRes.setParams(rawFilterRes.getParams());
                            filterRes.setSkipFace(rawFilterRes.isSkipFace());
                        }
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * 将 FilterBean 转换为 FilterRes
     *
     * @param rawData FilterBean 对象
     * @param type    资源类型
     * @return FilterRes 对象
     */
    @Nullable
    public static FilterRes toFilterRes(FilterBean rawData, int type) {
        // A null bean gives null. Otherwise a new FilterRes is always returned, even when its
        // nested list is absent.
        FilterRes data = null;
        if (rawData != null) {
            data = new FilterRes();
            data.setType(type);
            // The id string goes through parseIntOr with ResourceUtils.randomId() as the second
            // argument. The two stat ids below use parseIntOrZero instead.
            data.setId(ResourceUtils.parseIntOr(rawData.getId(), ResourceUtils.randomId()));
            data.setTjId(ResourceUtils.parseIntOrZero(rawData.getStatId()));
            data.setStatShareId(ResourceUtils.parseIntOrZero(rawData.getStatShareId()));
            data.setName(rawData.getTitle());
            data.setDownloadUrl(rawData.getDownloadUrl());
            data.setUnlockTitle(rawData.getUnlockTitle());
            data.setUnlockUrl(rawData.getUnlockUrl());
            data.setUnlockStr(rawData.getUnlockStr());
            data.setUnlockImg(rawData.getUnlockImg());
            data.setShareTitle(rawData.getShareTitle());
            data.setShareUrl(rawData.getShareUrl());
            data.setShareStr(rawData.getShareStr());
            data.setShareImg(rawData.getShareImg());
            data.setUnlock(rawData.getUnlock());
            // The bean's cover goes back into listThumb, the reverse of the cover mapping in
            // toFilterBeans.
            data.setListThumb(rawData.getCover());
            data.setThumb(rawData.getThumb());
            data.setVignette(rawData.isVignette());
            data.setSkipFace(rawData.isSkipFace());
            data.setWatermark(rawData.isWatermark());
            data.setWatermarkPic(rawData.getWatermarkPic());
            data.setCamera(rawData.isCamera());
            data.setFilterResType(rawData.getResType());
            data.setAlpha(rawData.getAlpha());

            FilterRes.FilterData[] datas = null;
            if (rawData.getRes() != null) {
                // The array is sized to the whole list, so indices line up with the bean list. A
                // null entry leaves its slot null; for example, [a, null, b] gives an array of
                // length 3 with slot 1 null.
                datas = new FilterRes.FilterData[rawData.getRes().size()];
                for (int i = 0; i < rawData.getRes().size(); i++) {
                    FilterBean.Res filterRes = rawData.getRes().get(i);
                    if (filterRes != null) {
                        FilterRes.FilterData filterData = new FilterRes.FilterData();
                        filterData.setIsSkipFace(filterRes.isSkipFace());
                        filterData.setRes(filterRes.getImg());
                        filterData.setParams(filterRes.getParams());
                        datas[i] = filterData;
                    }
                }
                // setFilterDatas runs only when the bean has a Res list; a null list leaves the
                // filter datas untouched.
                data.setFilterDatas(datas);
            }
        }
        return data;
    }

    /**
     * 将 ListBean<FilterBean> 转换为 ArrayList<FilterRes>
     *
     * @param listBean ListBean<FilterBean> 对象
     * @param type     资源类型
     * @return ArrayList<FilterRes> 对象
     */
    @NonNull
    public static ArrayList<FilterRes> toFilterResList(ListBean<FilterBean> listBean, int type) {
        ArrayList<FilterRes> list = new ArrayList<>();

        // A null ListBean, a null list and an empty list all give an empty result.
        if (listBean != null && listBean.getList() != null && !listBean.getList().isEmpty()) {
            for (FilterBean rawData : listBean.getList()) {
                if (rawData == null) {
                    continue;
                }

                // toFilterRes returns null only for a null bean, and nulls are skipped above, so
                // the list gets no null entries here.
                FilterRes data = toFilterRes(rawData, type);
                list.add(data);
            }
        }

        return list;
    }
}
