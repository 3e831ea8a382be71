package app.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Control of the video compression services (VideoCompService, OpusVideoCompService).
 * The binder interface of a service in this process: asInterface gives back the service's own
 * Stub (no marshalling across processes).
 */
public interface VideoCompInterface extends IInterface {
    void startComp(long timestamp, String path, CompCallback cb) throws RemoteException;

    void setCallback(CompCallback cb) throws RemoteException;

    abstract class Stub extends Binder implements VideoCompInterface {
        private static final String DESCRIPTOR = "app.res.VideoCompInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VideoCompInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VideoCompInterface) return (VideoCompInterface) local;
            throw new IllegalArgumentException("VideoCompInterface is served in this process only");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
