/*
 * Loads theme teach-line resources on a worker thread and keeps them in static collections that
 * the lookup methods below read. A caller starts a load with preloadTeachLines under a key, and
 * the key stays in callbackMap while the load runs. Removing the key through removeCallback stops
 * the load at its next check and suppresses onResult. When a load finishes, the flat list of all
 * lines and its per-theme groups are swapped in together with the hot lines and their groups.
 * Lookups take a group index, a position in teachLineList or a resource id, and return -1, 0 or
 * null when nothing matches.
 */
package com.elnenor.camera.line;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elnenor.camera.teacheline.LineRequestCallback;
import com.elnenor.resource2.TeachLineRes;
import com.elnenor.resource2.ThemeTeachLineRes;
import com.elnenor.resource2.cache.ThemeTeachLineResManager;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ThreadPoolManager2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static cache of theme teach-line data shared by every caller. Each load builds new collections
 * and then puts them in place of whatever the previous load left; lists already handed out are
 * never changed.
 */
public class TeachLineCache {
    ///////////////主题线稿的数据集合/////////////
    public static ArrayList<ThemeTeachLineRes> themeList = new ArrayList<>();
    public static ArrayList<TeachLineRes>       teachLineList  = new ArrayList<>();
    /**
     * Keyed by the decimal string of a group index that counts only themes with lines, so group
     * "1" is not always themeList entry 1.
     */
    public static HashMap<String, ArrayList<TeachLineRes>>    teachLineGroups = new HashMap<>();

    public static ArrayList<TeachLineRes>     defaultList = new ArrayList<>();

    ///////////////热点线稿的数据集合///////////////////////
    public static ArrayList<TeachLineRes>                       hotList   = new ArrayList<>();
    /**
     * Hot groups are numbered on their own and count only themes with at least one hot line.
     */
    public static HashMap<String, ArrayList<TeachLineRes>>      hotGroups = new HashMap<>();

    public static int pendingCount = 0;

    /**
     * The presence of a key here is what keeps a load running, and the synchronized wrapper lets
     * the caller's thread and the pool threads put, check and remove entries at the same time.
     */
    private static final Map<Object, LineRequestCallback> callbackMap = Collections.synchronizedMap(new HashMap<>());
    public static void preloadTeachLines(final Context context, @NonNull final AppUserMode mode, @NonNull final Object key, final LineRequestCallback callback) {
        // A second preload under the same key replaces the stored callback, and whichever task
        // reaches removeCallback first reports onResult to it.
        callbackMap.put(key, callback);
        ThreadPoolManager2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LineRequestCallback threadCallback = callbackMap.get(key);
                if (threadCallback != null) {
                    // Both onPreRequest and onResult run on the pool thread, not on the caller's
                    // thread.
                    threadCallback.onPreRequest();
                }
                TeachLineCache.loadThemeLines(context, mode, key);
                // Removing the callback before reporting makes onResult fire at most once per
                // registration; a key already removed by a cancel yields null, so a cancelled load
                // reports nothing.
                LineRequestCallback requestCallback = removeCallback(key);
                if (requestCallback != null) {
                    requestCallback.onResult(true);
                }
            }
        });
    }

    /**
     * Each containsKey check is a cancellation point. An early return leaves the collections of
     * the previous load in place.
     */
    private static void loadThemeLines(final Context context, @NonNull final AppUserMode mode, @NonNull final Object key) {
        if (!callbackMap.containsKey(key)) {
            return;
        }
        // Built apart from the shared collections, so anything read while the load runs sees the
        // previous load's data, and loads running at once do not fill the same lists.
        ArrayList<TeachLineRes> lines = new ArrayList<>();
        HashMap<String, ArrayList<TeachLineRes>> lineGroups = new HashMap<>();
        ArrayList<TeachLineRes> hots = new ArrayList<>();
        HashMap<String, ArrayList<TeachLineRes>> hotLineGroups = new HashMap<>();

        // This call may take a while, which is why the key is checked again right after it.
        ArrayList<ThemeTeachLineRes> themes = ThemeTeachLineResManager.getInstance().getThemeRes(context, mode);

        if (!callbackMap.containsKey(key)) {
            return;
        }

        if (themes.size() > 0) {
            int index 		= 0;
            int hotIndex  	= 0;
            ArrayList<ThemeTeachLineRes> errTheme = new ArrayList<>();
            for (ThemeTeachLineRes tLineRes : themes) {
                ArrayList<TeachLineRes> resArr    	= tLineRes.getResArr();
                ArrayList<TeachLineRes> tRes 	  	= new ArrayList<>(); //为了进行分类

                if (!callbackMap.containsKey(key)) {
                    return;
                }
                // A theme with a null or empty list adds nothing and does not advance index. For
                // themes A (empty), B (3 lines) and C (2 lines), the groups become "0" = B and "1"
                // = C, and teachLineList holds 5 lines.
                if (resArr != null && resArr.size() > 0) {
                    for (TeachLineRes res : resArr) {
                        if (res.isHot()) {
                            tRes.add(res);
                            hots.add(res);
                        }
                    }
                    lines.addAll(resArr);
                    // Stores the theme's own list object, not a copy.
                    lineGroups.put(index + "", resArr);

                    if (tRes.size() > 0) {
                        hotLineGroups.put(hotIndex + "", tRes);
                        hotIndex++;
                    }else{ //这一个主题都没有热点
                        errTheme.add(tLineRes);
                    }
                    index ++;
                }else{
                    errTheme.add(tLineRes);
                }
            }

            errTheme.size();
        }
        // Also reached for an empty theme list, which replaces all five collections with empty
        // ones.
        themeList = themes;
        teachLineList = lines;
        teachLineGroups = lineGroups;
        hotList = hots;
        hotGroups = hotLineGroups;
    }

    /**
     * Returns the id of the line at pos inside group theme, or -1 when the group is missing or pos
     * is out of range.
     */
    public static int getResId(int theme, int pos) {
        if (teachLineGroups != null) {
            ArrayList<TeachLineRes> res = teachLineGroups.get(Integer.toString(theme));
            if (res != null && pos >= 0 && pos < res.size()) {
                TeachLineRes teachLineRes = res.get(pos);
                if (teachLineRes != null)
                    return teachLineRes.m_id;
            }
        }
        return -1;
    }

    /**
     * Sums the sizes of groups 0 to theme-1, which is where group theme starts in teachLineList
     * because both were filled in the same order. With group sizes 3, 2 and 4, theme 2 gives 5;
     * theme 0, or a theme at or beyond the group count, gives 0.
     */
    public static int getResOffset(int theme) {
        int offset = 0;
        if (theme > 0 && theme < teachLineGroups.size()) {
            for (int i = 0; i < theme; i++) {
                ArrayList<TeachLineRes> list = teachLineGroups.get(Integer.toString(i));
                if (list != null) {
                    offset += list.size();
                }
            }
        }
        return offset;
    }

    /**
     * Searches one group for id; a miss returns 0, the same result as a match at the first
     * position.
     */
    public static int getResIndex(int theme, int id) {
        if (theme >= 0 && teachLineGroups == null || theme >= teachLineGroups.size()) {
            return 0;
        }
        ArrayList<TeachLineRes> group = teachLineGroups.get(Integer.toString(theme));
        if (group != null && group.size() > 0) {
            for (int i = 0; i < group.size(); i++) {
                if (group.get(i).m_id == id) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Number of lines in group theme, or 0 if that group does not exist.
     */
    public static int getResCount(int theme) {
        if (teachLineGroups != null && theme < teachLineGroups.size() && teachLineGroups.get(Integer.toString(theme)) != null) {
            return teachLineGroups.get(Integer.toString(theme)).size();
        }
        return 0;
    }

    /**
     * 根据主题id获取主题
     */
    public static ThemeTeachLineRes getThemeById(int id) {
        if (themeList != null) {
            for (ThemeTeachLineRes res : themeList) {
                if (res != null && res.m_id == id) {
                    return res;
                }
            }
        }
        return null;
    }

    public static int getThemeIdAt(int index) {
        if (themeList != null && index >= 0 && index < themeList.size()) {
            ThemeTeachLineRes res = themeList.get(index);
            if (res != null) {
                return res.m_id;
            }
        }
        return -1;
    }

    /**
     * The result indexes themeList, which keeps themes that have no lines, so it can differ from
     * the group index used by getResId and getResCount.
     */
    public static int getThemeIndexOf(TeachLineRes res) {
        if (res == null || themeList == null || themeList.size() == 0) {
            return 0;
        }
        return findThemeIndex(res.getThemeId());
    }

    /**
     * Returns 0 when no theme has this id, which cannot be told apart from a match at index 0.
     */
    public static int findThemeIndex(int id) {
        for (int i = 0; i < themeList.size(); i++) {
            if (themeList.get(i) != null && themeList.get(i).m_id == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * a and b are positions in teachLineList. Equal positions count as the same theme with no
     * range check; otherwise both must be in range, hold non-null lines, and have matching theme
     * ids.
     */
    public static boolean isSameTheme(int a, int b) {
        if (a == b) {
            return true;
        } else if (teachLineList != null) {
            return a < teachLineList.size() && teachLineList.get(a) != null && b < teachLineList.size() && teachLineList.get(b) != null &&
                    teachLineList.get(a).getThemeId() == teachLineList.get(b).getThemeId();
        }
        return false;
    }

    /**
     * Also serves as the cancel call: once the key is gone, the running load returns at its next
     * check and sends no onResult.
     */
    public static LineRequestCallback removeCallback(@NonNull Object key) {
        return callbackMap.remove(key);
    }
}
