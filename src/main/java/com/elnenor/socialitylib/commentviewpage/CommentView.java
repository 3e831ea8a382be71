/*
 * Callbacks the comment presenter uses to deliver loaded pages, sent or deleted comments, and
 * error messages to the screen.
 */
package com.elnenor.socialitylib.commentviewpage;

import com.elnenor.socialitylib.base.MvpView;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyCommentInfo;

public interface CommentView extends MvpView {

    void onCommentsLoaded(NotifyCommentInfo notifyCommentInfo);

    void onCommentSent(CommentInfo commentInfo);

    void showError(String message);

    void onSendCommentFailed(String error);

    void onCommentDeleted(int artId, int cmtId);


}
