/*
 * Shows VIP member privileges, each with icon, title and sentence, in a RecyclerView. updateData
 * swaps in a new list and a mode; mode 1 shows plain rows, while any other mode, including the
 * default 0 before updateData is called, shows a badge and makes each row open the privilege
 * screen. Each click logs a statistic chosen by the privilege's sort value before routing.
 */
package com.elnenor.socialitylib.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.stat.StatHelper;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;

import com.elnenor.socialitylib.bean.vip.VipPage;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class VipRecyclerAdapter extends RecyclerView.Adapter<VipRecyclerAdapter.PrivilegeViewHolder> {
    private Context context;
    /**
     * Replaced wholesale by updateData; the constructor's list is used until then.
     */
    private List<VipPage.MemberPrivilege> privileges;
    private int mode;

    public VipRecyclerAdapter(Context context, List<VipPage.MemberPrivilege> privileges) {
        this.context = context;
        this.privileges = privileges;
    }

    public void updateData(List<VipPage.MemberPrivilege> privileges, int mode) {
        this.privileges = privileges;
        this.mode = mode;
        // Redraws every row, since both the list and the mode may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PrivilegeViewHolder holder, int position) {
        VipPage.MemberPrivilege mp = privileges.get(position);
        // Each text and the icon are set only when non-empty; an empty value leaves whatever the
        // reused holder already shows.
        if (!TextUtils.isEmpty(mp.title)) {
            holder.titleView.setText(mp.title);
        }
        if (!TextUtils.isEmpty(mp.sentence)) {
            holder.sentenceView.setText(mp.sentence);
        }
        if (!TextUtils.isEmpty(mp.icon_x3)) {
            // Glide loads icon_x3 asynchronously into the icon view, bound to the context's
            // lifecycle.
            Glide.with(context).load(mp.icon_x3).into(holder.iconView);
        }
        if (mode != 1) {
            holder.badgeView.setVisibility(View.VISIBLE);
            // The listener is set on every bind because holders are reused across positions and
            // modes.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only sort values 1 to 5 log an event; any other sort skips logging but still
                    // opens the screen.
                    switch (mp.sort) {
                        case 1:
                            StatHelper.onEventRes(context, StringRes2.stat_privilege_first);
                            break;
                        case 2:
                            StatHelper.onEventRes(context, StringRes2.stat_privilege_second);
                            break;
                        case 3:
                            StatHelper.onEventRes(context, StringRes2.stat_privilege_third);
                            break;
                        case 4:
                            StatHelper.onEventRes(context, StringRes2.stat_privilege_fourth);
                            break;
                        case 5:
                            StatHelper.onEventRes(context, StringRes2.stat_privilege_fifth);
                            break;
                    }
                    // The tapped privilege's sort goes to the route under the key "sort", together
                    // with the fixed codes 4369 and -1.
                    HashMap map = new HashMap<>();
                    map.put("sort", mp.sort);
                    ActivityRouter.open(context, ActivityRoutes.VIP_PRIVILEGE, map, 4369, -1);
                }
            });
        } else {
            holder.badgeView.setVisibility(View.GONE);
            // Clearing the listener drops one left from an earlier bind in another mode.
            holder.container.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return privileges.size();
    }

    @NonNull
    @Override
    public PrivilegeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against parent without attaching keeps the item layout's parameters.
        View view = LayoutInflater.from(context).inflate(ResourceIds.vip_privilege_item, parent, false);
        return new PrivilegeViewHolder(view);
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView sentenceView;
        ImageView badgeView;
        RelativeLayout container;

        public PrivilegeViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(IdRes2.iv_icon);
            titleView = itemView.findViewById(IdRes2.tv_title);
            sentenceView = itemView.findViewById(IdRes2.tv_sentence);
            badgeView = itemView.findViewById(IdRes2.iv_red);
            container = itemView.findViewById(IdRes2.rl_container);
        }
    }


}
