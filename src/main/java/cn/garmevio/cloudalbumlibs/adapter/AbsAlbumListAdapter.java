/*
 * Shows grouped photos as list rows. Each AlbumListItem gives a date row followed by image rows of
 * up to COLUMN photos, and a single empty-state row appears when there are no groups. A row
 * position is mapped to its group by walking mItems and subtracting each group's getRowCount();
 * getItem, getItemViewType and getView all use this same walk. Photo clicks go through imageClick,
 * which either asks the subclass to open a large photo page or, in SELECT mode, toggles the photo.
 * A long click in LOOK mode switches to SELECT. mSelectImageInfos, mSelectCount and each
 * PhotoInfo's select flag are changed together, and SelectChangeListener receives the new count.
 */
package cn.garmevio.cloudalbumlibs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.cloudalbumlibs.model.AlbumListItem;
import cn.garmevio.cloudalbumlibs.model.PhotoInfo;
import cn.garmevio.cloudalbumlibs.utils.ImageLoader;
import cn.garmevio.cloudalbumlibs.view.AbsImageLayout;
import cn.garmevio.tianutils.ShareData;

import java.util.ArrayList;
import java.util.List;

public abstract class  AbsAlbumListAdapter extends BaseAdapter {

    /**
     * View types used for recycling; getViewTypeCount returns 3 to match these constants, so a
     * recycled convertView always has the layout of the requested type.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_DATE = 1;
    private static final int TYPE_EMPTY = 2;

    public static final int LOOK = 0;   //预览
    public static final int SELECT = 1; //选择
    private int mMode;  //SELECT or LOOK?

    private List<AlbumListItem> mItems;
    private Context mContext;
    private SelectChangeListener mSelectListener; //选中图片数量变化监听器

    public static final int COLUMN = 3;

    /**
     * Photos picked in SELECT mode, in the order they were picked. getSelectIds and
     * getSelectIdArray follow this order, and mSelectCount is kept equal to the list's size.
     */
    private List<PhotoInfo> mSelectImageInfos = new ArrayList<>();
    private int mSelectCount;

    private LongClickListener mLongClickListener;

    public AbsAlbumListAdapter(Context context, List<AlbumListItem> items) {
        mContext = context;
        // Copies the caller's list, so later changes to that list don't alter the rows until
        // notifyDataSetChanged(items) is called.
        mItems = new ArrayList<>();
        mItems.addAll(items);
        mMode = LOOK;
    }

    public void notifyDataSetChanged(List<AlbumListItem> items) {
        mItems.clear();
        mItems.addAll(items);
        super.notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (AlbumListItem item : mItems) {
            count += (item.getRowCount());
        }
        // Never returns 0. With no groups, or with groups reporting zero rows, one row remains for
        // the empty-state view.
        return count > 0 ? count : 1;
    }

    @Override
    public AlbumListItem getItem(int index) {
        // Finds the group that holds a global row. For example, with groups of 4 and 3 rows, index
        // 5 passes the first group (5-4=1) and stops in the second, so the result is
        // mItems.get(1).
        int albumPos = 0;
        for (AlbumListItem item : mItems) {
            if (index - item.getRowCount() < 0) {
                break;
            }
            albumPos++;
            index -= item.getRowCount();
        }
       return mItems.get(albumPos);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int index) {
        // Any non-empty group list never yields TYPE_EMPTY, even when its groups have no rows.
        if (mItems.size() == 0) {
            return TYPE_EMPTY;
        }
        for (AlbumListItem item : mItems) {
            if (index - item.getRowCount() < 0) {
                break;
            }
            index -= item.getRowCount();
        }
        // After the walk, index is the row's offset inside its group. Offset 0 is the group's date
        // header, and every other offset is an image row.
        if (index == 0) {
            return TYPE_DATE;
        }
        return TYPE_IMAGE;
    }

    @Override
    public boolean isEnabled(int index) {
        // Rows are never selectable as list items; clicks reach the photo cells only through the
        // cells' own listeners.
        return false;
    }

    @Override
    public View getView(int index, View convertView, final ViewGroup parent) {
        int album = 0, pos = 0;
        ViewHolder holder;

        final int type = getItemViewType(index);
        if (type == TYPE_EMPTY) {
            // The empty-state layout is inflated again on each call and never reuses convertView.
            return LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_list_frame_empty, parent, false);
        }
        // Besides finding the group, this walk adds the photos of every skipped group into pos,
        // and the next step adds COLUMN for each earlier image row. For example, if the first
        // group has 4 rows and 7 photos, index 6 ends with album 1, index 2 and pos 7 + (2-1)*3 =
        // 10, so the row's first photo has global position 10.
        for (AlbumListItem item : mItems) {
            if (index - item.getRowCount() < 0) {
                break;
            }
            album++;
            pos += item.getImages().size();
            index -= item.getRowCount();
        }
        if (index != 0) {
            pos += (index - 1) * COLUMN;
        }
        AlbumListItem item = mItems.get(album);
        if (type == TYPE_DATE) {
            String date = item.getDate();
            if (convertView == null) {
                // The header is built in code. Its colour and text size come from overridable
                // getters, so subclasses can restyle it without a layout file.
                FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setBackgroundColor(getBackgroundColor());

                TextView dateText = new TextView(mContext);
                dateText.setTextColor(getDateTextColor());
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDateTextSize());
                dateText.setIncludeFontPadding(false);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(ShareData.PxToDpi_xhdpi(20),
                        ShareData.PxToDpi_xhdpi(35),
                        0,
                        ShareData.PxToDpi_xhdpi(20));
                frameLayout.addView(dateText, params);

                holder = new ViewHolder();
                holder.dateView = dateText;
                convertView = frameLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.dateView.setText(date);
        } else if (type == TYPE_IMAGE) {
            int i;
            final int firstIndex = pos;
            final List<PhotoInfo> rows = item.getRowImages(index);
            if (convertView == null) {
                // Creates COLUMN equal-width cells (width 0, weight 1) once per row view. Each
                // cell starts INVISIBLE, so a row with fewer photos keeps blank slots on the right
                // instead of stretching the photos it has.
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setBackgroundColor(getBackgroundColor());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (i = 0; i < COLUMN; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            1.0f);
                    AbsImageLayout layout = generateImageLayout(mContext);
                    layout.setVisibility(View.INVISIBLE);
                    if (i != 0) {
                        params.setMargins(ShareData.PxToDpi_xhdpi(6), 0, 0, 0);
                    }
                    linearLayout.addView(layout, params);
                }
                holder = new ViewHolder();
                holder.linearLayout = linearLayout;
                convertView = linearLayout;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row may still show cells from a fuller row, so all cells are hidden
                // first and only the ones filled below become visible again.
                for (i = 0; i < holder.linearLayout.getChildCount(); i++) {
                    holder.linearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
            // Offset 1 is the first image row under the date header and gets no top gap; every
            // later row gets a small top padding that separates it from the row above.
            if (index != 1) {
                holder.linearLayout.setPadding(0, ShareData.PxToDpi_xhdpi(6), 0, 0);
            } else {
                holder.linearLayout.setPadding(0, 0, 0, 0);
            }
            // Listeners are set again on every bind because they capture the photo and its global
            // index r, and both change when a row view is reused.
            for (i = 0; i < rows.size(); i++) {
                final AbsImageLayout layout = (AbsImageLayout) holder.linearLayout.getChildAt(i);
                final int r = firstIndex + i;
                final String url = rows.get(i).getCoverUrl();
                ImageLoader.displayImage(mContext, url, layout.getImageView());
                layout.setSelect(rows.get(i).isSelect());
                layout.setVisibility(View.VISIBLE);
                final PhotoInfo photoInfo = rows.get(i);
                layout.setOnMyClickListener(new AbsImageLayout.OnMyClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageClick(v, r, photoInfo);
                    }
                });
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // In LOOK mode, a long click enters SELECT and selects the pressed photo;
                        // only mLongClickListener is told, not SelectChangeListener. In SELECT
                        // mode it does nothing, and in both modes it returns true to consume the
                        // event.
                        if (mMode == LOOK) {
                            mMode = SELECT;
                            ((AbsImageLayout) view).setSelect(true);
                            photoInfo.setSelect(true);
                            mSelectImageInfos.add(photoInfo);
                            mSelectCount++;
                            if (mLongClickListener != null) {
                                mLongClickListener.onLongClick();
                            }
                        }
                        return true;
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * 点击图片
     */
    private void imageClick(View v, int index, PhotoInfo photoInfo) {
        // index is the photo's global position across all groups, as computed in getView. In
        // SELECT mode, indexOf uses PhotoInfo equality to decide whether the photo is already
        // picked. The list, the count, the cell and the photo flag are then updated together
        // before the listener gets the new count.
        if (mMode == LOOK) {
            openCloudAlbumBigPhotoPage(index);
        } else if (mMode == SELECT) {
            AbsImageLayout layout = (AbsImageLayout) v;
            if (mSelectImageInfos.indexOf(photoInfo) == -1) {
                mSelectImageInfos.add(photoInfo);
                mSelectCount++;
                layout.setSelect(true);
                photoInfo.setSelect(true);
            } else {
                mSelectImageInfos.remove(photoInfo);
                mSelectCount--;
                layout.setSelect(false);
                photoInfo.setSelect(false);
            }
            if (mSelectListener != null) {
                mSelectListener.onChange(mSelectCount);
            }
        }
    }

    /**
     * 开始选择
     */
    public void startSelect() {
        // Only switches the mode and reports the current count; earlier picks are kept.
        mMode = SELECT;
        if (mSelectListener != null) {
            mSelectListener.onChange(mSelectCount);
        }
    }

    /**
     * 取消选择
     */
    public void cancelSelect() {
        // Clears every pick first, which also refreshes the list, and then returns to LOOK.
        cancelSelectAll();
        mMode = LOOK;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Rebuilds the selection from every photo of every group, in group order, and replaces any
        // earlier picks so that no photo is listed twice.
        mSelectImageInfos.clear();
        for (AlbumListItem item : mItems) {
            mSelectImageInfos.addAll(item.getImages());
        }
        mSelectCount = mSelectImageInfos.size();
        selectAll(true);
        if (mSelectListener != null) {
            mSelectListener.onChange(mSelectCount);
        }
    }

    /**
     * 取消全选
     */
    public void cancelSelectAll() {
        mSelectImageInfos.clear();
        mSelectCount = 0;
        selectAll(false);
        if (mSelectListener != null) {
            mSelectListener.onChange(mSelectCount);
        }
    }


    /**
     * 获取以逗号分隔的id字符串
     */
    public String getSelectIds() {
        // Joins the ids with commas and drops the trailing comma, so ids 4, 9 and 12 give
        // "4,9,12". With nothing selected the result is an empty string.
        StringBuilder builder = new StringBuilder();
        for (PhotoInfo info : mSelectImageInfos) {
            builder.append(info.getId()).append(",");
        }
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    public int[] getSelectIdArray() {
        int[] idArray = new int[mSelectImageInfos.size()];
        for (int i = 0; i < mSelectImageInfos.size(); i++) {
            // Converts each id with Integer.valueOf, keeping the selection order.
            idArray[i] = Integer.valueOf(mSelectImageInfos.get(i).getId());
        }
        return idArray;
    }


    public List<PhotoInfo> getSelectImageInfos() {
        // Returns the adapter's own list, not a copy, so changes made through it bypass
        // mSelectCount and the photo flags.
        return mSelectImageInfos;
    }

    /**
     * 全选实现
     * @param select true-全选，false-取消全选
     */
    private void selectAll(boolean select) {
        // Sets the flag on every photo, then calls the plain notifyDataSetChanged so that visible
        // cells redraw with the new state.
        for (AlbumListItem item : mItems) {
            for (PhotoInfo photoInfo : item.getImages()) {
                photoInfo.setSelect(select);
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectCount() {
        return mSelectCount;
    }

    public void setSelectListener(SelectChangeListener selectListener) {
        mSelectListener = selectListener;
    }

    public void setLongClickListener(LongClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    public interface LongClickListener {
        void onLongClick();
    }

    /**
     * Receives the photo's global position across all groups, counting from 0.
     */
    protected abstract void openCloudAlbumBigPhotoPage(int index);

    protected int getDateTextColor() {
        return Color.parseColor("#333333");
    }

    protected int getBackgroundColor() {
        return Color.parseColor("#f0f0f0");
    }

    /**
     * Called COLUMN times for each new image row view; the returned layout supplies the image view
     * and shows the selection state.
     */
    protected abstract AbsImageLayout generateImageLayout(Context context);

    public interface SelectChangeListener {
        void onChange(int count);
    }

    protected float getDateTextSize() {
        return 16;
    }

    private static class ViewHolder {
        TextView dateView;
        LinearLayout linearLayout;
    }
}
