/*
 * Feeds the publish screen's picture strip. It shows either up to nine chosen images plus an add
 * tile, or a single video tile. isVideo, videoPath, coverPath and mediaList are shared state set
 * by the constructor and replaced together by updateData, which redraws everything. getItemCount
 * and onBindViewHolder both read that state to decide whether a position shows an image, the video
 * or the add tile. Taps and long presses go out through three optional listeners set after
 * construction.
 */
package com.elnenor.socialitylib.publish.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.base.social.IdRes;
import app.res.ResourceIds;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class PictureSelectAdapter extends RecyclerView.Adapter<PictureSelectAdapter.PictureViewHolder> {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * When true, the whole strip is a single tile and mediaList is ignored.
     */
    private boolean isVideo;
    private String videoPath;
    private String coverPath;
    private ArrayList<Media> mediaList;
    private OnPictureLongClickListener longClickListener;
    private OnPictureSeeClickListener seeClickListener;
    private OnVideoPlayClickListener videoPlayListener;

    public PictureSelectAdapter(Context context, boolean isVideo, String videoPath, String coverPath, ArrayList<Media> mediaList) {
        this.context = context;
        this.isVideo = isVideo;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.mediaList = mediaList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Examples: video mode gives 1; null or empty list gives 1, just the add tile; four images
        // give 5, with the add tile last; nine images give 9, with no add tile.
        if (isVideo) {
            return 1;
        } else {
            if (null != mediaList && mediaList.size() > 0) {
                int size = mediaList.size();
                if (9 == size) {
                    return size;
                } else {
                    return size + 1; // 还未添加达到9张图片，显示+
                }
            } else {
                return 1; // 非视频下，未添加图片，显示一个+
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        // Holders are recycled, so both margins are written on every bind: 18dp outside the first
        // and last tiles, 8dp between tiles.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.itemLayout.getLayoutParams();
        if (0 == position) {
            layoutParams.leftMargin = ViewUtils.dpToPx(context, 18f);
            layoutParams.rightMargin = 0;
        } else if (getItemCount() - 1 == position) {
            layoutParams.leftMargin = ViewUtils.dpToPx(context, 8f);
            layoutParams.rightMargin = ViewUtils.dpToPx(context, 18f);
        } else {
            layoutParams.leftMargin = ViewUtils.dpToPx(context, 8f);
            layoutParams.rightMargin = 0;
        }
        holder.itemLayout.setLayoutParams(layoutParams);

        if (!isVideo) {
            holder.playIcon.setVisibility(View.GONE);
            // Count is taken once here. Any position at or beyond it is the add tile.
            final int count = mediaList != null ? mediaList.size() : 0;
            if (position < count) {
                final Media media = mediaList.get(position);
                // RESOURCE disk caching keeps the decoded, cropped image rather than the source
                // file, so rebinding the same path is cheap.
                Glide.with(context).load(media.path).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop().into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (seeClickListener != null) {
                            // Builds the full path array so a viewer can page through every chosen
                            // picture, starting at the tapped position.
                            String[] paths = new String[count];
                            for (int i = 0; i < count; i++) {
                                paths[i] = mediaList.get(i).path;
                            }
                            seeClickListener.onPictureClick(holder.imageView, paths, position);
                        }
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onPictureLongClick(holder.imageView, false, position);
                        }
                        // Returning false leaves the long press unconsumed, so the view's click
                        // listener may still run when the finger lifts.
                        return false;
                    }
                });
            } else {
                // Any pending Glide load is cleared first so a recycled holder that showed a
                // picture cannot later overwrite the add icon. The long-click listener is removed
                // for the same reason.
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageResource(DrawableIds.ic_publish_add_picture);
                holder.imageView.setOnLongClickListener(null);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != seeClickListener) {
                            // The flag is true only when the add tile sits at position 0, that is,
                            // when nothing has been chosen yet.
                            seeClickListener.onPlaceholderClick(holder.imageView, position == 0);
                        }
                    }
                });
            }
        } else {
            // A null videoPath in video mode means no video is picked yet, so the tile falls back
            // to the add icon.
            if (null != this.videoPath) { //视频
                holder.playIcon.setVisibility(View.VISIBLE);
                // The thumbnail is loaded from videoPath itself. coverPath is not shown here and
                // is only passed on to the play listener.
                Glide.with(context).load(this.videoPath).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .fitCenter().into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != videoPlayListener) {
                            videoPlayListener.onVideoPlayClick(holder.imageView, videoPath, coverPath);
                        }
                    }
                });
                holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            longClickListener.onPictureLongClick(holder.imageView, true, position);
                        }
                        return false;
                    }
                });
            } else {
                holder.playIcon.setVisibility(View.GONE);
                Glide.with(context).clear(holder.imageView);
                holder.imageView.setImageResource(DrawableIds.ic_publish_add_picture);
                holder.imageView.setOnLongClickListener(null);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != seeClickListener) {
                            // In video mode the add tile always reports true, unlike the image
                            // branch, which reports true only for position 0.
                            seeClickListener.onPlaceholderClick(holder.imageView, true);
                        }
                    }
                });
            }
        }
    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(ResourceIds.item_publish_picture, parent, false);
        return new PictureViewHolder(view);
    }

    /**
     * All four fields are replaced before the full redraw, so getItemCount and binding never see a
     * mix of old and new state.
     */
    public void updateData(boolean isVideo, String videoPath, String coverPath, ArrayList<Media> mediaList) {
        this.isVideo = isVideo;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    class PictureViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemLayout;
        ImageView imageView;
        ImageView playIcon;

        public PictureViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(IdRes.rl_picture_item);
            imageView = itemView.findViewById(IdRes.iv_picture);
            playIcon = itemView.findViewById(IdRes.iv_video_play); // 视频播放按钮
        }
    }

    /**
     * This registers the listener that receives both image and video long presses, with the
     * isVideo flag telling them apart.
     */
    public void setOnPictureLongClickDelectListener(OnPictureLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnPictureSeeClickListener(OnPictureSeeClickListener listener) {
        this.seeClickListener = listener;
    }

    public void setOnVideoPlayClickListener(OnVideoPlayClickListener listener) {
        this.videoPlayListener = listener;
    }

    public interface OnPictureLongClickListener {
        void onPictureLongClick(View view, boolean isVideo, int position);
    }

    /**
     * onPlaceholderClick fires for the add tile. onPictureClick fires for a chosen image and
     * carries every path plus the tapped index.
     */
    public interface OnPictureSeeClickListener {
        void onPlaceholderClick(View view, boolean isVideo);
        void onPictureClick(View view, String[] paths, int position);
    }

    public interface OnVideoPlayClickListener {
        void onVideoPlayClick(View view, String videoPath, String coverPath);
    }
}
