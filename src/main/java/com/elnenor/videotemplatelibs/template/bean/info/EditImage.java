/*
 * Serializable holder for one editable image slot in a template: its layer, face rectangle,
 * duration and editable flag, plus nested images for group-photo faces and attached text entries.
 */
package com.elnenor.videotemplatelibs.template.bean.info;

import java.io.Serializable;
import java.util.List;

/**
 * desc : 解析可编辑图片相关信息
 */
public class EditImage implements Serializable {
    public int type;       // 图片类型
    public int layerId;    // 图层id
    public int x;    // 识别到人脸位置信息
    public int y;
    public int width;       // 识别到人脸位置宽
    public int height;      // 识别到人脸位置高
    public String srcId;
    public long duration;	// 图片时长
    public List<EditImage> images;    //合照的脸
    public int editable; //控制是否可编辑
    public String file;
    public List<TextData> texts;
    private static final long serialVersionUID = -4558176102380691812L;
}
