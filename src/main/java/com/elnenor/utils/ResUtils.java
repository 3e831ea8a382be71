/*
 * Classifies resources and relays resource events. checkResources sorts a list by getResState into
 * three counters held in static fields, so getRemoteCount reports the counts from the most recent
 * call. ResCallbackForwarder passes each ResEventListener event on to a ResListener until release
 * is called.
 */
package com.elnenor.utils;

import cn.garmevio.resource.BaseRes;
import cn.garmevio.resource.ResItem;
import cn.garmevio.resource.callback.ResEventListener;

import com.elnenor.resource.ResourceManager;

import java.util.ArrayList;

public class ResUtils {
    private static int localCount;
    private static int cachedCount;
    private static int remoteCount;

    public static int getResState(BaseRes res) {
        // A null resource gives -1; type 4 asks ResourceManager for its state by id and class, and
        // any other type reports 0.
        int result = -1;
        if (res != null) {
            if (res.m_type == 4) {
                result = ResourceManager.getInstance().getResourceState(res.m_id, res.getClass());
            } else {
                result = 0;
            }
        }
        return result;
    }

    public static int checkResources(ArrayList<? extends BaseRes> resItems, ArrayList<Integer> remoteArr) {
        localCount = 0;
        cachedCount = 0;
        remoteCount = 0;
        // A null or empty list returns 201, the same code as an all-local list, after the counters
        // have been reset.
        if (resItems == null || resItems.size() == 0)
            return 201;
        int s = resItems.size();
        for (int i = 0; i < s; ++i) {
            int state = getResState(resItems.get(i));
            // Any nonzero state, including -1 from a null element, counts as cached; a zero state
            // counts as local for type 4 and as remote otherwise, with remote ids added to
            // remoteArr when one is given.
            if (state != 0) {
                cachedCount++;
            } else if (resItems.get(i).m_type == 4) {
                localCount++;
            } else {
                remoteCount++;
                if (remoteArr != null)
                    remoteArr.add(resItems.get(i).m_id);
            }
        }
        // Codes are checked in priority order: 202 if anything is cached, 203 if all are remote,
        // 201 if all are local, else 204. For example, two remote items and one local item give
        // 204.
        if (cachedCount != 0)
            return 202;
        if (remoteCount == resItems.size())
            return 203;
        if (localCount == resItems.size())
            return 201;
        return 204;
    }

    public static int getRemoteCount() {
        return remoteCount;
    }

    public static class ResCallbackForwarder implements ResEventListener {
        Object pendingTag;
        int[] pendingIds;
        int pendingIndex = -1;
        ResListener listener;

        public ResCallbackForwarder(ResListener listener) {
            this.listener = listener;
        }

        private void clearPending() {
        }

        /**
         * After release, the forwarder drops every later event instead of delivering it.
         */
        public void release() {
            listener = null;
            pendingTag = null;
        }

        @Override
        public void onItemProgress(int requestId, ResItem resItem, int progress) {
            if (listener != null) {
                listener.onItemProgress(requestId, resItem, progress);
            }
        }

        @Override
        public void onItemAdded(int requestId, ResItem resItem) {
            if (listener != null) {
                listener.onItemAdded(requestId, resItem);
            }
        }

        @Override
        public void onItemsLoaded(int requestId, ResItem[] resItems) {
            if (pendingIds != null && pendingIndex != -1) {
                clearPending();
            }
            if (listener != null) {
                listener.onItemsLoaded(requestId, resItems);
            }
        }

        @Override
        public void onItemsChecked(int requestId, ResItem[] resItems) {
            if (listener != null) {
                listener.onItemsChecked(requestId, resItems);
            }
        }

        @Override
        public void onItemsFailed(int requestId, ResItem[] resItems, int errorCode) {
            if (listener != null) {
                listener.onItemsFailed(requestId, resItems, errorCode);
            }
        }

        @Override
        public void onItemRemoved(int requestId, ResItem resItem) {
            if (listener != null) {
                listener.onItemRemoved(requestId, resItem);
            }
        }
    }

    public interface ResListener {
        void onItemAdded(int index, ResItem item);

        void onItemsLoaded(int index, ResItem[] item);

        void onItemsChecked(int index, ResItem[] item);

        void onItemsFailed(int index, ResItem[] items, int act);

        void onItemRemoved(int index, ResItem item);

        void onItemProgress(int index, ResItem item, int percent);
    }
}
