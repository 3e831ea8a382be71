/*
 * Bounded first-in first-out buffer of objects that drops the oldest entries when it is over
 * capacity, so it keeps only the newest MAX_SIZE items. All its methods synchronize on the
 * instance.
 */
package cn.garmevio.tianutils;

import java.util.ArrayList;

public class ProcessQueue {
    /**
     * Capacity; SetQueueSize keeps it at least 1, e.g. 0 becomes 1.
     */
    public int MAX_SIZE = 1;
    private ArrayList<Object> items = new ArrayList<Object>();

    public synchronized void SetQueueSize(int queue_size) {
        MAX_SIZE = queue_size > 0 ? queue_size : 1;
        int size = items.size();
        if (size > MAX_SIZE) {
            int del_size = size - MAX_SIZE;
            for (int i = 0; i < del_size; i++) {
                items.remove(0);
            }
        }
    }

    public synchronized void AddItem(Object obj) {
        items.add(obj);
        if (items.size() > MAX_SIZE) {
            items.remove(0);
        }
    }

    /**
     * Removes and returns the oldest item, or null when the queue is empty.
     */
    public synchronized Object GetItem() {
        Object obj = null;
        if (items.size() > 0) {
            obj = items.get(0);
            items.remove(0);
        }
        return obj;
    }

    public synchronized int GetSize() {
        return items.size();
    }

    public synchronized void ClearAll() {
        items.clear();
    }
}
