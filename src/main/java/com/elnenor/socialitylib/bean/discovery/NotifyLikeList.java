/*
 * A like count and a list of NotifyLikeInfo; like_count is separate from models and need not equal
 * its size.
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.List;

public class NotifyLikeList extends BaseInfo {
    public int like_count;
    public List<NotifyLikeInfo> models;
}
