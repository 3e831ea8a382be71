/*
 * Shows notification rows in one of two modes, comments or likes, drawn from two lists that are
 * supplied separately, with a NotifyHolder for every row. setMode picks which list getItemCount
 * and onBindViewHolder read. Binding fills the holder and wires up its views. Taps on the avatar
 * or nickname open that user's profile. The action button either routes to a chat screen or starts
 * a greeting request, depending on the row's relation value. None of the setters notifies the
 * RecyclerView, so the caller must refresh it after changing a list or the mode.
 */
package com.elnenor.socialitylib.discovery.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.stat.StatHelper;

import com.elnenor.socialitylib.bean.discovery.BaseNotifyInfo;
import com.elnenor.socialitylib.bean.discovery.CommentInfo;
import com.elnenor.socialitylib.bean.discovery.NotifyLikeInfo;
import com.elnenor.socialitylib.configure.PermissionChecker2;
import com.elnenor.socialitylib.discovery.MeetTaManager;
import com.elnenor.socialitylib.mine.TaInfoActivity;

import java.util.HashMap;
import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<CommentInfo> commentList;
    private List<NotifyLikeInfo> likeList;
    private NotifyHolder.CommentLongPressListener longPressListener;
    // 101 shows the comment list, anything else the like list
    private int mode = 100;

    public NotifyAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data arrives.
        if (mode == 101) {
            return commentList != null ? commentList.size() : 0;
        }
        return likeList != null ? likeList.size() : 0;
    }


    public void setCommentList(List<CommentInfo> commentList) {
        this.commentList = commentList;
    }

    public void setLikeList(List<NotifyLikeInfo> likeList) {
        this.likeList = likeList;
    }

    public void setLongPressListener(NotifyHolder.CommentLongPressListener l) {
        this.longPressListener = l;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotifyHolder) {
            NotifyHolder notifyHolder = (NotifyHolder) holder;
            if (mode == 101) {
                // The position passed in is the one at bind time. The click handlers below read
                // getAdapterPosition again when they fire.
                notifyHolder.bindComment(position, commentList.get(position));
            } else {
                notifyHolder.bindLike(position, likeList.get(position));
            }
            View.OnClickListener avatarClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row that is being removed or is not laid out yet reports NO_POSITION. The
                    // tap is dropped instead of indexing the list with -1.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    StatHelper.onEventRes(context, StringRes2.stat_notify_user_click);
                    if (mode == 101) {
                        TaInfoActivity.start(context, commentList.get(holder.getAdapterPosition()).user_id);
                    } else {
                        TaInfoActivity.start(context, likeList.get(holder.getAdapterPosition()).user_id);
                    }
                }
            };
            // The avatar and the nickname share one handler, so both open the same profile.
            notifyHolder.avatarView.setOnClickListener(avatarClick);
            notifyHolder.nicknameView.setOnClickListener(avatarClick);

            View.OnClickListener actionClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    String userId;
                    int relation;
                    if (mode == 101) {
                        BaseNotifyInfo info = commentList.get(holder.getAdapterPosition());
                        userId = info.user_id;
                        relation = info.relation;
                    } else {
                        BaseNotifyInfo info = likeList.get(holder.getAdapterPosition());
                        userId = info.user_id;
                        relation = info.relation;
                    }
                    // A relation of 2 opens the chat route, and any other value attempts a
                    // greeting. The user id travels in a Bundle stored under "key" in the map
                    // handed to ActivityRouter.
                    if (relation == 2) {
                        StatHelper.onEventRes(context, StringRes2.stat_notify_chat_click);
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", userId);
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("key", bundle);
                        ActivityRouter.navigate(context, ActivityRoutes.routeKeySmallV, hashMap);

                    } else {
                        // The greeting goes ahead only when checkPermissions accepts the full
                        // permission set. Otherwise the tap has no effect here.
                        if (PermissionChecker2.checkPermissions(
                                context,
                                PermissionChecker2.fullPermissions()
                        )) {
                            StatHelper.onEventRes(context, StringRes2.stat_notify_greet_click);
                            // The button is disabled before the request is sent, so a second tap
                            // cannot start another request. It is enabled again only when
                            // updateRelation runs with a relation other than 1 or 3.
                            notifyHolder.actionButton.setEnabled(false);
                            MeetTaManager.getInstance().requestMeetTa(v.getContext(), notifyHolder.rootView, userId, 0, holder.getAdapterPosition());
                        }
                    }
                }
            };
            notifyHolder.actionButton.setOnClickListener(actionClick);
            // Every holder receives the same long-press listener on each bind. NotifyHolder
            // reports long presses only for comment rows.
            notifyHolder.setLongPressListener(longPressListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the item_notify layout; viewType is not consulted.
        View view = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.item_notify, parent, false);
        return new NotifyHolder(view);
    }

}
