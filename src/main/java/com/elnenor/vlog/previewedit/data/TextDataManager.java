/*
 * Holds a fixed list of text templates and font names in a singleton that is created on first use,
 * and prepares them on disk. init starts a background thread. On the first run recorded in
 * preferences, that thread wipes the hidden text directory. It then unzips each template whose
 * folder is missing and copies the fonts from assets. initialized is set only when the thread
 * finishes, and until then getItems and createEffect return null. createEffect parses the chosen
 * template's JSON from its unzipped folder and fills its placeholders with current weather and
 * location text.
 */
package com.elnenor.vlog.previewedit.data;

import android.content.Context;

import cn.garmevio.character.special_effect.SpecialEffectParser;
import cn.garmevio.character.special_effect.info.GroupEffectInfo;
import cn.garmevio.character.special_effect.util.EffectTextFiller;

import com.elnenor.camera21.R;
import com.elnenor.config.ConfigPaths;
import com.elnenor.resource2.api.WeatherApi;
import com.elnenor.vlog.previewedit.utils.LocationHelper;

import app.prefs.PrefsStore;
import base.asset.zip.AssetZipUtils;
import com.elnenor.videotemplatelibs.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;

/**
 * 文字模板管理器
 */
public class TextDataManager {
    //是否调试
    private static boolean sDebug = false;
    /**
     * Volatile because the init thread writes it and callers on other threads read it.
     */
    private volatile boolean initialized = false;

    //目录
    private static String getTextDataDir() {
        // With sDebug set, template data and fonts go to the visible text directory instead of the
        // hidden one.
        return (sDebug ? ConfigPaths.getTextDir() : ConfigPaths.getHiddenTextDir()) + File.separator + "textdata";
    }

    private static String getFontDir() {
        return (sDebug ? ConfigPaths.getTextDir() : ConfigPaths.getHiddenTextDir()) + File.separator + "font";
    }

    private ArrayList<TextDataItem> items = new ArrayList<>();
    private ArrayList<String> fontFileNames;

    private static class SingletonHolder {
        /**
         * Holder idiom: the instance, and with it the item and font lists, is built on the first
         * getInstance call.
         */
        private static TextDataManager instance = new TextDataManager();
    }

    public static TextDataManager getInstance() {
        return SingletonHolder.instance;
    }

    private TextDataManager() {
        initItems();
        fontFileNames = new ArrayList<>();
        initFontFileNames();
    }

    private void initItems() {
        if (!sDebug) {
            // 第一个文字模板
            TextDataItem item0 = new TextDataItem();
            item0.index = 0;
            item0.title = "VLOG";
            item0.icon = R.drawable.vlog_text_pic0;
            item0.dataFileName = "data0.json";
            item0.zipPath = "vlog_text/data0.zip";
            // init unzips only when this folder is absent, so giving the folder a new name makes
            // the zip extract again on the next run.
            item0.localDir = getTextDataDir() + "/data0_1";
            items.add(item0);
            // 第二个文字模板
            TextDataItem item1 = new TextDataItem();
            item1.index = 1;
            item1.title = "weekly";
            item1.icon = R.drawable.vlog_text_pic1;
            item1.dataFileName = "data1.json";
            item1.zipPath = "vlog_text/data1.zip";
            item1.localDir = getTextDataDir() + "/data1_3";
            items.add(item1);
            // 第3个文字模板
            TextDataItem item2 = new TextDataItem();
            item2.index = 2;
            item2.title = "愉快周末";
            item2.icon = R.drawable.vlog_text_pic2;
            item2.dataFileName = "data2.json";
            item2.zipPath = "vlog_text/data2.zip";
            item2.localDir = getTextDataDir() + "/data2_1";
            items.add(item2);
            // 第4个文字模板
            TextDataItem item3 = new TextDataItem();
            item3.index = 3;
            item3.title = "夜行重庆";
            item3.icon = R.drawable.vlog_text_pic3;
            item3.dataFileName = "data3.json";
            item3.zipPath = "vlog_text/data3.zip";
            item3.localDir = getTextDataDir() + "/data3_3";
            items.add(item3);
        } else {
            // 第0个文字模板
            TextDataItem item0 = new TextDataItem();
            item0.index = 0;
            item0.title = "测试";
            item0.icon = R.mipmap.ic_launcher;
            item0.dataFileName = "data.json";
            item0.zipPath = "vlog_text/data.zip";
            item0.localDir = getTextDataDir() + "/data";
            items.add(item0);
        }
    }

    /**
     * init copies each name from the assets folder vlog_text into the font directory.
     */
    private void initFontFileNames() {
        fontFileNames.add("arial_1.ttf");
        fontFileNames.add("AVGARDN.TTF");
        fontFileNames.add("DIN-BlackItalicAlt.otf");
        fontFileNames.add("DIN-BoldItalic.otf");
        fontFileNames.add("DIN-MediumItalic.otf");
        fontFileNames.add("JunYa.otf");
        fontFileNames.add("ADAM.CG_PRO.otf");
    }

    /**
     * 在后台线程把尚未解压的 zip 解压到 textdata 目录下各自的子目录，
     * 并拷贝字体文件
     */
    public final void init(final Context context) {
        if (!initialized) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!sDebug) {
                        // The wipe runs only while the preference flag is absent; the flag is
                        // stored afterwards, so later runs do not delete the extracted templates
                        // again.
                        if (PrefsStore.isAbsent(context, "init_special_effect")) {
                            //清空 hidden 目录下的文件
                            File file = new File(ConfigPaths.getHiddenTextDir());
                            deleteRecursive(file);
                            PrefsStore.putFlag(context, "init_special_effect");
                        }
                        for (int i = 0; i < items.size(); i++) {
                            // A failure on one template is logged, and the loop goes on with the
                            // rest.
                            try {
                                File localDir = new File(items.get(i).localDir);
                                if (!localDir.exists()) {
                                    AssetZipUtils.unzipAsset(context, items.get(i).zipPath, items.get(i).localDir, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // 拷贝字体文件
                        for (String fileName : fontFileNames) {
                            FileUtils2.copyAsset(context, "vlog_text/" + fileName, getFontDir() + File.separator + fileName, true);
                        }
                    }
                    // Also set in debug mode, where no files are prepared, so the debug item
                    // becomes available as soon as the thread runs.
                    initialized = true;
                }
            });
            t.start();
        }
    }

    public ArrayList<TextDataItem> getItems() {
        if (!initialized) {
            return null;
        }
        return items;
    }

    /**
     * 根据索引，从解压目录里创建 GroupEffectInfo
     */
    public GroupEffectInfo createEffect(Context context, int index) {
        if (!initialized) {
            return null;
        }
        // An index outside the list gives null, just as calling before init has finished does.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        TextDataItem item = items.get(index);
        if (item == null) {
            return null;
        }
        // The font directory is passed ending in the path separator.
        GroupEffectInfo groupEffectInfo = SpecialEffectParser.loadEffect(context, item.dataFileName, item.localDir, getFontDir() + File.separator);
        prepareEffect(groupEffectInfo, context);
        return groupEffectInfo;
    }

    private void prepareEffect(GroupEffectInfo effectInfo, Context context) {
        // A null result from the parser is returned as null without any placeholder filling.
        if (effectInfo == null) {
            return;
        }
        //替换文字信息
        EffectTextFiller.fillPlaceholders(effectInfo,
                WeatherApi.getInstance().getWeatherInfo(),
                LocationHelper.getInstance().getChineseCountry(),
                LocationHelper.getInstance().getCity(),
                LocationHelper.getInstance().getChineseCity(),
                LocationHelper.getInstance().getPoiName()
        );
    }

    /**
     * Empties dir recursively but leaves dir itself in place. Each subdirectory is emptied before
     * it is deleted, because File.delete fails on a non-empty directory. A missing or unreadable
     * dir makes listFiles return null, and nothing is done.
     */
    private void deleteRecursive(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteRecursive(file);
                    try {
                        file.delete();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
            }
        }
    }
}
