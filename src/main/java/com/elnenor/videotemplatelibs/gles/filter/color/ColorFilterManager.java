/*
 * Keeps a process-wide list of color filter configs and looks them up by numeric id.
 * loadColorFilters fills the list once, on a background thread. It first reads a bundled JSON list
 * whose layer images live in assets. It then reads a second list of zipped filter packages, which
 * it copies out of assets, unzips into external storage and parses from their filter.json. Lookups
 * find nothing until the load thread sets the initialized flag after both lists are processed,
 * just before it runs the callback.
 */
package com.elnenor.videotemplatelibs.gles.filter.color;

import android.content.Context;

import com.elnenor.videotemplatelibs.utils.FileUtils2;
import com.elnenor.videotemplatelibs.utils.ZipUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ColorFilterManager {
    /**
     * 滤镜数据
     */
    private static volatile ArrayList<FilterConfig> sColorFilters;

    /**
     * Set true only after both lists are processed; both lookups check it first.
     */
    private static volatile boolean sInitialized;

    /**
     * 检测是否包含相应id的色彩滤镜
     */
    public static boolean containsColorFilter(final int filterId) {
        if (sInitialized && sColorFilters != null && sColorFilters.size() > 0) {
            for (FilterConfig colorFilterData : sColorFilters) {
                // Ids are stored as strings, so the int is compared as its decimal text; for
                // example, 12 matches "12". The first match wins.
                if (colorFilterData.getId().equals(filterId + "")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取相应id的色彩滤镜数据
     */
    public static FilterConfig getColorFilterById(final int filterId) {
        // Same scan as containsColorFilter, but returns the matched config, or null when nothing
        // is loaded or the id is absent.
        if (sInitialized && sColorFilters != null && sColorFilters.size() > 0) {
            for (FilterConfig colorFilterData : sColorFilters) {
                if (colorFilterData.getId().equals(filterId + "")) {
                    return colorFilterData;
                }
            }
        }
        return null;
    }

    /**
     * 加载色彩滤镜
     */
    public static void loadColorFilters(final Context context, final Runnable callback) {
        loadColorFiltersAsync(context, callback);
    }

    private static void loadColorFiltersAsync(final Context context, final Runnable callback) {
        // Only the first call starts a load; later calls return at once, and their callback never
        // runs.
        if (sColorFilters != null) {
            return;
        }
        // The list exists before the thread starts, so a call made while loading also returns at
        // the guard above.
        sColorFilters = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson gson = null;
                String json = null;
                // A failed read is only printed and leaves json null; the bundled list is then
                // skipped and loading goes on with the extension list.
                try {
                    // 加载本地的colorfilter
                    json = FileUtils2.readAssetText(context, "colorfilter/" + "color_filter_list1.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    gson = new Gson();
                    ArrayList<ColorFilterDataImpl> colorFilters = null;
                    try {
                        // A parse error is printed, and nothing from this list is added.
                        colorFilters = gson.fromJson(json, new TypeToken<ArrayList<ColorFilterDataImpl>>() {
                        }.getType());
                        if (colorFilters != null) {
                            for (ColorFilterDataImpl colorFilterData : colorFilters) {
                                FilterConfig.FilterLayer[] filterLayers = colorFilterData.getFilterData();
                                for (FilterConfig.FilterLayer filterLayer : filterLayers) {
                                    if (filterLayer instanceof ColorFilterDataImpl.FilterDataImpl) {
                                        // The image must be a string in the JSON. It names a file
                                        // relative to the colorfilter asset folder; for example,
                                        // "a.png" is rewritten to the asset path of
                                        // "colorfilter/a.png".
                                        String imgPath = (String) filterLayer.getImg();
                                        ((ColorFilterDataImpl.FilterDataImpl) filterLayer).setImg(FileUtils2.toAssetPath("colorfilter/" + imgPath));
                                    }
                                }
                            }
                            // Entries are added only after all of their layers are rewritten.
                            sColorFilters.addAll(colorFilters);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reset so that a failed second read leaves null, not the first list's text.
                json = null;
                try {
                    // 加载扩展的colorfilter
                    json = FileUtils2.readAssetText(context, "colorfilter/" + "color_filter_list2.json");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayList<ColorFilterListItemData> filterListItemData = null;
                if (json != null) {
                    if (gson == null) {
                        gson = new Gson();
                    }
                    try {
                        filterListItemData = gson.fromJson(json, new TypeToken<ArrayList<ColorFilterListItemData>>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (filterListItemData != null && !filterListItemData.isEmpty()) {
                    // Packages are unpacked under a hidden .colorfilter folder in the app's
                    // external files directory.
                    String path = context.getExternalFilesDir("") + "/.colorfilter/";
                    for (ColorFilterListItemData itemData: filterListItemData) {
                        if (itemData == null) {
                            continue;
                        }
                        // For example, id "7" and res "f.zip" give
                        // <external>/.colorfilter/7/f.zip.
                        String filterPath = path + itemData.getId() + "/" + itemData.getRes();

                        // A package copied earlier is reused; otherwise the asset is copied there,
                        // and the entry is skipped if the copy fails.
                        if (FileUtils2.exists(filterPath) || FileUtils2.copyAsset(context, "colorfilter/" + itemData.getRes(), filterPath, false)) {
                            // Removing ".zip" gives the unpacked folder, so f.zip must unpack to a
                            // folder f holding filter.json. That file's presence marks an entry as
                            // already unpacked.
                            String jPath = filterPath.replace(".zip", "") + "/filter.json";
                            if (!FileUtils2.exists(jPath)) {
                                boolean result = false;
                                try {
                                    // Unpacks into the per-id folder; an exception counts as
                                    // failure, and the entry is skipped.
                                    result = ZipUtils.unzip(filterPath, path + itemData.getId() + "", false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (result) {
                                    String filterJson = FileUtils2.readFileText(jPath);
                                    if (filterJson != null) {
                                        if (gson == null) {
                                            gson = new Gson();
                                        }
                                        ColorFilterDataImpl colorFilterData = null;
                                        try {
                                            colorFilterData = gson.fromJson(filterJson, ColorFilterDataImpl.class);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (colorFilterData != null) {
                                            FilterConfig.FilterLayer[] filterLayers = colorFilterData.getFilterData();
                                            for (FilterConfig.FilterLayer filterLayer : filterLayers) {
                                                if (filterLayer instanceof ColorFilterDataImpl.FilterDataImpl) {
                                                    String imgPath = (String) filterLayer.getImg();
                                                    ((ColorFilterDataImpl.FilterDataImpl) filterLayer).setImg(filterPath.replace(".zip", "") + "/" + imgPath);
                                                }
                                            }
                                            sColorFilters.add(colorFilterData);
                                        }
                                    }
                                }
                            } else {
                                // Already unpacked, so the existing filter.json is parsed without
                                // unzipping again.
                                String filterJson = FileUtils2.readFileText(jPath);
                                if (filterJson != null) {
                                    if (gson == null) {
                                        gson = new Gson();
                                    }
                                    ColorFilterDataImpl colorFilterData = null;
                                    try {
                                        colorFilterData = gson.fromJson(filterJson, ColorFilterDataImpl.class);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (colorFilterData != null) {
                                        FilterConfig.FilterLayer[] filterLayers = colorFilterData.getFilterData();
                                        for (FilterConfig.FilterLayer filterLayer : filterLayers) {
                                            if (filterLayer instanceof ColorFilterDataImpl.FilterDataImpl) {
                                                String imgPath = (String) filterLayer.getImg();
                                                ((ColorFilterDataImpl.FilterDataImpl) filterLayer).setImg(filterPath.replace(".zip", "") + "/" + imgPath);
                                            }
                                        }
                                        sColorFilters.add(colorFilterData);
                                    }
                                }
                            }
                        }
                    }
                    // Runs on the load thread, not the caller's, after every entry is handled.
                    sInitialized = true;
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    // With no extension list, the flag and callback still follow, so callers are
                    // notified either way.
                    sInitialized = true;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        }).start();
    }
}
