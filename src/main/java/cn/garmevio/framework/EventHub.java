/*
 * Process-wide publish and subscribe hub backed by one static listener list. notifyListeners posts
 * to the main looper, so every onHubEvent runs on the UI thread after the call has returned.
 * Listeners are called in list order; insertListener with atFirst lets a listener be called before
 * the ones already registered. Event id 0 is dropped without posting.
 */
package cn.garmevio.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class EventHub
{
    public interface HubListener
    {
        void onHubEvent(int eventID, Object[] params);
    }

    private static final ArrayList<HubListener> listeners = new ArrayList<HubListener>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void addListener(HubListener variator)
    {
        EventHub.insertListener(variator, false);
    }

    public static void insertListener(HubListener variator, boolean atFirst)
    {
        synchronized (EventHub.listeners)
        {
            // Duplicates are ignored, so a listener registered twice gets each event once, and
            // atFirst does not move a listener that is already present.
            if(!EventHub.listeners.contains(variator))
            {
                if(atFirst)
                {
                    EventHub.listeners.add(0, variator);
                }
                else
                {
                    EventHub.listeners.add(variator);
                }
            }
        }
    }

    public static void notifyListeners(final int eventID, final Object... params)
    {
        if(eventID != 0) //0表示不发
        {
            // The params array is captured as passed, so listeners see its contents as they are
            // when the runnable runs, not when notify was called.
            EventHub.handler.post(new Runnable() {
                @Override
                public void run()
                {
                    synchronized (EventHub.listeners)
                    {
                        // Looping over a snapshot array lets a listener add or remove listeners
                        // during dispatch without a ConcurrentModificationException. The lock is
                        // reentrant on the main thread, so such calls do not block, but they only
                        // take effect for the next event.
                        for (HubListener variator : EventHub.listeners.toArray(new HubListener[EventHub.listeners.size()]))
                        {
                            if(variator != null)
                            {
                                variator.onHubEvent(eventID, params);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public static void removeListener(HubListener variator)
    {
        synchronized (EventHub.listeners)
        {
            EventHub.listeners.remove(variator);
        }
    }
}
