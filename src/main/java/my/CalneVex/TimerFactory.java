/*
 * Runs a listener repeatedly at a fixed interval, keyed by an integer id handed back by setTimer
 * and later passed to killTimer. Each timer fires on a background Timer thread, and its task posts
 * the listener call to a Handler so it runs on the thread that called setTimer. The static list
 * and id counter are shared by all calls.
 */
package my.CalneVex;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TimerFactory {

    public static interface OnTimerListener {
        public void OnTimer();
    }

    private static int nextId = 1;
    private static ArrayList<TimerInfo> timers = new ArrayList<TimerInfo>();

    public static int setTimer( OnTimerListener listener, int interval ) {
        // Bad input schedules nothing and returns -1, which killTimer ignores.
        if( listener == null || interval <= 0 )
            return -1;

        TimerInfo timerInfo = new TimerInfo();
        timerInfo.listener = listener;
        timerInfo.interval = interval;

        timerInfo.id = nextId;

        // A Handler built this way binds to the calling thread's Looper, so setTimer must be
        // called on a thread that has one.
        timerInfo.handler = new Handler();

        timerInfo.timer = new Timer();
        timerInfo.timerTask = new TimerTaskEx();
        timerInfo.timerTask.handler = timerInfo.handler;
        timerInfo.timerTask.listener = timerInfo.listener;

        // The first tick comes after one interval, then every interval milliseconds: 500 gives
        // ticks at 500, 1000, 1500.
        timerInfo.timer.schedule( timerInfo.timerTask, interval, interval );

        // Ids count up from 1; after Integer.MAX_VALUE - 1 the modulo wraps the next id to 0.
        nextId = ( nextId + 1 ) % Integer.MAX_VALUE;

        timers.add( timerInfo );
        return timerInfo.id;
    }

    public static void killTimer( int id ) {
        if( id < 0 )
            return;

        int count = timers.size();
        // Only the first timer with a matching id is stopped and removed; an unknown id changes
        // nothing.
        for( int i = 0; i < count; i++ ) {
            TimerInfo timerInfo = timers.get( i );
            if( timerInfo.id == id ) {
                if( timerInfo.timer != null ) {
                    timerInfo.timer.cancel();
                    timerInfo.timerTask.cancel();

                    // Clearing these makes a tick already running on the Timer thread skip
                    // posting.
                    timerInfo.timerTask.listener = null;
                    timerInfo.timerTask.handler = null;

                    timerInfo.timer = null;
                    timerInfo.listener = null;
                    timerInfo.id = -1;
                }

                timers.remove( i );
                break;
            }
        }
    }

    /** One running timer: its id, interval, listener and the Timer and task that run it. */
    private static class TimerInfo {
        int id;
        int interval;
        OnTimerListener listener;
        Handler handler;
        Timer timer;
        TimerTaskEx timerTask;
    }

    /** Runs the listener on the handler's thread at each tick. */
    private static class TimerTaskEx extends TimerTask {
        Handler handler;
        OnTimerListener listener;

        @Override
        public void run() {
            // Reading into locals keeps the null check and the call on the same values even if
            // killTimer clears the fields meanwhile; a callback already posted still runs.
            final Handler h = handler;
            final OnTimerListener l = listener;
            if (h != null && l != null) {
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        l.OnTimer();
                    }
                });
            }
        }
    }
}
