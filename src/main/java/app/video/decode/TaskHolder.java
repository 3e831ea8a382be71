package app.video.decode;

/**
 * An empty Runnable; running it has no effect. Marker declares no members.
 */
public class TaskHolder implements Runnable {

    public static class Marker{
        /** Called right before the holder's user draws. */
        public void onDraw() {
        }
    }

    private final java.util.List<Marker> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void removeListener(Marker marker) {
        listeners.remove(marker);
    }

    /** Runs the held task on the calling thread. */
    public void use() {
        run();
    }

    @Override
    public void run() {

    }
}
