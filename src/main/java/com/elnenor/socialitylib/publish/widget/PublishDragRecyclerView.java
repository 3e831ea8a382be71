/*
 * Drag-enabled list for the publish screen, holding up to nine media items plus a trailing add
 * placeholder, or one video item. setImageInfo turns Media into DragItemInfo entries, and
 * getImages collects the real media back in their current order. Clicks are routed by item kind to
 * the picture, add or video listeners. init creates and wires the adapter once.
 */
package com.elnenor.socialitylib.publish.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.albumlibs.model.Media;
import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.AbsDragAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.recycleview.DragRecycleView;
import cn.garmevio.recycleview.ItemClickAdapter;

import com.elnenor.socialitylib.publish.data.adapter.PublishDragAdapter;

import java.util.ArrayList;

public class PublishDragRecyclerView extends DragRecycleView {


    public PublishDragRecyclerView(@NonNull Context context) {
        super(context);
    }

    public PublishDragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PublishDragRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Guards init against repeat calls, which would otherwise build a new adapter without the
     * existing items.
     */
    private boolean initialized;
    public ArrayList<Media> getImages() {
        ArrayList<Media> medias = new ArrayList<>();
        // Every adapter item is cast to DragItemInfo; the add placeholder and items with null
        // media are skipped.
        ArrayList<AbsAdapter.ItemInfo> drags =  getAdapter().getItems();
        for(AbsAdapter.ItemInfo info:drags){
            PublishDragAdapter.DragItemInfo item = (PublishDragAdapter.DragItemInfo)info;
            if(!item.isAdd() && item.getMedia() !=null) {
                medias.add(item.getMedia());
            }
        }

        return medias;
    }

    private PictureClickListener pictureClickListener;
    private VideoPlayListener videoPlayListener;
    private VideoLongClickListener videoLongClickListener;


    @Override
    public void init(){
        if(initialized)return;
        initialized = true;
        PublishDragAdapter.DragLayoutConfig config = new PublishDragAdapter.DragLayoutConfig();
        PublishDragAdapter adapter = new PublishDragAdapter(config);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(itemLongClickListener);
        setDragAdapter(adapter);
    }

    @Override
    @NonNull
    public PublishDragAdapter getAdapter() {
        // Casts dragAdapter, so this is valid only after init has set a PublishDragAdapter.
        return (PublishDragAdapter) dragAdapter;
    }

    public void refresh(){
        getAdapter().clearItems();
    }

    public void setImageInfo(ArrayList<Media> medias) {
        // A null input becomes an empty list; otherwise the caller's own list gets the placeholder
        // appended.
        if(medias == null)medias = new ArrayList<>();
        // Fewer than 9 media get an add slot: 3 media give 4 items, while 9 media give 9 items and
        // no add slot.
        if(medias.size() <9){
            // 末尾追加“添加”占位项
            medias.add(new Media(-1L,null,null,0,0,null,-1));
        }
        ArrayList items = new ArrayList<>();
        for(Media info : medias){
            PublishDragAdapter.DragItemInfo item = new PublishDragAdapter.DragItemInfo();
            // id -1 marks the placeholder, which can neither be dragged nor accept a drop.
            if(info.id == -1L){
                item.setCanDrop(false);
                item.setCanDrag(false);
                item.setAdd(true);
            }else{
                item.setCanDrag(true);
                item.setCanDrop(true);
            }
            item.setMedia(info);
            items.add(item);
        }
        PublishDragAdapter adapter = getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void addVideo(String path,String firstFramePath) {
        ArrayList list = new ArrayList<>();
        PublishDragAdapter.DragItemInfo info = new PublishDragAdapter.DragItemInfo();
        // Replaces every item with one video item that can neither be dragged nor dropped on.
        Media media =new Media(0,"video/mp4",path,0,0,null,0);
        info.setCanDrag(false);
        info.setCanDrop(false);
        info.setMedia(media);
        info.setFirstFramePath(firstFramePath);
        list.add(info);
        PublishDragAdapter adapter = getAdapter();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private AbsAdapter.OnItemLongClickListener itemLongClickListener = new AbsAdapter.OnItemLongClickListener() {

        @Override
        public boolean onLongClick(AbsAdapter.ItemInfo itemInfo, int i) {
            PublishDragAdapter.DragItemInfo dragItemInfo = (PublishDragAdapter.DragItemInfo) itemInfo;
            // Video long clicks are consumed even with no listener set, and other items return
            // false.
            if(dragItemInfo.isVideo()){
                if(videoLongClickListener != null){
                    videoLongClickListener.onVideoLongClick();
                }
                return true;
            }

            return false;
        }
    };

    private AbsAdapter.OnItemClickListener itemClickListener = new ItemClickAdapter(){


        @Override
        public void onItemSelected(AbsAdapter.ItemInfo info, int position) {

            // Add items report whether no real media remain. For pictures the adapter position
            // indexes the same item in getImages, because setImageInfo puts the placeholder last.
            PublishDragAdapter.DragItemInfo item = (PublishDragAdapter.DragItemInfo) info;
            if(item.isVideo()){
                if(videoPlayListener !=null){
                    videoPlayListener.onVideoPlay(item.getPath(),item.getFirstFramePath());
                }
            }else if(item.isAdd()){
                if(pictureClickListener!=null){
                    pictureClickListener.onEmptyStateChanged(getImages().isEmpty());
                }
            }else{
                if(pictureClickListener !=null){
                    pictureClickListener.onPictureClick(getImages(),position);
                }
            }

        }

        @Override
        public void onChildItemClick(BaseExAdapter.ItemInfo info, int rawX, int rawY) {

        }
    };

    public void setOnDragCallBack(AbsDragAdapter.DragListener listener){
        // Uses dragAdapter directly, so init must have run first.
        dragAdapter.setDragListener(listener);
    }

    public void setOnPictureSeeClickListener(PictureClickListener listener){
        pictureClickListener = listener;
    }
    public void setOnVideoPlayClickListener(VideoPlayListener listener){
        videoPlayListener = listener;
    }

    public void setOnVideoLongClickDelectListener(VideoLongClickListener videoLongDelectListener) {
        this.videoLongClickListener = videoLongDelectListener;
    }

    public interface PictureClickListener{
        void onPictureClick(ArrayList<Media> medias, int position);
        void onEmptyStateChanged(boolean isEmpty);
    }

    public interface VideoPlayListener{
        void onVideoPlay(String path,String firstFramePath);
    }

    public interface VideoLongClickListener{
        void onVideoLongClick();
    }
}
