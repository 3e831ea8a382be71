/*
 * Adds comment fields to BaseNotifyInfo; to_cmt_info nests another CommentInfo, forming a chain
 * that ends at a null reference.
 */
package com.elnenor.socialitylib.bean.discovery;

public class CommentInfo extends BaseNotifyInfo {

    public int cmt_id;

    public String operation;

    public String content;

    public String art_user_id;

    public CommentInfo to_cmt_info;

}
