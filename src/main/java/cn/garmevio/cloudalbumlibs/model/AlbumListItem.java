/*
 * Holds one dated group of photos and splits it into rows of three for display.
 */
package cn.garmevio.cloudalbumlibs.model;

import java.util.ArrayList;
import java.util.List;

public class AlbumListItem {
    private String mDate;
    private List<PhotoInfo> mImages;


    public String getDate() {
        return mDate;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public List<PhotoInfo> getImages() {
        return mImages;
    }

    public void setImages(ArrayList<PhotoInfo> mImages) {
        this.mImages = mImages;
    }

    public int getRowCount(){
        // Image rows plus one extra row. With 7 images this is (6)/3+1 = 3 image rows, plus 1,
        // giving 4. An empty list gives 2, because -1/3 truncates to 0. mImages must be set first.
        return (mImages.size() - 1)  / 3 + 1 + 1;
    }
    public List<PhotoInfo> getRowImages(int row){
        List<PhotoInfo> list = new ArrayList<>();
         // Image rows are numbered from 1. Row 3 of 7 images starts at index 6, and its end of 9
         // is clamped to 7, so it holds one image.
         int startIndex = (row - 1) * 3;
         int endIndex = startIndex + 3;
         if (endIndex > mImages.size()){
             endIndex = mImages.size();
         }
        for (int i = startIndex; i < endIndex; i++){
            list.add(mImages.get(i));
        }
        return list;
    }
}
