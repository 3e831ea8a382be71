/*
 * Caches the music catalogue for the preview editor. loadMusicMap builds, from the theme music
 * loader, an ordered category-to-tracks map, a theme-only map and an id-to-name table, and sets
 * each track's path and download state through resolveFilePath. Later calls without refresh only
 * prune tracks whose files are gone. getLocalMusicList scans device music once and puts it under
 * the "本地" key reserved by loadMusicMap. rangeMap records, per range type and music id, a chosen
 * {start, end} in milliseconds, which applySelectDurations reads to set each track's start and
 * selected length. clearCache empties every list and map it holds.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import com.elnenor.beautymusiclibs.bean.MusicAdapter;
import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;
import com.elnenor.resource2.cache.ThemeMusicLoader;
import com.elnenor.videotemplatelibs.template.bean.OrderType;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 音乐数据
 * 总管音乐
 */
public final class MusicListManager {
    /**
     * 音乐列表数据信息
     */
    @Nullable
    private LinkedHashMap<String, ArrayList<MusicAdapter>> musicMap;

    /**
     * 以主题为维度的数据信息
     */
    @Nullable
    private HashMap<String, ArrayList<MusicAdapter>> typeMusicMap;

    /**
     * 本地音乐列表数据信息
     */
    @Nullable
    private ArrayList<MusicAdapter> localMusicList;

    /**
     * 主题名称
     */
    @Nullable
    private SparseArray<String> typeNames;

    /**
     * 被选中的音乐信息
     */
    @Nullable
    private Pair<String, MusicAdapter> selectedMusic;

    /**
     * x -> 截取类型
     * y -> 音乐ID
     * v -> 毫秒
     * 记录某首音乐的截取范围
     */
    private LinkedHashMap<Integer, LinkedHashMap<Integer, long[]>> rangeMap = new LinkedHashMap<>();

    /**
     * 校验并补全音乐文件路径及下载状态，文件不可用时返回 null
     */
    @Nullable
    private MusicAdapterImpl resolveFilePath(MusicAdapterImpl adapter) {
        // Fills in and returns the same adapter, or returns null when it cannot be used. Local
        // tracks are only checked for existence and are otherwise left unchanged.
        MusicRes res = adapter.getRes();
        String filePath = res.getMusicRes();
        if (res.isLocalMusic()) {
            if (!com.elnenor.resource.ResourceFileUtils.fileExists(filePath)) {
                return null;
            }
            return adapter;
        }

        boolean isAsset = com.elnenor.resource.ResourceFileUtils.isAssetPath(filePath);
        if (!isAsset) {
            // A non-asset track with no path gets its download target path; if the file is not
            // there yet, its save folder is created so a later download can write into it.
            if (TextUtils.isEmpty(filePath)) {
                filePath = res.makeDownloadMusicResPath();
            }
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }
            if (!com.elnenor.resource.ResourceFileUtils.fileExists(filePath)) {
                FileUtils2.makeDirs(res.GetResSaveFolderPath());
            }
        }
        // Examples: a remote track not yet downloaded gets downloaded false, state 555 and source
        // type 3; a downloaded non-asset track gets state 111 and source type 1; an asset path
        // always gets source type 2.
        boolean isDownloaded = com.elnenor.resource.ResourceFileUtils.fileExists(filePath);
        adapter.setFilePath(filePath);
        adapter.setDownloaded(isDownloaded);
        adapter.setDownloadState(isDownloaded ? 111 : 555);
        adapter.setAsset(isAsset);
        adapter.setSourceType(isAsset ? 2 : isDownloaded ? 1 : 3);
        return adapter;
    }

    @Nullable
    public synchronized HashMap<String, ArrayList<MusicAdapter>> getTypeMusicMap() {
        return typeMusicMap;
    }

    /**
     * 获取主题名称
     */
    @Nullable
    public synchronized SparseArray<String> getTypeNames() {
        return typeNames;
    }

    /**
     * @param rangeType:  截取类型
     * @param resId:      resid
     */
    @Nullable
    @Size(2)
    public long[] getRange(int rangeType, int resId) {
        LinkedHashMap<Integer, long[]> map = rangeMap.get(rangeType);
        if (map != null) {
            // Returns the stored array itself, so changing its elements changes the recorded
            // range; putRange always stores a new array.
            return map.get(resId);
        }
        return null;
    }

    /**
     * 获取音乐列表
     */
    @Nullable
    public synchronized LinkedHashMap<String, ArrayList<MusicAdapter>> getMusicMap() {
        return musicMap;
    }

    /**
     * 获取选中的音乐
     */
    public Pair<String, MusicAdapter> getSelectedMusic() {
        return selectedMusic;
    }

    @WorkerThread
    public ArrayList<MusicAdapter> getLocalMusicList(Context context, OrderType orderType, long duration) {
        // Once built, the list is reused: each call only drops entries whose path is neither an
        // asset nor an existing file. A scan that found nothing therefore stays cached as an empty
        // list until clearCache.
        if (localMusicList != null) {
            for (Iterator<MusicAdapter> it = localMusicList.iterator(); it.hasNext(); ) {
                MusicAdapterImpl adapter = (MusicAdapterImpl) it.next();
                if (!com.elnenor.resource.ResourceFileUtils.isAssetPath(adapter.getFilePath())
                        && !com.elnenor.resource.ResourceFileUtils.fileExists(adapter.getFilePath())) {
                    it.remove();
                }
            }
            // The "本地" value is replaced only when loadMusicMap already reserved the key, so the
            // key keeps its first position in the LinkedHashMap; an empty list is never put.
            if (!localMusicList.isEmpty() && musicMap != null && musicMap.containsKey("本地")) {
                musicMap.put("本地", localMusicList);
            }
            return localMusicList;
        }
        System.currentTimeMillis();
        localMusicList = new ArrayList<>();
        ArrayList<MusicRes> local = com.elnenor.vlog.previewedit.utils.MusicScanner.getLocalMusicList(context);
        int position = 0;
        if (!local.isEmpty()) {
            MusicAdapter.MusicTypeAdapter localAdapter = new MusicAdapter.MusicTypeAdapter();
            localAdapter.setId(100000L);
            localAdapter.setName("本地");
            localAdapter.setTrackingCode(Integer.toString(0));
            for (MusicRes next : local) {
                if (next == null) {
                    continue;
                }
                String filePath = next.getMusicRes();
                if (com.elnenor.resource.ResourceFileUtils.isAssetPath(filePath) || com.elnenor.resource.ResourceFileUtils.fileExists(filePath)) {
                    MusicAdapterImpl adapter = new MusicAdapterImpl();
                    // Positions count only the tracks kept, so they run 0, 1, 2, … with no gaps
                    // for skipped files.
                    adapter.setPosition(position++);
                    localMusicList.add(adapter);
                    long musicDuration = next.getDuration();
                    adapter.setStartSecond(0);
                    adapter.setSelectDuration(duration);
                    adapter.setRes(next);
                    adapter.setLocalMusic(true);
                    adapter.setId(next.getId());
                    adapter.setName(next.getName());
                    adapter.setTrackingCode(Integer.toString(next.getTjId()));
                    adapter.setAuthor(next.getCopyright());
                    adapter.setDuration(musicDuration);
                    adapter.setInfo(next.getMusic_url());
                    adapter.setFilePath(filePath);
                    adapter.setDownloaded(true);
                    adapter.setDownloadState(111);
                    adapter.setAsset(com.elnenor.resource.ResourceFileUtils.isAssetPath(filePath));
                    adapter.setStartSecond(0);
                    adapter.setSelectDuration(duration);
                    adapter.setSourceType(5);
                    adapter.setMusicType(localAdapter);
                    // The local category id 100000 fits in an int, so this narrowing keeps its
                    // value.
                    adapter.setResTypeId((int) localAdapter.getId());
                    adapter.setResType(localAdapter.getName());
                }
            }
            if (musicMap != null && musicMap.containsKey("本地")) {
                musicMap.put("本地", localMusicList);
            }
        }
        return localMusicList;
    }

    /**
     * Synchronized with the getters, so a reader waits until a rebuild has swapped in all three
     * fields together.
     */
    @WorkerThread
    public synchronized LinkedHashMap<String, ArrayList<MusicAdapter>> loadMusicMap(Context context, OrderType orderType, long duration,
                                                                                    boolean refresh) {
        boolean needInit = musicMap == null || musicMap.isEmpty();
        // Without refresh and with a filled map, existing entries are pruned instead of rebuilt.
        if (!refresh && !needInit) {
            // 移除一些已经不存在的音乐资源信息
            Collection<ArrayList<MusicAdapter>> values = musicMap.values();
            ArrayList<Integer> removeList = null;
            if (!values.isEmpty()) {
                for (ArrayList<MusicAdapter> list : values) {
                    // The "本地" key holds null until getLocalMusicList fills it, which is why null
                    // lists are skipped. Every entry is a MusicAdapterImpl built by this class.
                    if (list != null && !list.isEmpty()) {
                        for (Iterator<MusicAdapter> iterator = list.iterator(); iterator.hasNext(); ) {
                            MusicAdapterImpl adapter = (MusicAdapterImpl) iterator.next();
                            // Besides filtering, resolveFilePath refreshes the download state of
                            // the entries that are kept, and drops local tracks whose file is
                            // gone.
                            MusicAdapter auth = resolveFilePath(adapter);
                            if (auth == null) {
                                if (removeList == null) {
                                    removeList = new ArrayList<>();
                                }
                                removeList.add((int) adapter.getId());
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            if (removeList != null && !removeList.isEmpty()) {
                // Each theme list in typeMusicMap is the same ArrayList stored under that name in
                // musicMap, so the pruning above already reaches it; this pass removes any
                // remaining entry whose id is in removeList.
                if (typeMusicMap != null && !typeMusicMap.isEmpty()) {
                    Collection<ArrayList<MusicAdapter>> lists = typeMusicMap.values();
                    for (ArrayList<MusicAdapter> list : lists) {
                        if (list != null && !list.isEmpty()) {
                            for (Iterator<MusicAdapter> iterator = list.iterator(); iterator.hasNext(); ) {
                                int index = com.elnenor.resource.ResourceFileUtils.indexOf(removeList, (int) iterator.next().getId());
                                if (index >= 0) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
            return musicMap;
        }
        System.currentTimeMillis();
        // The rebuild works on local maps. The key order is the "本地" placeholder first, "全部"
        // second, then themes in loader order; the names table uses ids 100000 and 200000 for the
        // first two.
        HashMap<String, ArrayList<MusicAdapter>> temp1 = new HashMap<>();
        LinkedHashMap<String, ArrayList<MusicAdapter>> temp2 = new LinkedHashMap<>();
        ArrayList<MusicAdapter> all = new ArrayList<>();
        SparseArray<String> tempNames = new SparseArray<>();
        temp2.put("本地", null);
        tempNames.put(100000, "本地");
        temp2.put("全部", all);
        tempNames.put(200000, "全部");
        /**
         * 这个去加载全部的音乐资源
         */
        for (ThemeMusicRes entry : ThemeMusicLoader.getInstance().loadThemeMusicList(context, refresh)) {
            // A theme with no tracks is skipped entirely and appears in neither map nor the names
            // table.
            if (entry == null || entry.getResArr() == null || entry.getResArr().isEmpty()) {
                continue;
            }
            ArrayList<MusicAdapter> list = new ArrayList<>();
            tempNames.put(entry.getId(), entry.getName());
            // If two themes share a name, the later list replaces the earlier one under that key
            // while the key keeps its first position; the earlier theme's tracks still stay in
            // "全部".
            temp2.put(entry.getName(), list);
            temp1.put(entry.getName(), list);
            MusicAdapter.MusicTypeAdapter musicType = new MusicAdapter.MusicTypeAdapter();
            musicType.setId(entry.getId());
            musicType.setName(entry.getName());
            musicType.setTrackingCode(Integer.toString(entry.getTjId()));
            int position = 0; // 每一个子类型自己的总排序
            for (MusicRes res : entry.getResArr()) {
                if (res == null) {
                    continue;
                }
                MusicAdapterImpl adapter = new MusicAdapterImpl();
                adapter.setRes(res);
                adapter.setId(res.getId());
                adapter.setName(res.getName());
                adapter.setTrackingCode(Integer.toString(res.getTjId()));
                adapter.setAuthor(res.getCopyright());
                adapter.setDuration(res.getDuration());
                // 这个把全部的音乐时间范围统一设置成15s
                putRange(1, res.getId(), 0, 15000);
                // RANDOM selects 15000 ms and ORDER selects the requested duration, both from the
                // start; other order types leave the adapter's defaults.
                if (orderType == OrderType.RANDOM) {
                    adapter.setStartSecond(0);
                    adapter.setSelectDuration(15000);
                } else if (orderType == OrderType.ORDER) {
                    adapter.setStartSecond(0); // 默认从开头截取
                    adapter.setSelectDuration(duration);
                }
                adapter.setInfo(res.getMusic_url());
                // A track rejected by resolveFilePath appears in no list, and position advances
                // only for tracks that are kept.
                MusicAdapter authored = resolveFilePath(adapter);
                if (authored != null) {
                    if (authored.isDownloaded()) {
                        // 修正音乐时间
                        long musicDuration = com.elnenor.beautymusiclibs.utils.MusicUtils.getMusicDuration(context, authored);
                        authored.setDuration(musicDuration);
                    }
                    authored.setMusicType(musicType);
                    authored.setResType(musicType.getName());
                    authored.setResTypeId((int) musicType.getId());
                    authored.setPosition(position++);
                    list.add(authored);
                    all.add(authored);
                }
            }
        }
        // The fields are replaced only after the full build, so a failure part way leaves the
        // previous catalogue in place.
        this.typeMusicMap = temp1;
        this.musicMap = temp2;
        this.typeNames = tempNames;
        return temp2;
    }

    /**
     * 加入修改音乐的范围
     */
    public void putRange(int type, int musicId, long start, long end) {
        // The inner map for a type is created on first use, and a second put for the same music id
        // replaces its range.
        LinkedHashMap<Integer, long[]> data = rangeMap.get(type);
        if (data == null) {
            data = new LinkedHashMap<>();
            rangeMap.put(type, data);
        }
        data.put(musicId, new long[]{start, end});
    }

    /**
     * 清除全部缓存
     */
    public synchronized void clearCache() {
        // Clears the list objects themselves, so lists returned earlier by the getters become
        // empty, and each adapter drops its MusicRes. typeNames and selectedMusic are kept.
        if (musicMap != null) {
            Set<Map.Entry<String, ArrayList<MusicAdapter>>> entrieSet = musicMap.entrySet();
            for (Map.Entry<String, ArrayList<MusicAdapter>> entry : entrieSet) {
                if (entry == null) {
                    continue;
                }
                ArrayList<MusicAdapter> value = entry.getValue();
                if (value != null) {
                    for (MusicAdapter musicAdapter : value) {
                        if (musicAdapter instanceof MusicAdapterImpl) {
                            ((MusicAdapterImpl) musicAdapter).setRes(null);
                        }
                    }
                    value.clear();
                }
            }
            musicMap.clear();
            musicMap = null;
        }
        if (typeMusicMap != null) {
            // Theme lists are shared with musicMap, so they are usually already empty when this
            // loop reaches them.
            Set<Map.Entry<String, ArrayList<MusicAdapter>>> entrieSet = typeMusicMap.entrySet();
            for (Map.Entry<String, ArrayList<MusicAdapter>> entry : entrieSet) {
                if (entry == null) {
                    continue;
                }
                ArrayList<MusicAdapter> value = entry.getValue();
                if (value != null) {
                    for (MusicAdapter musicAdapter : value) {
                        if (musicAdapter instanceof MusicAdapterImpl) {
                            ((MusicAdapterImpl) musicAdapter).setRes(null);
                        }
                    }
                    value.clear();
                }
            }
            typeMusicMap.clear();
            typeMusicMap = null;
        }
        if (localMusicList != null) {
            for (MusicAdapter musicAdapter : localMusicList) {
                if (musicAdapter instanceof MusicAdapterImpl) {
                    ((MusicAdapterImpl) musicAdapter).setRes(null);
                }
            }
            localMusicList.clear();
            localMusicList = null;
        }
        rangeMap.clear();
    }

    /**
     * @param type: 截取类型
     */
    @Nullable
    public long[] removeRange(int type, int musicId) {
        LinkedHashMap<Integer, long[]> map = rangeMap.get(type);
        if (map != null) {
            // Returns the removed {start, end}, or null when the type or the id has no range.
            return map.remove(musicId);
        }
        return null;
    }

    /**
     * 设置选中的音乐
     */
    public void setSelectedMusic(Pair<String, MusicAdapter> adapter) {
        this.selectedMusic = adapter;
    }

    /**
     * Null lists, such as the unfilled "本地" placeholder, are skipped.
     */
    public void applySelectDurations(OrderType orderType, long duration) {
        if (musicMap != null) {
            Collection<ArrayList<MusicAdapter>> values = musicMap.values();
            if (values.isEmpty()) {
                return;
            }
            for (ArrayList<MusicAdapter> list : values) {
                if (list == null) {
                    continue;
                }
                for (MusicAdapter adapter : list) {
                    if (adapter instanceof MusicAdapterImpl) {
                        MusicAdapterImpl impl = (MusicAdapterImpl) adapter;
                        MusicRes res = impl.getRes();
                        // Local tracks, and every track in ORDER mode, use range type 8 and always
                        // select the given duration; only the start comes from the range.
                        if (res.isLocalMusic() || orderType == OrderType.ORDER) {
                            long[] range = getRange(8, res.getId());
                            long start = 0;
                            if (range != null) {
                                // For example, with range {2000, 12000}, duration 15000 and a
                                // 30000 ms track, the span 10000 fits and 12000 is within the
                                // track, so start is 2000; with duration 8000 the span is too long
                                // and start falls back to 0.
                                if (range[1] - range[0] > duration || range[1] > impl.getDuration()) {
                                    // 虽然已经截取过range的音乐但是截取的时间已经超出的变量信息,重置音乐的开始位置
                                } else {
                                    start = range[0];
                                }
                            }
                            adapter.setStartSecond(start);
                            adapter.setSelectDuration(duration);
                        } else if (orderType == OrderType.RANDOM) {
                            // In RANDOM mode range type 4 sets both values. With no range, {0,
                            // 15000} gives start 0 and length 15000; a range {3000, 9000} gives
                            // start 3000 and length 6000.
                            long[] range = getRange(4, res.getId());
                            if (range == null) {
                                range = new long[]{0, 15000};
                            }
                            adapter.setStartSecond(range[0]);
                            adapter.setSelectDuration(range[1] - range[0]);
                        }
                    }
                }
            }
        }
    }
}
