/*
 * Lists transfer groups as rows. Each TransportItem gives a title row at offset 0, followed by one
 * row per TransportImgInfo. A row is located by walking mItems and subtracting each group's
 * getRow(). getView inflates a title or image layout and passes the fresh views once to the
 * initTitle and initTransportItem hooks; the abstract showTitle and showItem then fill the views
 * on every bind. mSelectItems holds the chosen images: selectAll fills it with the images canEdit
 * accepts, cancelSelectAll and exitEdit empty it, and each of these reports the new count to
 * SelectListener and refreshes the list.
 */
package cn.garmevio.cloudalbumlibs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.R;
import cn.garmevio.cloudalbumlibs.model.TransportImgInfo;
import cn.garmevio.cloudalbumlibs.model.TransportItem;
import cn.garmevio.cloudalbumlibs.view.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AbsTransportAdapter extends BaseAdapter{

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_IMG = 1;

    public static final int NONE = 0;   //无
    public static final int EDIT = 1;   //编辑状态

    /**
     * Protected so subclasses can read it when showing rows; within this class only startEdit and
     * exitEdit change it.
     */
    protected int mMode = NONE;
    protected List<TransportItem> mItems;
    protected List<TransportImgInfo> mSelectItems = new ArrayList<>();  //存放选中图片
    protected Context mContext;

    protected SelectListener mListener;

    public AbsTransportAdapter(Context context, List<TransportItem> items) {
        mContext = context;
        mItems = items;
    }


    @Override
    public int getItemViewType(int index) {
        for (TransportItem item : mItems) {
            if (index - item.getRow() < 0) {
                break;
            }
            index -= item.getRow();
        }
        // Offset 0 inside a group is its title row, and any other offset is an image row.
        return index == 0 ? TYPE_TITLE : TYPE_IMG;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (TransportItem item : mItems) {
            count += item.getRow();
        }
        // Unlike the album list there is no empty-state row, so an empty mItems gives a count of
        // 0.
        return count;
    }

    @Override
    public TransportItem getItem(int index) {
        int pos = 0;
        for (TransportItem item : mItems) {
            if (index - item.getRow() < 0) {
                break;
            }
            pos++;
            index -= item.getRow();
        }
        // An index past the last row leaves pos equal to mItems.size(), so the method returns null
        // instead of throwing.
        if (pos >= mItems.size()) {
            return null;
        }
        return mItems.get(pos);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public boolean isEnabled(int index) {
        return false;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // Keeps the global position in i for getItemViewType, getItem and itemClick, while the
        // walk turns index into the offset within the group.
        int i = index;
        for (TransportItem item : mItems) {
            if (index - item.getRow() < 0) {
                break;
            }
            index -= item.getRow();
        }
        int type = getItemViewType(i);
        TransportItem item = getItem(i);
        if (type == TYPE_TITLE) {
            /***********************显示title******************************************/
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_item_upload_list_title, parent, false);
                convertView.setBackgroundColor(getTitleItemBackgroundColor());

                holder = new ViewHolder();
                holder.icon = (ImageView)(convertView.findViewById(R.id.iv_icon));
                holder.tip = (TextView)(convertView.findViewById(R.id.tv_tip));
                holder.message = (TextView)(convertView.findViewById(R.id.tv_message));
                initTitle(convertView, holder.icon, holder.tip, holder.message);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            showTitle(holder, item.getTitle(), item.getStatus());
        } else if (type == TYPE_IMG) {
            /***********************显示图片item************************************************/
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.cloudalbum_item_upload_list, parent, false);
                convertView.setBackgroundColor(getImgItemBackgroundColor());

                holder = new ViewHolder();
                holder.image = (ImageView)(convertView.findViewById(R.id.iv_image));
                holder.name = (TextView)(convertView.findViewById(R.id.tv_img_name));
                holder.path = (TextView) convertView.findViewById(R.id.tv_path);
                holder.size = (TextView)(convertView.findViewById(R.id.tv_size));
                holder.size2 = (TextView)(convertView.findViewById(R.id.tv_size2));
                holder.progress = (ProgressView) (convertView.findViewById(getProgressView() == 0 ? R.id.progress2 : R.id.progress1));
                holder.progress.setVisibility(View.VISIBLE);

                holder.unSelect = (ImageView)(convertView.findViewById(R.id.iv_unselect));
                holder.selected = convertView.findViewById(R.id.iv_selected);
                holder.selectedBg = (ImageView)(convertView.findViewById(R.id.iv_selected_bg));

                // These hooks run only when a view is first inflated, so they suit one-time
                // styling; content that changes per row belongs in showTitle and showItem.
                initTransportItem(convertView, holder.progress, holder.image, holder.name, holder.path, holder.size, holder.unSelect, holder.selected, holder.selectedBg);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The offset counts the title row, so offset 1 maps to the group's first image at list
            // index 0.
            showItem(holder, item.getItems().get(index - 1), item.getStatus());

            final int position = i;
            final int row = index;
            // The listener is replaced on every bind because it captures the row now shown.
            // itemClick receives the global position and the image's offset within its group,
            // which is 1 for the first image.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(position, row);
                }
            });

        }
        return convertView;
    }

    protected void initTitle(View convertView, ImageView icon, TextView tip, TextView message) {}
    protected void initTransportItem(
            View convertView, ProgressView progress, ImageView image, TextView name,
            TextView path, TextView size, ImageView unSelect, View selected,
            ImageView selectedBg
    ) {}


    /**
     * 显示标题
     */
    protected abstract void showTitle(ViewHolder holder, String msg, int status);

    /**
     * 显示图片item
     */
    protected abstract void showItem(ViewHolder holder, TransportImgInfo item, int status);

    protected abstract void itemClick(int pos, int i);

    protected static class ViewHolder {
        public ImageView image;
        public ImageView icon;
        public TextView name;
        public TextView path;
        public TextView size;
        public TextView size2;
        public TextView message;
        public TextView tip;
        public ProgressView progress;
        public ImageView unSelect;
        public View selected;
        public ImageView selectedBg;
    }


    public void startEdit() {
        mMode = EDIT;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }


    /**
     * Flags every image as selected, but adds to mSelectItems only those that canEdit allows for
     * their group's status, so the reported count can be lower than the number of flagged images.
     */
    public void selectAll() {
        selectAll(true);
        mSelectItems.clear();
        for (TransportItem item : mItems) {
            for (TransportImgInfo info : item.getItems()) {
                if (canEdit(info, item.getStatus())) {
                    mSelectItems.add(info);
                }
            }
        }
        if (mListener != null) {
            mListener.onChange(mSelectItems.size());
        }
        notifyDataSetChanged();
    }

    public void exitEdit() {
        // The mode is reset before clearing, so the refresh inside cancelSelectAll already draws
        // the normal mode.
        mMode = NONE;
        cancelSelectAll();
    }

    public void cancelSelectAll() {
        selectAll(false);
        mSelectItems.clear();
        if (mListener != null) {
            mListener.onChange(0);
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the flags; callers update mSelectItems and refresh the list themselves.
     */
    private void selectAll(boolean select) {
        for (TransportItem item : mItems) {
            for (TransportImgInfo info : item.getItems()) {
                info.setSelect(select);
            }
        }
    }

    public int getSelectCount() {
        return mSelectItems.size();
    }

    public List<TransportImgInfo> getSelectItems() {
        return mSelectItems;
    }

    public interface SelectListener {
        void onChange(int count);
    }

    protected abstract boolean canEdit(TransportImgInfo info, int status);

    protected String getSizeString(String size) {
        // Treats size as a byte count. Below 1024*1024 it prints whole kilobytes, truncated, so
        // 1536 gives "1K" and 500 gives "0K". Otherwise it prints megabytes with one decimal, so
        // 1572864 gives "1.5M". A non-numeric string makes Long.valueOf throw
        // NumberFormatException.
        Long s = Long.valueOf(size);
        if (s < 1024 * 1024L) {
            return String.format(Locale.getDefault(), "%dK", s / 1024);
        }
        return String.format(Locale.getDefault(), "%.1fM", s / (1024 * 1024.0));
    }

    public void setSelectListener(SelectListener listener) {
        mListener = listener;
    }

    /**
     * Selects the progress view that getView shows: 0 picks progress2, and any other value picks
     * progress1.
     */
    protected int getProgressView() {
        return 0;
    }

    protected int getFillColor() {
        return Color.parseColor("#32bea0");
    }

    protected int getTitleItemBackgroundColor() {
        return  Color.parseColor("#f0f0f0");
    }

    protected int getImgItemBackgroundColor() {
        return  Color.parseColor("#ffffff");
    }
}
