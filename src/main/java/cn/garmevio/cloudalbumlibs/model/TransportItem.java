/*
 * Holds a titled group of transfer entries together with one status value for the whole group.
 */
package cn.garmevio.cloudalbumlibs.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class TransportItem {
    private String mTitle;
    private List<TransportImgInfo> mItems;
    /**
     * The default 0 equals UPLOADING.
     */
    private @Status int mStatus = 0;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public List<TransportImgInfo> getItems() {
        return mItems;
    }

    public void setItems(List<TransportImgInfo> mItems) {
        this.mItems = mItems;
    }
    public int getRow(){
        // One row per entry plus one extra row, so 3 items give 4 rows. mItems must be set first.
        return mItems.size() + 1;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Source retention only, so the marker does not exist at run time and does not restrict the
     * values setStatus accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {}

    /**
     * Values 0 to 3 in this order. Stored statuses depend on these numbers.
     */
    public static final int UPLOADING = 0;
    public static final int DOWNLOADING = 1;
    public static final int ERROR = 2;
    public static final int WAITTING = 3;

    public void setStatus(@Status int mStatus) {
        this.mStatus = mStatus;
    }
}
