/*
 * Defines the column names and SQL types of the "filter" and "theme" tables for each schema
 * version. It converts them into the parallel name and type arrays that table creation and
 * migration take. Version 2 is a fixed ordered map per table, while version 3 and the default add
 * "app_user_mode". Version 1 yields null, which callers treat as nothing to create or migrate.
 */
package com.elnenor.resource.database;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseSchema {

    @Nullable
    public static String[][] toColumnArrays(HashMap<String, String> columns) {
        if (columns == null || columns.size() == 0) {
            return null;
        }

        String[][] arrayOfColumns = new String[2][columns.size()];
        int index = 0;
        int index1;
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            // index1 takes the value from before the increment, so the first entry lands in slot
            // 0.
            index1 = index ++;
            arrayOfColumns[0][index1] = entry.getKey();
            arrayOfColumns[1][index1] = entry.getValue();
        }

        return arrayOfColumns;
    }

    /**
     * Changes and returns the given map itself, not a copy. A null argument starts a new
     * LinkedHashMap, so the result then holds only this one column. Adding the column last keeps
     * the earlier columns in their order.
     */
    public static HashMap<String, String> withAppUserMode(HashMap<String, String> extension) {
        if (extension == null) {
            extension = new LinkedHashMap<>();
        }
        // v3 新增列
        extension.put("app_user_mode", "integer");
        return extension;
    }

    public static String[][] getFilterSchema(int newVersion) {
        // Negative versions are clamped to 0. Version 0 and anything above 3 reach the default,
        // which is the newest layout, so getFilterSchema(5) gives the same arrays as version 3.
        switch (Math.max(newVersion, 0)) {
            case 1: return null;
            case 2: return DatabaseSchema.toColumnArrays(DatabaseSchema.getFilterColumns());
            case 3: return DatabaseSchema.toColumnArrays(DatabaseSchema.getFilterColumnsWithUserMode());
        }
        return DatabaseSchema.toColumnArrays(DatabaseSchema.getFilterColumnsWithUserMode());
    }

    public static HashMap<String, String> getFilterColumns() {
        // v2 版本列
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("_id", "integer primary key autoincrement");
        // "id" is declared unique apart from the autoincrement "_id", so inserting a second row
        // with the same id fails.
        columns.put("id", "integer unique");
        columns.put("name", "text");
        columns.put("tj_id", "integer");
        columns.put("listThumb", "text");
        columns.put("alpha", "integer");
        columns.put("thumb", "text");
        columns.put("cover", "text");
        columns.put("camera", "integer");
        columns.put("watermark", "integer");
        columns.put("watermark_pic", "text");
        columns.put("vignette", "integer");
        columns.put("skipFace", "integer");
        columns.put("res", "text");
        columns.put("res_path", "text");
        columns.put("res_unzip_path", "text");
        columns.put("unlock_title", "text");
        columns.put("unlock_url", "text");
        columns.put("unlock_str", "text");
        columns.put("unlock_img", "text");
        columns.put("unlock", "text");
        columns.put("share_title", "text");
        columns.put("share_url", "text");
        columns.put("share_str", "text");
        columns.put("share_img", "text");
        columns.put("share_tj_id", "integer");
        columns.put("store_type", "integer");
        columns.put("theme_ids", "text");
        return columns;
    }

    public static HashMap<String, String> getFilterColumnsWithUserMode() {
        // v3 新增列后的列表
        return DatabaseSchema.withAppUserMode(DatabaseSchema.getFilterColumns());
    }

    public static String[][] getThemeSchema(int newVersion) {
        // Uses the same version mapping as getFilterSchema, applied to the theme columns.
        switch (Math.max(newVersion, 0)) {
            case 1: return null;
            case 2: return DatabaseSchema.toColumnArrays(DatabaseSchema.getThemeColumns());
            case 3: return DatabaseSchema.toColumnArrays(DatabaseSchema.getThemeColumnsWithUserMode());
        }
        return DatabaseSchema.toColumnArrays(DatabaseSchema.getThemeColumnsWithUserMode());
    }

    public static HashMap<String, String> getThemeColumns() {
        // v2 版本列
        LinkedHashMap<String, String> columns = new LinkedHashMap<>();
        columns.put("_id", "integer primary key autoincrement");
        columns.put("id", "integer unique");
        columns.put("name", "text");
        columns.put("tj_id", "integer");
        columns.put("cover", "text");
        columns.put("thumb", "text");
        columns.put("search_key", "text");
        columns.put("description", "text");
        columns.put("tag_color", "text");
        columns.put("theme_type", "text");
        columns.put("filter_ids", "text");
        columns.put("is_new_res", "integer");
        columns.put("show_order", "integer");
        columns.put("unlock", "text");
        columns.put("unlock_title", "text");
        columns.put("unlock_url", "text");
        columns.put("unlock_str", "text");
        columns.put("unlock_img", "text");
        columns.put("share_title", "text");
        columns.put("share_url", "text");
        columns.put("share_str", "text");
        columns.put("share_img", "text");
        columns.put("share_tj_id", "integer");
        columns.put("store_type", "integer");
        columns.put("res_group", "text");
        columns.put("is_unlock", "integer");
        columns.put("has_tips", "integer");
        return columns;
    }

    public static HashMap<String, String> getThemeColumnsWithUserMode() {
        // v3 新增列后的列表
        return DatabaseSchema.withAppUserMode(DatabaseSchema.getThemeColumns());
    }

}
