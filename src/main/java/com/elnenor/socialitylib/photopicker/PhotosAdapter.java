/*
 * Supplies the picker grid: each cell is a PhotoPickerItemView sized to a third of the screen
 * width and bound with its media, its 1-based place in the selection, the picker's pickMode and a
 * summary of the selection. Selection lives in selectedList, capped at 9, with videos checked for
 * existence and length before being added; each change refreshes cells near the visible range and
 * reports the new count through OnPickListener. Tapping a cell opens a preview of the whole list
 * in pickMode 0 or 2, passing data through ValueHolder, or the video or image clip screen in
 * pickMode 1.
 */
package com.elnenor.socialitylib.photopicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes2;
import app.res.ResourceIds;
import app.router.ActivityRoutes;
import app.dialog.ActivityRouter;
import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.ValueHolder;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.toolspage.ImageClipAvtivity;
import com.elnenor.socialitylib.toolspage.VideoClipActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotosAdapter extends RecyclerView.Adapter {

    /**
     * Selection cap; getPickMode and onSelectClick both compare against it.
     */
    final int maxCount = 9;
    Context context;
    /**
     * Same object as the list passed in, so the owner's in-place refills show after it notifies; a
     * null argument gets a private empty list.
     */
    ArrayList<Media> mediaList;
    ArrayList<Media> selectedList = new ArrayList<>();
    boolean isOriginal = false;
    GridLayoutManager layoutManager;
    /**
     * Mode from the owning layout: 0 and 2 open preview on tap, 1 opens a clip screen.
     */
    int pickMode;

    OnPickListener pickListener;

    public PhotosAdapter(ArrayList<Media> list, Context context, GridLayoutManager layoutManager, int pickMode) {
        if (list != null)
            this.mediaList = list;
        else
            this.mediaList = new ArrayList<>();
        this.context = context;
        this.layoutManager = layoutManager;
        this.pickMode = pickMode;
    }


    /**
     * Finds media by equals first, then by equal path, and returns its 1-based order, which
     * onSelectClick turns back into a list index. Example: selection [a, b] and a different Media
     * object with b's path gives selected with index 2; no match returns SelectionInfo's defaults.
     */
    private SelectionInfo getSelectionState(Media media) {
        SelectionInfo selectionInfo = new SelectionInfo();
        if (selectedList.contains(media)) {
            selectionInfo.selected = true;
            selectionInfo.index = selectedList.indexOf(media) + 1;
            return selectionInfo;
        } else {
            for (int i = 0; i < selectedList.size(); i++) {
                if (media.path.equals(selectedList.get(i).path)) {
                    selectionInfo.selected = true;
                    selectionInfo.index = i + 1;
                    return selectionInfo;
                }
            }
        }
        return selectionInfo;
    }

    /**
     * Summarises the selection for binding: size 0 gives EMPTY, 1 gives VIDEO or IMAGES by that
     * item's type, 2–8 give IMAGES and exactly 9 gives MIXED. A size above 9, possible through
     * setSelectedMedia, also gives EMPTY.
     */
    private int getPickMode() {
        int mode = SelectMode.EMPTY;
        if (selectedList.size() > 1 && selectedList.size() < maxCount) {
            mode = SelectMode.IMAGES;
        } else if (selectedList.size() == 1) {
            if (selectedList.get(0).isVideo()) {
                mode = SelectMode.VIDEO;
            } else {
                mode = SelectMode.IMAGES;
            }
        } else if (selectedList.size() == maxCount) {
            mode = SelectMode.MIXED;
        }

        return mode;
    }

    /**
     * Rebinds cells with a non-null payload so their selection numbers update: the range from the
     * first visible position, then up to ten positions on each side. Those positions can lie
     * outside the list; an exception from any call is printed and ends the loop.
     */
    private void refreshVisibleItems() {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition, true);
        // also refresh the items just outside the visible range
        try {
            for (int i = 0; i < 10; i++) {
                notifyItemChanged(firstVisibleItemPosition - i, true);
                notifyItemChanged(lastVisibleItemPosition + i, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also empties the owner's list, since it is the same object; getItemCount and
     * onCreateViewHolder need the list and context, so the adapter must not be used afterward.
     */
    public void clear() {
        context = null;
        if (mediaList != null) {
            mediaList.clear();
            mediaList = null;
        }
    }


    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public void setOriginal(boolean original) {
        this.isOriginal = original;
    }

    /**
     * Replaces selectedList's contents with a copy of the given items and refreshes nearby cells;
     * pickListener is not called.
     */
    public void setSelectedMedia(ArrayList<Media> selectedList) {
        this.selectedList.clear();
        this.selectedList.addAll(selectedList);
        refreshVisibleItems();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        final PhotoPickerItemView itemView = vh.photoItem;
        // Forces a square cell of a third of screen width, e.g. 1080px gives 360px each way, to
        // fill the three columns; the cast requires the item to sit in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemView.getLayoutParams();
        layoutParams.width = ViewUtils.screenWidth / 3;
        layoutParams.height = ViewUtils.screenWidth / 3;

        final Media media = mediaList.get(position);
        SelectionInfo selectionInfo = getSelectionState(media);
        itemView.bind(media, selectionInfo.selected, selectionInfo.index, pickMode, getPickMode());

        // A new listener is set on every bind, capturing this position and media.
        itemView.setOnItemClickListener(new PhotoPickerItemView.ItemActionListener() {
            @Override
            public void onItemClick(View thumbView) {

                // Preview receives the full list, the selection, the tapped position, isOriginal
                // and the mode through the ValueHolder singleton, with null route params.
                if (pickMode == 0 ||
                        pickMode == 2) {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("imgs", mediaList);
                    param.put("check_imgs", selectedList);
                    param.put("index", position);
                    param.put("destory_after_read", isOriginal);
                    param.put("mode", pickMode);
                    ValueHolder.getInstance().setValue(param);
                    ActivityRouter.openForResult(context, ActivityRoutes.photoPreview, null, 0x0111);

                } else if (pickMode == 1) {

                    // A video under 2000ms or over 30 minutes (1,800,000ms) is rejected with a
                    // toast before any clip screen opens; an image goes straight to the image clip
                    // screen.
                    if (mediaList.get(position).isVideo()) {
                        AVInfo info = new AVInfo();
                        AVUtils.avInfo(mediaList.get(position).path, info, false);
                        if (info.duration < 2000) {
                            ToastUtils.show(context, "不能选择小于2s的视频哦", Toast.LENGTH_SHORT);
                            return;
                        } else if (info.duration > 30 * 60 * 1000) {
                            ToastUtils.show(context, "不能选择超过30分钟的视频哦", Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    if (mediaList.get(position).isVideo()) {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put(VideoClipActivity.videoUriKey, mediaList.get(position).path);
                        ActivityRouter.openForResult(context, ActivityRoutes.videoClip, param, 0x0444);
                    } else {
                        HashMap<String, Object> param = new HashMap<>();
                        param.put(ImageClipAvtivity.clipPathKey, mediaList.get(position).path);
                        ActivityRouter.openForResult(context, ActivityRoutes.imageClip, param, 0x0333);
                    }
                }
            }

            @Override
            public void onSelectClick(View thumbView) {
                // Recomputed at tap time, since the selection may have changed after bind. A
                // selected item is removed at its index minus one; an unselected one is added only
                // below 9 selected and, for a video, only if its file exists and it lasts 2s to
                // 30min. Rejections return without refresh or callback.
                SelectionInfo selectionInfo = getSelectionState(media);
                if (selectionInfo.selected) {
                    selectedList.remove(selectionInfo.index - 1);
                } else {
                    if (selectedList.size() >= maxCount) {
                        DialogUtils.showSingleLineTipsDialog(context, thumbView);
                        return;
                    } else {
                        if (media.isVideo()) {
                            File file = new File(media.path);
                            if (!file.exists()) {
                                ToastUtils.show(context, "该视频已经被删除", Toast.LENGTH_SHORT);
                                return;
                            }
                            AVInfo info = new AVInfo();
                            AVUtils.avInfo(media.path, info, false);
                            if (info.duration > 30 * 60 * 1000) {
                                ToastUtils.show(context, "不能选择超过30分钟的视频哦", Toast.LENGTH_SHORT);
                                return;
                            } else if (info.duration < 2000) {
                                ToastUtils.show(context, "不能选择小于2s的视频哦", Toast.LENGTH_SHORT);
                                return;
                            }

                        }
                    }
                    selectedList.add(media);
                }

                refreshVisibleItems();
                if (pickListener != null) {
                    pickListener.onSelectCountChanged(selectedList.size());
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with no parent; the layout must contain a PhotoPickerItemView with id
        // photoItem, whose size onBindViewHolder then sets.
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(ResourceIds.layoutPhotoPickerItem, null);
        return new PhotoViewHolder(view);
    }

    public void setOnPickListener(OnPickListener onPickListener) {
        pickListener = onPickListener;
    }

    public interface OnPickListener {
        public void onSelectCountChanged(int selectCount);
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder {

        public PhotoPickerItemView photoItem;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoItem = (PhotoPickerItemView) itemView.findViewById(IdRes2.photoItem);
        }

    }
}
