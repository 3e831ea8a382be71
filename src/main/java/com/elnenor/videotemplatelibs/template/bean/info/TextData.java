/*
 * Serializable description of one editable text slot in a template. It covers alignment, stroke,
 * colour and shadow styling, character limits, the layout box, foreground and background styles,
 * and the text itself in several languages. TypeFace groups the font file and name, size range,
 * spacing and style flags; LanguageText carries one string for each of three language variants.
 */
package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;

/**
 * desc : 解析可编辑文字相关信息
 */
public class TextData implements Serializable {
    public int type, layerType;       //type是文字类型
    public int hAlign, vAlign; // 水平对齐方式、垂直对齐方式
    public TypeFace typeface;
    public int strokeSize;
    public String strokeColor;
    public String color;
    public String shadow_c;    // 阴影颜色
    public float shadow_r;    // 阴影半径
    public float shadow_x;    // 阴影偏移
    public float shadow_y;
    public float shadow_x_solid;    // 粗体阴影偏移
    public float shadow_y_solid;
    public int minChars; //识别字数最小值
    public int maxChars;
    public int layerId;    // 同一组的文字编辑页同时编辑
    public int x, y, width, height;       // 宽高位置信息
    public Foreground fg;     //前景样式
    public Background bg;        //背景样式
    public String tag;
    public String srcId;
    public int flags;
    public int editable; //控制是否可编辑
    public LanguageText text;    // 多语言文字
    private static final long serialVersionUID = -1674293372414363573L;

    public static class TypeFace implements Serializable {
        public String fontPath;    // 字体文件路径
        public String name; //字体名
        public int min, max; //文字size最小值、最大值
        public int size;          // 字号
        public int spacing;     // 文字间距
        public int lineSpacing;        // 行间距
        public int bold, underline, italic, strike;     // 粗体、下划线、斜体、删除线
        private static final long serialVersionUID = -2617392452927323916L;

    }

    public static class LanguageText implements Serializable {
        public String zh, en, hk;
        private static final long serialVersionUID = 6251254357649257672L;

    }
}
