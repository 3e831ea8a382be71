/*
 * Feeds a list of album folders to an Android list or grid, one AlbumFolderCell per entry, and
 * treats position 0 differently from the rest. getView builds a cell through
 * inflatedViewAndBlindViewHolder the first time a row appears, keeps its child views in a
 * FolderViewHolder tag and reuses them when the cell is recycled. Covers are loaded through the
 * two overridable displayImage methods, and updateAlbumList swaps in a new list and refreshes.
 */
package cn.garmevio.cloudalbumlibs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.cloudalbumlibs.model.FolderInfo;
import cn.garmevio.cloudalbumlibs.utils.ImageLoader;
import cn.garmevio.cloudalbumlibs.view.cell.AlbumFolderCell;

import java.util.ArrayList;
import java.util.List;

public class AbsAlbumFolderAdapter extends BaseAdapter{

    private Context mContext;

    /**
     * May be null, in which case getCount reports 0 and getItem returns null; the caller's list is
     * held by reference.
     */
    private List<FolderInfo> mFolderList;

    public AbsAlbumFolderAdapter(Context context, List<FolderInfo> folderList) {
        mContext = context;
        mFolderList = folderList;
    }

    public void updateAlbumList(List<FolderInfo> folders) {
        mFolderList = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFolderList == null ? 0 : mFolderList.size();
    }

    /**
     * Collects folder names in list order but skips position 0, so folders A, B, C give [B, C]; a
     * null or empty list gives an empty result.
     */
    public List<String> getFoldNameList() {
        List<String> foldNameList = new ArrayList<String>();
        if (mFolderList != null) {
            for (int i = 0; i < mFolderList.size(); i++) {
                if (i != 0) {
                    foldNameList.add(mFolderList.get(i).name);
                }
            }
        }
        return foldNameList;
    }

    @Override
    public Object getItem(int index) {
        return mFolderList == null ? null : mFolderList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        FolderInfo folderInfo = mFolderList.get(index);
        FolderViewHolder holder;
        if (convertView == null) {
            holder = new FolderViewHolder();
            convertView = inflatedViewAndBlindViewHolder(convertView, holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }
        int photoCount = 0;
        // Position 0 shows only its cover, loaded with default resource 0. Visibility is set again
        // in both branches because a recycled cell may still carry the other branch's state.
        if (index == 0) {
            holder.photoCount.setVisibility(View.GONE);
            holder.folderName.setVisibility(View.INVISIBLE);
            holder.shadow.setVisibility(View.GONE);
            displayImage(folderInfo.getCoverImgUrl(), holder.cover, 0);
        } else {
            holder.photoCount.setVisibility(View.VISIBLE);
            holder.folderName.setVisibility(View.VISIBLE);
            // A null or empty count string leaves photoCount at 0, which hides the shadow; a
            // non-numeric string makes Integer.parseInt throw NumberFormatException.
            if (folderInfo.getPhotoCount() != null && !TextUtils.isEmpty(folderInfo.getPhotoCount())) {
                photoCount = Integer.parseInt(folderInfo.getPhotoCount());
            }
            holder.shadow.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
            holder.photoCount.setText(String.valueOf(photoCount));
            holder.folderName.setText(folderInfo.getName());
            displayImage(folderInfo.getCoverImgUrl(), holder.cover);
        }
        return convertView;
    }

    protected void displayImage(String url, ImageView imageView) {
        ImageLoader.displayImage(mContext, url, imageView);
    }

    protected  void displayImage(String url, ImageView imageView, int defaultRes) {
        ImageLoader.displayImage(mContext, url, defaultRes, imageView);
    }

    /**
     * Ignores the incoming convertView and builds a new AlbumFolderCell, copies its four child
     * views into the holder and stores the holder as the tag so later getView calls can read it
     * back.
     */
    protected View inflatedViewAndBlindViewHolder (View convertView, FolderViewHolder holder) {
        convertView = new AlbumFolderCell(mContext);
        AlbumFolderCell targetView = (AlbumFolderCell) convertView;
        holder.cover =  targetView.coverView;
        holder.photoCount =  targetView.photoNumber;
        holder.folderName =  targetView.titleView;
        holder.shadow = targetView.decoratedView;
        convertView.setTag(holder);
        return convertView;
    }

    protected static class FolderViewHolder {
        ImageView cover;
        TextView photoCount;
        TextView folderName;
        ImageView shadow;
    }
}
