/*
 * Shows a grid of emotion icons, one per name in the list, and can add an extra add-icon cell at
 * the end when showAddButton is 0. Each name is turned into a drawable id by EmojiManager, using
 * the adapter's type. Every icon is sized iconSize square, and the first firstRowCount positions
 * get an 18dp top margin. Taps and long presses are passed on with the holder's current position
 * to the listener set through setOnEmotionClickItemListener.
 */
package com.elnenor.socialitylib.chat.emotiongifts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import com.elnenor.socialitylib.chat.listener.OnEmotionItemClickListener;
import com.elnenor.socialitylib.chat.emotion.EmojiManager;

import java.util.List;

public class EmotionFactoryAdapter extends RecyclerView.Adapter<EmotionFactoryAdapter.EmotionViewHolder> {

    private Context context;
    private List<String> emotionNames;
    private LayoutInflater inflater;
    private OnEmotionItemClickListener onEmotionClickListener;
    /**
     * Passed unchanged to getEmotionResId together with each name.
     */
    private int type;
    private int iconSize;
    /**
     * Positions below this count get the extra top margin in onBindViewHolder.
     */
    private int firstRowCount;
    /**
     * A value of 0 adds the trailing add cell; any other value shows only the names.
     */
    private int showAddButton;

    public EmotionFactoryAdapter(Context context, List<String> list, int type, int iconSize, int firstRowCount, int showAddButton) {
        this.context = context;
        this.emotionNames = list;
        this.type = type;
        this.iconSize = iconSize;
        this.firstRowCount = firstRowCount;
        this.showAddButton = showAddButton;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns an empty string for any out-of-range position, so asking for the add cell's index
     * (equal to the list size) does not throw.
     */
    public String getEmotion(int position) {
        if (position >= 0 && position < emotionNames.size()) {
            return emotionNames.get(position);
        }
        return "";
    }

    @Override
    public void onBindViewHolder(@NonNull EmotionViewHolder viewHolder, int position) {
        // Both branches reset topMargin and size because holders are recycled; a first-row holder
        // reused further down would otherwise keep its 18dp margin.
        if (position < firstRowCount) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            layoutParams.topMargin = ViewUtils.dpToPx(context, 18f);
            layoutParams.height = layoutParams.width = this.iconSize;
            viewHolder.icon.setLayoutParams(layoutParams);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.icon.getLayoutParams();
            layoutParams.topMargin = 0;
            layoutParams.height = layoutParams.width = this.iconSize;
            viewHolder.icon.setLayoutParams(layoutParams);
        }
        if (showAddButton == 0) {
            // With the add cell on, the last index equals emotionNames.size(). For example, 5
            // names give 6 items, and position 5 shows the add icon instead of reading the list.
            if (position == getItemCount() - 1) {
                viewHolder.icon.setImageResource(DrawableIds.emotion_add);
            } else {
                String emotionName = emotionNames.get(position);
                int resId = EmojiManager.getInstance().getEmotionResId(type, emotionName);
                viewHolder.icon.setImageResource(resId);
            }
        } else {
            String emotionName = emotionNames.get(position);
            int resId = EmojiManager.getInstance().getEmotionResId(type, emotionName);
            viewHolder.icon.setImageResource(resId);
        }

        // A listener is attached only if one was set before this bind, so setting it later affects
        // only holders bound afterwards.
        if (onEmotionClickListener != null) {
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than the bind-time parameter, so the
                    // index stays correct after items move.
                    int position = viewHolder.getLayoutPosition();
                    onEmotionClickListener.onItemChildClick(EmotionFactoryAdapter.this, v, position);
                }
            });
        }

        if (onEmotionClickListener != null) {
            viewHolder.icon.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = viewHolder.getLayoutPosition();
                    onEmotionClickListener.onItemChildLongClick(EmotionFactoryAdapter.this, v, position);
                    // Returning false leaves the long press unconsumed, so the view's other touch
                    // handling still runs.
                    return false;
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the add cell.
        if (showAddButton == 0) {
            return emotionNames.size() + 1;
        }
        return emotionNames.size();

    }

    @NonNull
    @Override
    public EmotionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(ResourceIds.item_emotion, viewGroup, false);
        return new EmotionViewHolder(view);
    }

    static class EmotionViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;

        public EmotionViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(IdRes2.iv_emotion);
        }
    }

    public void setOnEmotionClickItemListener(OnEmotionItemClickListener onEmotionClickListener) {
        this.onEmotionClickListener = onEmotionClickListener;
    }

}
