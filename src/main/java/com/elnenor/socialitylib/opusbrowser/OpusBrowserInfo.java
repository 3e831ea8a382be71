/*
 * Holds one browser page: type 1 has images and a start index, type 2 has video info, and both
 * carry the work's artId.
 */
package com.elnenor.socialitylib.opusbrowser;

import com.elnenor.socialitylib.bean.BaseInfo;
import com.elnenor.socialitylib.bean.mine.MediaData;
import com.elnenor.socialitylib.ui.widget.videoplay.VideoPlayInfo;

import java.util.ArrayList;

public class OpusBrowserInfo extends BaseInfo {
    public int type = 1;
    public ArrayList<MediaData> imgs;
    public VideoPlayInfo videoInfo;
    public int artId;
    public int index;
}
