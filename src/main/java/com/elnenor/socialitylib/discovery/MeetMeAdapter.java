/*
 * Shows a list of OpusUserinfo entries in a RecyclerView, each drawn by an OpusUserinfoView
 * wrapped in an OpusUserinfoHolder and bound in MEET_ME mode. A tap on an item's more container is
 * passed to an optional OnItemClickListener as that item's position.
 */
package com.elnenor.socialitylib.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.discovery.adapter.OpusUserinfoHolder;
import com.elnenor.socialitylib.discovery.view.OpusUserinfoView;

import java.util.ArrayList;

public class MeetMeAdapter extends RecyclerView.Adapter {

  public interface OnItemClickListener {
    void onItemClick(int pos);
  }

  private final ArrayList<OpusDetailInfo.OpusUserinfo> items;
  private OnItemClickListener itemClickListener;
  private final Context context;

  public MeetMeAdapter(Context context, ArrayList<OpusDetailInfo.OpusUserinfo> items) {
    this.context = context;
    this.items = items;
  }

  /**
   * Walks only the children currently attached to the given RecyclerView and calls release on each
   * OpusUserinfoHolder among them, so holders sitting in the recycle pool off screen are not
   * touched.
   */
  public void refreshVisibleHolders(RecyclerView view) {
    for (int i = 0; i < view.getChildCount(); i++) {
      RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
      if (holder instanceof OpusUserinfoHolder) {
        ((OpusUserinfoHolder) holder).release();
      }
    }
  }

  public void setOnItemClickListener(final OnItemClickListener listener) {
    this.itemClickListener = listener;
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty, so the view shows no rows.
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // This cast holds because onCreateViewHolder returns only OpusUserinfoHolder instances.
    OpusUserinfoHolder userinfoHolder = (OpusUserinfoHolder) holder;
    OpusDetailInfo.OpusUserinfo info = items.get(position);
    userinfoHolder.bindUserinfo(OpusPageIn.MEET_ME, info);
    userinfoHolder.userinfoView.moreContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener field is read at click time, so a listener set or cleared after binding
        // still takes effect.
        if (itemClickListener != null) itemClickListener.onItemClick(position);
      }
    });
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    OpusUserinfoView view = new OpusUserinfoView(context);
    // Padding is scaled to screen width. The info container is hidden and the more container
    // shown, so each row offers the tappable more area that onBindViewHolder wires up.
    view.rootView.setPadding(ViewUtils.scaleToScreenWidth(32), ViewUtils.scaleToScreenWidth(25), ViewUtils.scaleToScreenWidth(32), ViewUtils.scaleToScreenWidth(19));
    view.infoContainer.setVisibility(View.GONE);
    view.moreContainer.setVisibility(View.VISIBLE);
    return new OpusUserinfoHolder(view);
  }

}
