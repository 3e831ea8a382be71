package com.elnenor.vlog.previewedit.data;

/**
 * 文字模板数据条目（单条模型）
 */
public class TextDataItem {
    public String title;
    public Object icon;

    /**
     * 模板目录里的数据文件名，如 "data1.json"
     */
    public String dataFileName;

    /**
     * zip 的相对路径，如 "vlog_text/data1.zip"
     */
    public String zipPath;

    /**
     * 解压后的本地目录，如 textdata 目录下的 "data1_3"
     */
    public String localDir;
    /**
     * Should match the item's position in the list that createEffect indexes into.
     */
    public int index;
}
