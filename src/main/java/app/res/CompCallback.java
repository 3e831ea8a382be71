package app.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Progress and result of one video compression.
 * The binder interface of a service in this process: asInterface gives back the service's own
 * Stub (no marshalling across processes).
 */
public interface CompCallback extends IInterface {
    void onProgress(long id, int progress, int total) throws RemoteException;

    void onMessage(long id, int error, String path, boolean complete) throws RemoteException;

    abstract class Stub extends Binder implements CompCallback {
        private static final String DESCRIPTOR = "app.res.CompCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CompCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof CompCallback) return (CompCallback) local;
            throw new IllegalArgumentException("CompCallback is served in this process only");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
