package app.video.decode;

/**
 * An empty Runnable; running it has no effect. Marker declares no members.
 */
public class TaskHolder implements Runnable {

    public static class Marker{
    }

    @Override
    public void run() {

    }
}
