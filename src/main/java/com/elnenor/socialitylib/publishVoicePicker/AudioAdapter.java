/*
 * Paged RecyclerView adapter for local audio items that previews them through one shared
 * MediaPlayer. Touching a row's play button toggles selectedPath. A newly chosen path resets and
 * prepares the player, while the already-loaded path only resumes. Deselecting pauses playback.
 * Each toggle rebinds all rows so that only the selected row shows the playing icon. Touching the
 * select view forwards the row view, position and item to OnItemClickListener. The owner drives
 * pausePlayback and resumePlayback from its lifecycle and calls clear at the end, after which the
 * player is released.
 */
package com.elnenor.socialitylib.publishVoicePicker;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.IdRes2;
import app.res.ResourceIds;
import cn.garmevio.tianutils.DisplayUtils;
import com.elnenor.socialitylib.publishVoicePicker.e.AudioItem;

import java.io.IOException;

class AudioAdapter extends PagedListAdapter<AudioItem, AudioAdapter.ViewHolder> {
    private static DiffUtil.ItemCallback<AudioItem> diffCallback = new DiffUtil.ItemCallback<AudioItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull AudioItem oldItem, @NonNull AudioItem newItem) {
            // Rows are matched by their position field, not by path. areContentsTheSame then
            // decides whether a matched row needs rebinding.
            return oldItem.position == newItem.position;
        }

        @Override
        public boolean areContentsTheSame(@NonNull AudioItem oldItem, @NonNull AudioItem newItem) {
            return oldItem.equals(newItem);
        }
    };
    @Deprecated
    private int lastPosition = -1;
    private MediaPlayer player;
    private String selectedPath;
    /**
     * Tracks the path currently loaded into the player, separately from the selection. Deselecting
     * and then reselecting the same item resumes playback without a reset or prepare.
     */
    private String playingPath;
    private Context context;
    private OnItemClickListener itemClickListener;

    protected AudioAdapter(Context context) {
        super(diffCallback);
        this.context = context;
        player = new MediaPlayer();
        // Whenever playback completes and something has been loaded, it restarts from the
        // beginning, so a preview loops.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (playingPath != null) {
                    player.start();
                }
            }
        });
    }

    @NonNull
    @Override
    public AudioAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(ResourceIds.audio_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final AudioAdapter.ViewHolder holder, int position) {
        AudioItem i = getItem(position);
        holder.container.setTag(position);
        if (i != null) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.titleView.setText(i.getTitle());
            holder.artistView.setText(i.getArtist());

            // Listeners are reassigned on every bind because holders are recycled between rows.
            holder.selectView.setOnTouchListener(itemTouchListener);
            holder.playButton.setOnTouchListener(playTouchListener);
            // A null selectedPath never matches, so with no selection every row shows the paused
            // icon.
            if (i.getPath().equals(selectedPath)) {
                holder.playButton.setImageResource(DrawableIds.audio_playing);
            } else {
                holder.playButton.setImageResource(DrawableIds.audio_paused);
            }
        } else {
            // A null item is a paging placeholder for a page that is still loading. The row is
            // cleared, made untouchable and hidden, but keeps its space.
            holder.titleView.setText("");
            holder.artistView.setText("");
            holder.selectView.setOnTouchListener(null);
            holder.playButton.setOnTouchListener(null);
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stops and releases the player. After this the adapter must not be asked to play again.
     */
    public void clear() {
        player.stop();
        player.release();
    }

    public void pausePlayback() {
        player.pause();
    }

    /**
     * Resumes only while a selection exists, so a preview the user paused is not restarted when
     * the screen returns.
     */
    public void resumePlayback() {
        if (selectedPath != null) {
            player.start();
        }
    }

    /**
     * playingPath is kept, so selecting the same item again later resumes it without reloading.
     */
    public void clearSelection() {
        player.pause();
        selectedPath = null;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup.LayoutParams params = ((View) v.getParent()).getLayoutParams();
            if (params instanceof RecyclerView.LayoutParams) {
                int position = ((RecyclerView.LayoutParams) params).getViewAdapterPosition();
                AudioItem item = getItem(position);
                if (item == null) return;
                if (item.getPath().equals(selectedPath)) {
                    selectedPath = null;
                } else {
                    selectedPath = item.getPath();
                }

                notifyDataSetChanged();
                if (selectedPath == null) {
                    player.pause();
                } else {
                    if (!selectedPath.equals(playingPath)) {
                        player.reset();
                        try {
                            player.setDataSource(selectedPath);
                            player.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    player.start();
                    playingPath = selectedPath;
                }
            }
        }
    };

    private PickerBehavior playTouchListener = new PickerBehavior() {
        @Override
        public void onTouch(View v) {
            // The touched view's parent is the row, and its RecyclerView.LayoutParams give the
            // row's current adapter position.
            ViewGroup.LayoutParams params = ((View) v.getParent()).getLayoutParams();
            if (params instanceof RecyclerView.LayoutParams) {
                int position = ((RecyclerView.LayoutParams) params).getViewAdapterPosition();
                AudioItem item = getItem(position);
                if (item == null) return;
                // Toggle example: with B loaded and selected, tapping B clears the selection and
                // pauses. Tapping B again matches playingPath and resumes from the paused point.
                // Tapping C instead resets the player and prepares C.
                if (item.getPath().equals(selectedPath)) {
                    selectedPath = null;
                } else {
                    selectedPath = item.getPath();
                }

                notifyDataSetChanged();
                if (selectedPath == null) {
                    player.pause();
                } else {
                    // Reload only when the selection differs from what the player holds.
                    if (!selectedPath.equals(playingPath)) {
                        player.reset();
                        try {
                            player.setDataSource(selectedPath);
                            player.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a load failure, both paths are cleared and the rows are redrawn.
                            // The early return skips start on a player that was never prepared.
                            playingPath = null;
                            selectedPath = null;
                            notifyDataSetChanged();
                            return;
                        }
                    }
                    player.start();
                    // Recorded only after a successful start, so the next tap on the same item
                    // knows it is already loaded.
                    playingPath = selectedPath;
                }
            }
        }
    };

    private PickerBehavior itemTouchListener = new PickerBehavior() {
        @Override
        public void onTouch(View v) {
            View item = (View) v.getParent();
            ViewGroup.LayoutParams params = item.getLayoutParams();
            if (params instanceof RecyclerView.LayoutParams) {
                int position = ((RecyclerView.LayoutParams) params).getViewAdapterPosition();
                // For a placeholder row the item passed on can be null. The listener has to handle
                // that.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position, getItem(position));
                }
            }
        }
    };

    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View item = (View) v.getParent();
            ViewGroup.LayoutParams params = item.getLayoutParams();
            if (params instanceof RecyclerView.LayoutParams) {
                int position = ((RecyclerView.LayoutParams) params).getViewAdapterPosition();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, position, getItem(position));
                }
            }
        }
    };

    public interface OnItemClickListener {
        void onItemClick(View view, int position, AudioItem item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView playButton;
        public TextView titleView;
        public TextView artistView;
        public TextView selectView;
        public View container;

        public ViewHolder(View v) {
            super(v);
            container = v;
            playButton = v.findViewById(IdRes2.play_button);
            titleView = v.findViewById(IdRes2.title_text);
            artistView = v.findViewById(IdRes2.artist_text);
            selectView = v.findViewById(IdRes2.select_button);
            selectView.setBackground(new RoundRectDrawable(0xFFB8A5F2, DisplayUtils.scaleSize(35)));
        }
    }
}
