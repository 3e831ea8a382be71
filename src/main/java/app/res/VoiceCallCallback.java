package app.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Events of the voice-call service back to VoiceCallManager.
 * The binder interface of a service in this process: asInterface gives back the service's own
 * Stub (no marshalling across processes).
 */
public interface VoiceCallCallback extends IInterface {
    void onStateChanged(int state) throws RemoteException;

    void onRouteChanged(int uid, int value) throws RemoteException;

    void onError(int uid, int elapsed) throws RemoteException;

    void onNotify(String channel, int uid, int elapsed) throws RemoteException;

    void onTimeUpdate(int uid, int txQuality, int rxQuality) throws RemoteException;

    void onEnded() throws RemoteException;

    abstract class Stub extends Binder implements VoiceCallCallback {
        private static final String DESCRIPTOR = "app.res.VoiceCallCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VoiceCallCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VoiceCallCallback) return (VoiceCallCallback) local;
            throw new IllegalArgumentException("VoiceCallCallback is served in this process only");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
