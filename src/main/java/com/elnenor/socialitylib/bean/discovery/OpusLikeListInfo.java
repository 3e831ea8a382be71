/*
 * A like count and a list of OpusDetailInfo.OpusUserinfo; like_count is separate and need not
 * equal models.size().
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.List;

public class OpusLikeListInfo extends BaseInfo {
    public int like_count;
    public List<OpusDetailInfo.OpusUserinfo> models;

}
