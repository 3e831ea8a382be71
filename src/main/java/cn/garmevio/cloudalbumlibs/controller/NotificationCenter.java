/*
 * Acts as a process-wide event bus: observers register for integer event ids, and postNotification
 * calls each registered NotificationDelegate synchronously on the posting thread. addObserver and
 * removeObserver are synchronized on the instance, and postNotification copies the list under the
 * same lock. The observer map belongs to one instance, so registrations are lost once release()
 * drops it and getInstance() creates a new center.
 */
package cn.garmevio.cloudalbumlibs.controller;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {
    /**
     * Double-checked locking on the class. Instance is volatile, so the unlocked first check sees
     * a fully built object.
     */
    public static NotificationCenter getInstance(){
        if (Instance == null) {
            synchronized (NotificationCenter.class) {
                if (Instance == null) {
                    Instance = new NotificationCenter();
                }
            }
        }
        return Instance;
    }
    //云相册内事件的id
    private static int totalEvents = 1;
    /**
     * Ids are counted from 1 in declaration order when the class initialises: CREATE_ALBUM_SUCCESS
     * is 1, CREATE_ALBUM_FAULURE 2, and so on up to GET_CLOUD_STORAGE_INFO_FAILURE at 11. Adding
     * or moving a line renumbers every id below it, and totalEvents must stay declared above them.
     */
    public static final int CREATE_ALBUM_SUCCESS = totalEvents++;
    public static final int CREATE_ALBUM_FAULURE= totalEvents++;
    public static final int UPDATE_ALBUM_SUCCESS= totalEvents ++;
    public static final int UPDATE_ALBUM_FAILURE = totalEvents++;
    public static final int GET_ALBUM_FROM_SERVER_SUCCESSFUL = totalEvents++;
    public static final int GET_ALBUM_FROM_SERVER_FAILURE = totalEvents++;
    public static final int REFRESH_ALBUM_FROM_SERVER_SUCCESSFUL = totalEvents++;
    public static final int REFRESH_ALBUM_FROM_SERVER_FAILURE = totalEvents++;
    public static final int REFRESH_ALBUM_FRAME = totalEvents++;
    public static final int GET_CLOUD_STORAGE_INFO_SUCCESSFUL = totalEvents++;
    public static final int GET_CLOUD_STORAGE_INFO_FAILURE = totalEvents++;

    private static volatile NotificationCenter Instance;

    /**
     * 分发所有事件
     *
     * @param eventId
     * @param args
     */
    public void postNotification(int eventId, Object... args) {
        // Posts come from the controller's worker threads, so observers are delivered from a copy
        // of the list taken under the lock; adding or removing observers during a post, including
        // an observer removing itself in its callback, is safe. Every observer must implement
        // NotificationDelegate or the cast fails.
        ArrayList<Object> objects;
        // Uses the same monitor as the synchronized addObserver and removeObserver, so the
        // snapshot never sees a list halfway through a change.
        synchronized (this) {
            objects = observers.get(eventId);
            objects = objects == null ? null : new ArrayList<Object>(objects);
        }
        // A missing list and an emptied list are treated alike: nothing is delivered.
        if (objects != null && objects.isEmpty() == false) {
            for (Object obj : objects) {
                ((NotificationDelegate) obj).didReceivedNotification(eventId, args);
            }

        }
    }
    /**
     * Receives the posted id together with the poster's varargs, passed on unchanged. Meaning and
     * order of the arguments depend on the id.
     */
    public interface NotificationDelegate {
        void didReceivedNotification(int id, Object... args);
    }
    //监听
    private SparseArray<ArrayList<Object>> observers = new SparseArray<ArrayList<Object>>();
    //添加监听
    public synchronized void addObserver(Object observer, int eventId) {
        // The list for an id is created on the first registration and is kept even after every
        // observer has been removed.
        ArrayList<Object> objects = observers.get(eventId);
        if(objects == null){
            observers.put(eventId,(objects = new ArrayList<Object>()));
        }
        // contains uses equals, so registering the same observer twice for an id still gets it a
        // single callback per post.
        if (objects.contains(observer)) {
            return;
        }
        objects.add(observer);
    }
    //移除监听
    public synchronized void removeObserver(Object observer,int eventId){
        // Removing an observer that was never added, or from an id with no list, does nothing.
        ArrayList<Object> objects = observers.get(eventId);
        if(objects != null){
            objects.remove(observer);
        }
    }
    /**
     * After this, getInstance creates a new center with no observers, so earlier registrations
     * must be made again.
     */
    public void release(){
        Instance = null;
    }
}
