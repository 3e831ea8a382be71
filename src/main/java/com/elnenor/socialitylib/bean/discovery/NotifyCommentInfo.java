/*
 * A comment count with a list of CommentInfo; cmt_count is kept apart from models, so it need not
 * match models.size().
 */
package com.elnenor.socialitylib.bean.discovery;

import com.elnenor.socialitylib.bean.BaseInfo;

import java.util.List;

public class NotifyCommentInfo extends BaseInfo {

    public int cmt_count;
    public List<CommentInfo> models;

}
