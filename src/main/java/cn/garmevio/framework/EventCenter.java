package cn.garmevio.framework;

/**
 * The app's event bus under the name the share and album code use: listeners and events go
 * through {@link EventHub}, so both names reach the same listeners (on the main thread).
 */
public class EventCenter {

    public interface OnEventListener extends EventHub.HubListener {
        void onEvent(int eventID, Object[] args);

        @Override
        default void onHubEvent(int eventID, Object[] params) {
            onEvent(eventID, params);
        }
    }

    public static void addListener(OnEventListener listener) {
        EventHub.addListener(listener);
    }

    public static void removeListener(OnEventListener listener) {
        EventHub.removeListener(listener);
    }

    public static void sendEvent(int eventID, Object... args) {
        EventHub.notifyListeners(eventID, args);
    }
}
