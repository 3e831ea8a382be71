/*
 * Shows each OpusBrowserInfo as a full-screen RecyclerView page: an OpusBrowserVideoView for type
 * 2 and an OpusBrowserLayout otherwise. It reads the list the activity owns, so appended items
 * appear after notifyDataSetChanged. When a page leaves the window, image layouts are released and
 * video players are paused.
 */
package com.elnenor.socialitylib.opusbrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class OpusBrowserAdapter extends RecyclerView.Adapter {
    /**
     * These values match OpusBrowserInfo.type: 1 for images, 2 for video.
     */
    private final int TYPE_IMAGE = 1;
    private final int TYPE_VIDEO = 2;

    private Context context;
    private ArrayList<OpusBrowserInfo> browserInfos;

    public OpusBrowserAdapter(Context context, ArrayList<OpusBrowserInfo> browserInfos) {
        this.context = context;
        this.browserInfos = browserInfos;
    }

    @Override
    public int getItemCount() {
        return browserInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A negative position, such as RecyclerView.NO_POSITION from a holder that is no longer
        // bound, maps to 0, which matches neither type.
        int result = 0;
        if (position >= 0) {
            result = browserInfos.get(position).type == 2 ? TYPE_VIDEO : TYPE_IMAGE;
        } else {
            result = 0;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final OpusBrowserInfo opusInfo = browserInfos.get(position);
        // Image pages load their list with saving enabled, starting at the stored index; video
        // pages get their play info.
        if (getItemViewType(position) == TYPE_IMAGE) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.layout.setCanSaveImg(true);
            imageViewHolder.layout.setData(opusInfo.imgs, opusInfo.index);
        } else if (getItemViewType(position) == TYPE_VIDEO) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.videoView.setVideoInfo(opusInfo.videoInfo);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than video gets the image layout, so type 0 gets one too; both fill
        // the parent.
        if (viewType == TYPE_VIDEO) {
            RelativeLayout layout = new OpusBrowserVideoView(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new VideoViewHolder(layout);
        } else {
            RelativeLayout layout = new OpusBrowserLayout(context);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ImageViewHolder(layout);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // If the holder no longer has an adapter position, the type is 0 and neither release nor
        // pause runs.
        final int position = holder.getAdapterPosition();

        if (getItemViewType(position) == TYPE_IMAGE) {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            imageViewHolder.layout.release();
        } else if (getItemViewType(position) == TYPE_VIDEO) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.videoView.pausePlayer();
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        OpusBrowserLayout layout;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = (OpusBrowserLayout) itemView;
        }
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        OpusBrowserVideoView videoView;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            videoView = (OpusBrowserVideoView) itemView;
        }
    }
}
