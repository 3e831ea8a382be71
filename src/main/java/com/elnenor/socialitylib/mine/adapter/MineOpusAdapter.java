/*
 * Feeds a RecyclerView with a user's works list, showing either one placeholder row or one
 * MineOpusView row per OpusDetailInfo. The list is held by reference, so callers change it and
 * then notify the adapter, and getItemCount and getItemViewType both key off its size. Each bound
 * work row shows a year header only where its year differs from the row above, and receives the
 * current pageIn and relation values. Row views are released through onViewRecycled when they
 * leave the screen, or through releaseVisibleHolders for the rows still attached.
 */
package com.elnenor.socialitylib.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.res.StringRes2;
import app.dialog.LoginChecker;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.bean.discovery.OpusDetailInfo;
import com.elnenor.socialitylib.chat.voice.call.VoiceCallManager;
import com.elnenor.socialitylib.mine.view.MineOpusView;
import com.elnenor.socialitylib.socialcenter.EventMessage;
import com.elnenor.socialitylib.socialcenter.SocialCenterManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MineOpusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Same list object the caller passed in; the constructor does not copy it, so edits made by
     * the caller show after a notify call.
     */
    private final ArrayList<OpusDetailInfo> opusList;
    /**
     * When true, an empty list still yields one placeholder row; when false, an empty list yields
     * zero rows and nothing is bound.
     */
    private boolean showEmptyView = true;
    private int pageIn = 1;
    private int relation;

    public MineOpusAdapter(Context context, ArrayList<OpusDetailInfo> opusList) {
        this.context = context;
        this.opusList = opusList;
    }

    /**
     * Walks only the children currently attached to recyclerView and releases each work view; rows
     * that already left the screen went through onViewRecycled.
     */
    public void releaseVisibleHolders(RecyclerView recyclerView) {
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof MineOpusViewHolder) {
                ((MineOpusViewHolder) holder).opusView.release();
            }
        }
    }

    public void setPageIn(int pageInValue) {
        this.pageIn = pageInValue;
    }

    @Override
    public int getItemCount() {
        // Example: an empty list with showEmptyView true gives 1 row, the placeholder; a list of 3
        // works gives 3 rows whatever the flag.
        int size = opusList.size();
        if (size == 0 && showEmptyView) {
            return 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position and depends only on whether the list is empty: 0 is the
        // placeholder, 1 is a work row.
        int size = opusList.size();
        if (size == 0) {
            return 0;
        }
        return 1;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void setShowEmptyView(boolean showEmptyViewValue) {
        this.showEmptyView = showEmptyViewValue;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                EmptyOpusViewHolder emptyOpusViewHolder = (EmptyOpusViewHolder) holder;
                // Both listeners are set anew on every bind of the placeholder.
                emptyOpusViewHolder.emptyText.setOnTouchListener(ViewUtils.createAlphaPressListener(0.8f));
                emptyOpusViewHolder.emptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click passes gates in order: a login check, then a check for an
                        // ongoing voice call, which shows a short toast and stops. Only then is an
                        // EventMessage with code 8010 carrying the context handed to
                        // SocialCenterManager.
                        if (!LoginChecker.checkLogin(context)) {
                            return;
                        }
                        VoiceCallManager mngr = VoiceCallManager.getInstance(context);
                        if (mngr.isInCall()) {
                            ToastUtils.show(context, context.getResources().getString(StringRes2.voice_call_busy_tip), Toast.LENGTH_SHORT);
                            return;
                        }
                        EventMessage<Context> msg = new EventMessage<>(context, 8010);
                        SocialCenterManager.getInstance().handleEvent(msg);
                    }
                });
                break;
            }
            case 1: {
                MineOpusViewHolder mineOpusViewHolder = (MineOpusViewHolder) holder;
                OpusDetailInfo info = opusList.get(position);
                // A new formatter per bind, using the default locale and time zone, so the year
                // shown follows the device settings.
                SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
                // add_time is a string of seconds; Long.valueOf parses it, throwing
                // NumberFormatException on non-numeric text, and the multiply turns it into
                // milliseconds, e.g. "1600000000" becomes 1600000000000.
                long timestamp = Long.valueOf(info.add_time) * 1000L;
                Date date = new Date(timestamp);
                String year = yearFormat.format(date);
                // lastYear is the year of the row at the previous position, so the header shows at
                // position 0 and wherever the year differs from the previous row.
                String lastYear = position == 0 ? null : yearFormat.format(new Date(Long.valueOf(opusList.get(position - 1).add_time) * 1000L));
                if (position == 0 || TextUtils.isEmpty(lastYear) || !lastYear.equals(year)) {
                    mineOpusViewHolder.opusView.yearText.setVisibility(View.VISIBLE);
                } else {
                    mineOpusViewHolder.opusView.yearText.setVisibility(View.GONE);
                }
                // pageIn and relation are pushed on every bind, so values changed through the
                // setters reach each row as it is rebound.
                mineOpusViewHolder.opusView.setPageIn(pageIn);
                mineOpusViewHolder.opusView.setRelation(relation);
                mineOpusViewHolder.opusView.setData(info);
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            default: {
                // Any view type other than 1 gets the placeholder; inflating with a null parent
                // means the layout root's own layout parameters are not applied.
                View emptyView = LayoutInflater.from(context).inflate(ResourceIds.empty_opus_layout, null);
                return new EmptyOpusViewHolder(emptyView);
            }
            case 1: {
                // Work rows are built in code rather than inflated from a layout.
                MineOpusView opusView = new MineOpusView(context);
                return new MineOpusViewHolder(opusView);
            }
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Releasing here frees a row's resources as it leaves the screen and goes to the recycled
        // pool.
        super.onViewRecycled(holder);
        if (holder instanceof MineOpusViewHolder) {
            ((MineOpusViewHolder) holder).opusView.release();
        }
    }

    public class EmptyOpusViewHolder extends RecyclerView.ViewHolder {
        TextView emptyText;
        public EmptyOpusViewHolder(@NonNull View itemView) {
            super(itemView);
            // li_publish must be a TextView in empty_opus_layout; it is the target of the click
            // listener set in onBindViewHolder.
            emptyText = itemView.findViewById(IdRes2.li_publish);
        }
    }

    public class MineOpusViewHolder extends RecyclerView.ViewHolder {
        public MineOpusView opusView;
        public MineOpusViewHolder(MineOpusView opusView) {
            super(opusView);
            this.opusView = opusView;
        }
    }

}
