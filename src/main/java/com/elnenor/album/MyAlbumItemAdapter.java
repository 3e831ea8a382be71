/*
 * Backs a photo grid in which each PhotoItem becomes a MyAlbumItemView tagged with its position.
 * Outside selection mode a tap reports the tapped position. In selection mode a tap toggles the
 * item's selected flag, keeps selectedItems in step and reports the new selected count. Both
 * reports go as a presenter request to the page found through RecentSelection.lastRecentId, and
 * only if that page is an ImageGridPlugin. Taps on cells showing the missing-photo overlay only
 * raise a toast.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ids.touch.ScaleViewBase;

import app.storage2.page.PagePresenter;
import app.storage2.page.PageRegistry;

import com.elnenor.album.photocache.PhotoItem;
import com.elnenor.album.picker.ImageGridPlugin;
import com.elnenor.album.picker.RecentSelection;
import com.elnenor.camera21.R;
import com.elnenor.utils.DimensionScaler;
import com.elnenor.utils.FileUtil;
import com.elnenor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MyAlbumItemAdapter extends RecyclerView.Adapter {
    private ArrayList<PhotoItem> items;
    /**
     * Kept in the order items were selected; the click handler and clearSelection change each
     * PhotoItem's selected flag and its membership here together.
     */
    private ArrayList<PhotoItem> selectedItems = new ArrayList<>();
    private boolean selectionMode;
    /**
     * Attached as a touch listener in onCreateViewHolder, so taps arrive through onViewClick
     * rather than a plain click listener.
     */
    private ScaleViewBase clickListener = new ScaleViewBase() {
        @Override
        public void onViewClick(View v) {
            // Views that are not MyAlbumItemView skip the availability check and are handled as
            // normal taps.
            if (!(v instanceof MyAlbumItemView) || ((MyAlbumItemView) v).isAvailable()) {
                int pos = ((Integer) v.getTag()).intValue();
                Object item = MyAlbumItemAdapter.this.getItem(pos);
                String eventCode = null;
                boolean notify = false;
                Object dispatchArg = null;

                if (!MyAlbumItemAdapter.this.selectionMode) {
                    eventCode = "click_photo";
                    notify = true;
                    dispatchArg = Integer.valueOf(pos);
                } else if (item instanceof PhotoItem) {
                    PhotoItem photoItem = (PhotoItem) item;
                    if (photoItem.isSelected()) {
                        photoItem.setSelected(false);
                        if (MyAlbumItemAdapter.this.selectedItems != null) {
                            MyAlbumItemAdapter.this.selectedItems.remove(item);
                        }
                    } else {
                        photoItem.setSelected(true);
                        if (MyAlbumItemAdapter.this.selectedItems != null) {
                            MyAlbumItemAdapter.this.selectedItems.add(photoItem);
                        }
                    }
                    eventCode = "on_select_photo";
                    notify = true;
                    // The count is read after the toggle, so selecting the first photo sends 1 and
                    // deselecting it sends 0.
                    dispatchArg = Integer.valueOf(MyAlbumItemAdapter.this.getSelectedCount());
                    // Only the toggled cell is rebound, which redraws its badge.
                    MyAlbumItemAdapter.this.notifyItemChanged(pos);
                }

                if (notify) {
                    MyAlbumItemAdapter.this.dispatchSelectEvent(eventCode, dispatchArg);
                }

            } else {
                ToastUtils.showToast(v.getContext(), v.getContext().getString(R.string.PhotoNotExist));
            }
        }
    };

    private Object getItem(int position) {
        ArrayList<PhotoItem> items = this.items;
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    public int getSelectedCount() {
        ArrayList<PhotoItem> selected = this.selectedItems;
        return selected != null ? selected.size() : 0;
    }

    /**
     * Does nothing unless the recorded page id is positive and the registry returns an
     * ImageGridPlugin for it; the event code and argument travel in the request's command and data
     * fields.
     */
    private void dispatchSelectEvent(String eventCode, Object args) {
        PagePresenter pg;
        int pageId = RecentSelection.lastRecentId();
        if (pageId > 0 && (pg = PageRegistry.get(pageId)) != null && (pg instanceof ImageGridPlugin)) {
            PagePresenter.PresenterRequest req = pg.createRequest();
            req.command = eventCode;
            req.data = args;
            pg.sendRequest(req);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList<PhotoItem> items = this.items;
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Drops null entries and entries whose path no longer points to an existing file, then returns
     * how many remain: three selected photos with one deleted file gives 2.
     */
    public int removeInvalidSelections() {
        if (this.selectedItems != null) {
            Iterator<PhotoItem> itr = this.selectedItems.iterator();
            while (itr.hasNext()) {
                PhotoItem it = itr.next();
                if (it == null || !FileUtil.isExistingFile(it.getResPath())) {
                    itr.remove();
                }
            }
            return this.selectedItems.size();
        }
        return 0;
    }

    /**
     * Clears each item's flag before emptying the list, so no PhotoItem stays marked; cells are
     * not rebound here.
     */
    public void clearSelection() {
        if (this.selectedItems != null) {
            Iterator<PhotoItem> it = this.selectedItems.iterator();
            while (it.hasNext()) {
                PhotoItem item = it.next();
                item.setSelected(false);
            }
            this.selectedItems.clear();
        }
    }

    /**
     * Returns the live list, so changes the caller makes to it change this adapter's selection.
     */
    public ArrayList<PhotoItem> getSelectedItems() {
        return this.selectedItems;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View holderView = holder.itemView;
        if (holderView != null) {
            Object obj = getItem(position);
            // The position tag is set even when the item is missing, because the click handler
            // casts it back to an Integer.
            holderView.setTag(position);
            if (obj != null && (holderView instanceof MyAlbumItemView) && (obj instanceof PhotoItem)) {
                MyAlbumItemView itemView = (MyAlbumItemView) holderView;
                PhotoItem photoItem = (PhotoItem) obj;
                itemView.setImage(photoItem.getResPath());
                itemView.updateSelection(this.selectionMode, photoItem.isSelected());
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyAlbumItemView itemView = new MyAlbumItemView(parent.getContext());
        itemView.setOnTouchListener(clickListener);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(DimensionScaler.fitHeight1080(356),
            DimensionScaler.fitHeight1080(356)));
        return new MyHolder(itemView);
    }

    public void setItems(ArrayList<PhotoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every cell so the badges appear or disappear; the selected set is left unchanged.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }
}
