package cn.garmevio.resource.callback;

import cn.garmevio.resource.ResItem;

/**
 * Hears a resource manager's downloads: progress of one item, items added, loaded, checked,
 * failed or removed. The first argument is the id of the request.
 */
public interface ResEventListener {
    void onItemProgress(int requestId, ResItem item, int progress);

    void onItemAdded(int requestId, ResItem item);

    void onItemsLoaded(int requestId, ResItem[] items);

    void onItemsChecked(int requestId, ResItem[] items);

    void onItemsFailed(int requestId, ResItem[] items, int errorCode);

    void onItemRemoved(int requestId, ResItem item);
}
