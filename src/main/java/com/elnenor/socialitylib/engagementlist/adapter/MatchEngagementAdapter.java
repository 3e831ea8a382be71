package com.elnenor.socialitylib.engagementlist.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnenor.socialitylib.bean.engagemntmodel.EngagementListModel;

import java.util.List;

/**
 * The horizontal row of new matches waiting for a first message: avatar and nickname, a dot on
 * the new ones; a tap opens the chat.
 */
public class MatchEngagementAdapter extends RecyclerView.Adapter<MatchEngagementAdapter.MatchHolder> {
    public interface OnWaitEngagementItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private final Context context;
    private final List<EngagementListModel.UserInfo> users;
    private OnWaitEngagementItemClickListener listener;

    public MatchEngagementAdapter(Context context, List<EngagementListModel.UserInfo> users) {
        this.context = context;
        this.users = users;
    }

    public void setOnWaitEngagementItemClickListener(OnWaitEngagementItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public MatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float d = context.getResources().getDisplayMetrics().density;
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (6 * d);
        cell.setPadding(pad, pad, pad, pad);
        cell.setLayoutParams(new RecyclerView.LayoutParams((int) (72 * d), ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(context);
        avatar.setBackgroundColor(0xFFE0E0E0);
        cell.addView(avatar, new LinearLayout.LayoutParams((int) (56 * d), (int) (56 * d)));
        TextView name = new TextView(context);
        name.setTextSize(12);
        name.setTextColor(0xFF333333);
        name.setSingleLine(true);
        name.setGravity(Gravity.CENTER);
        cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MatchHolder(cell, avatar, name);
    }

    @Override
    public void onBindViewHolder(@NonNull MatchHolder holder, int position) {
        EngagementListModel.UserInfo user = users.get(position);
        holder.name.setText(user.nick_name);
        holder.name.setTextColor(user.is_new == 1 ? 0xFFE53935 : 0xFF333333);
        Glide.with(context).load(user.user_icon).apply(RequestOptions.circleCropTransform()).into(holder.avatar);
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (listener != null && pos != RecyclerView.NO_POSITION) listener.onItemClick(v, pos);
        });
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    static class MatchHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        MatchHolder(View itemView, ImageView avatar, TextView name) {
            super(itemView);
            this.avatar = avatar;
            this.name = name;
        }
    }
}
