/*
 * Grid adapter for a media picker. It holds the shown media list and an ordered selection list,
 * and binds each cell to a PhotoPickerItemView with that cell's selection state and the overall
 * pick mode. The cell's click listener turns taps into PickListener events. A body tap opens the
 * camera entry or asks for a preview with a parameter map. A check tap toggles selection, limited
 * to 9 items and to videos that exist and run from 2 s to 30 min, then refreshes the visible cells
 * and reports the new count. appendItems and replaceItems do not notify RecyclerView, so the
 * caller must. After clear() both lists are null and the adapter reports zero items.
 */
package com.elnenor.album2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.DialogUtils;
import app.dialog.ToastUtils;
import app.dialog.ViewUtils;

import cn.garmevio.albumlibs.model.Media;

import com.elnenor.camera21.R;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;
import com.elnenor.socialitylib.photopicker.SelectMode;
import com.elnenor.socialitylib.photopicker.SelectionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private Context context;
    private ArrayList<Media> items = new ArrayList<Media>();
    /**
     * Ordered selection; an item's position plus one is the number shown on its check badge.
     */
    private ArrayList<Media> checkedItems = new ArrayList<Media>();
    /**
     * Used only to find the visible position range for partial refreshes.
     */
    private GridLayoutManager layoutManager;
    private PickListener pickListener;
    private final int type;
    /**
     * One listener is shared by every cell; the view tag holds the adapter position set in
     * onBindViewHolder.
     */
    private PhotoPickerItemView.ItemClickListener itemClickListener = new PhotoPickerItemView.ItemClickListener() {
        @Override
        public void onItemClick(View view) {
            int index = (int) view.getTag();
            PhotoPickerItemView itemView = (PhotoPickerItemView) view;
            Media info = itemView.getInfo();
            // The camera entry item is marked by this id.
            if (info != null && info.id == 2147483647L) {
                // The camera entry reacts only when nothing is selected; otherwise the tap is
                // ignored.
                boolean flag = checkedItems.size() <= 0;
                if (flag && pickListener != null) {
                    pickListener.onCameraClick(index);
                }
                return;
            }
            HashMap<String, Object> map = new HashMap<>();
            // Works on a copy so dropping the camera entry leaves the adapter list intact. The
            // preview index shifts to match: tapping position 5 with the camera at 0 previews
            // index 4, while the listener still gets 5.
            ArrayList<Media> tempList = new ArrayList<>(items);
            int previewIndex = index;
            if (tempList.size() > 0 && tempList.get(0).id == 2147483647L) {
                tempList.remove(0);
                --previewIndex;
            }
            map.put("imgs", tempList);
            // The adapter's own selection list is passed, not a copy.
            map.put("check_imgs", checkedItems);
            map.put("index", previewIndex);
            map.put("destory_after_read", false);
            map.put("mode", 2);
            map.put("KEY_IS_FROM_PUBLISH", true);
            if (pickListener != null) {
                pickListener.onPreview(map, index);
            }
        }

        @Override
        public void onCheckClick(View view) {
            // The check tap comes from checkContainer, which is a direct child of the item view,
            // so its parent is the PhotoPickerItemView.
            PhotoPickerItemView itemView = (PhotoPickerItemView) view.getParent();
            Media info = itemView.getInfo();
            if (info == null) {
                return;
            }

            SelectionInfo checkInfo = checkState(info);
            if (checkInfo.selected) {
                // checkState returns a 1-based index, hence the minus one.
                checkedItems.remove(checkInfo.index - 1);
            } else {
                // A tenth selection is refused with a tip dialog.
                if (checkedItems.size() >= 9) {
                    DialogUtils.showSingleLineTipsDialog(context, view);
                    return;
                }
                if (info.isVideo()) {
                    // Before a video is added, its file must still exist and its duration must
                    // fall within the limits.
                    boolean fileExist = new File(info.path).exists();
                    if (!fileExist) {
                        ToastUtils.showToast(context, "该视频已经被删除", Toast.LENGTH_SHORT);
                        return;
                    }
                    AVInfo avInfo = new AVInfo();
                    AVUtils.avInfo(info.path, avInfo, false);
                    int duration = avInfo.duration;
                    // Duration is compared as milliseconds: 30 * 60000 = 1,800,000 is the upper
                    // bound and 2 * 1000 the lower.
                    if (duration > 30 * 60000) {
                        ToastUtils.showToast(context, "不能选择超过30分钟的视频哦", Toast.LENGTH_SHORT);
                        return;
                    } else if (duration < 2 * 1000) {
                        ToastUtils.showToast(context, "不能选择小于2s的视频哦", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                checkedItems.add(info);
            }
            // Rebinds nearby cells so badge numbers, masks and pick mode update for the new
            // selection.
            notifyVisibleItems();
            if (pickListener != null) {
                pickListener.onSelectionChanged(checkedItems.size());
            }
        }
    };

    PhotoAdapter(@NonNull Context ctx, int type, @NonNull GridLayoutManager layoutManager) {
        super();
        this.context = ctx;
        this.layoutManager = layoutManager;
        this.type = type;
    }

    @NonNull
    private SelectionInfo checkState(Media info) {
        SelectionInfo ret = new SelectionInfo();
        if (checkedItems.contains(info)) {
            ret.selected = true;
            ret.index = checkedItems.indexOf(info) + 1;
            return ret;
        }
        int count = checkedItems.size();
        for (int i = 0; i < count; i++) {
            Media checkInfo = checkedItems.get(i);
            if (info.path.equals(checkInfo.path)) {
                ret.selected = true;
                ret.index = i + 1;
                return ret;
            }
        }
        return ret;
    }

    /**
     * Maps the selection size to a mode: 0 gives EMPTY, 1 gives VIDEO or IMAGES by the item's
     * type, 2 to 8 give IMAGES, and 9 gives MIXED.
     */
    private int getPickMode() {
        if (checkedItems == null) {
            return SelectMode.EMPTY;
        } else if (checkedItems.size() > 1 && checkedItems.size() < 9) {
            return SelectMode.IMAGES;
        } else if (checkedItems.size() == 1) {
            Media media = checkedItems.get(0);
            if (media.isVideo()) {
                return SelectMode.VIDEO;
            }
            return SelectMode.IMAGES;
        } else if (checkedItems.size() == 9) {
            return SelectMode.MIXED;
        } else {
            return SelectMode.EMPTY;
        }
    }

    /**
     * Refreshes the visible range with a payload, then up to 9 positions beyond each end. For
     * example, with first 4 and last 19 the range call covers 15 items from 4, and the loop then
     * touches 4..-5 and 19..28. Any exception stops the loop.
     */
    private void notifyVisibleItems() {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        this.notifyItemRangeChanged(first, last - first, true);
        for (int i = 0; i < 10; i++) {
            int pre = first - i;
            try {
                this.notifyItemChanged(pre, true);
                int post = last + i;
                this.notifyItemChanged(post, true);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Drops the context, listener and both lists; afterwards getItemCount is 0 and appendItems and
     * replaceItems do nothing.
     */
    public void clear() {
        context = null;
        pickListener = null;
        if (items != null) {
            items.clear();
            items = null;
        }
        if (checkedItems != null) {
            checkedItems.clear();
            checkedItems = null;
        }
    }


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Does not notify RecyclerView; the caller must refresh.
     */
    void appendItems(List<Media> mediaList) {
        if (mediaList != null && items != null) {
            items.addAll(mediaList);
        }
    }

    public ArrayList<Media> getCheckedItems() {
        // Returns a copy, so callers cannot change the selection through it.
        return checkedItems != null ? new ArrayList<>(checkedItems) : new ArrayList<Media>();
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        PhotoPickerItemView photoView = holder.photoView;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photoView.getLayoutParams();
        // Square cells a quarter of the screen wide, matching the 4-column grid in PhotoPager.
        layoutParams.width = ViewUtils.screenWidth / 4;
        layoutParams.height = ViewUtils.screenWidth / 4;
        Media info = items.get(position);
        SelectionInfo selectionInfo = checkState(info);
        // onItemClick reads this tag back as the position.
        photoView.setTag(position);
        // Display mode 2 is passed as a fixed value, together with the pick mode worked out from
        // the whole selection.
        photoView.bind(info, selectionInfo.selected, selectionInfo.index, 2, getPickMode());
        photoView.setOnItemClickListener(itemClickListener);
    }

    @NonNull
    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent. photoView's params are later cast to
        // RelativeLayout.LayoutParams, so the layout must place it inside a RelativeLayout.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_album2_adapter_item_view, null);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(@NonNull PhotoViewHolder holder) {
        if (holder.photoView != null) {
            // Drops the media reference so a recycled cell's getInfo returns null, and a check tap
            // on it is ignored.
            holder.photoView.clearMedia();
        }
        super.onViewRecycled(holder);
    }

    /**
     * Clears and refills without notifying; does nothing after clear().
     */
    void replaceItems(List<Media> mediaList) {
        if (items != null) {
            items.clear();
            appendItems(mediaList);
        }
    }

    /**
     * Copies into the existing list and refreshes, but does not fire onSelectionChanged.
     */
    public void setCheckedItems(@NonNull ArrayList<Media> list) {
        checkedItems.clear();
        checkedItems.addAll(list);
        notifyVisibleItems();
    }

    public void setOnPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        public PhotoPickerItemView photoView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.photo_items);
        }
    }

    /**
     * Receives the adapter's preview, camera and selection-count events.
     */
    abstract static class PickListener {
        abstract void onPreview(@NonNull HashMap<String, Object> bundle, int index);

        abstract void onCameraClick(int index);

        abstract void onSelectionChanged(int count);
    }
}
