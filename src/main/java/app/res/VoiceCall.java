/*
 * Declares the voice-call operations as a binder interface whose Stub works only inside one
 * process. asInterface returns the local object that registered itself, and every method still
 * declares RemoteException, as binder interfaces do.
 */
package app.res;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.elnenor.socialitylib.bean.CallInfo;

/**
 * Control of the voice-call service (VoiceCallService).
 * The binder interface of a service in this process: asInterface gives back the service's own
 * Stub (no marshalling across processes).
 */
public interface VoiceCall extends IInterface {
    void hangUp() throws RemoteException;

    void startCall(CallInfo info) throws RemoteException;

    void setMuted(boolean muted) throws RemoteException;

    void accept() throws RemoteException;

    void decline() throws RemoteException;

    void setParties(String parties, String s) throws RemoteException;

    void setSpeakerOn(boolean on) throws RemoteException;

    void registerCallback(VoiceCallCallback callback) throws RemoteException;

    boolean isActive() throws RemoteException;

    void updateCall(CallInfo callInfo) throws RemoteException;

    abstract class Stub extends Binder implements VoiceCall {
        private static final String DESCRIPTOR = "app.res.VoiceCall";

        /**
         * Registers this object under the descriptor so that queryLocalInterface on it returns the
         * object itself.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static VoiceCall asInterface(IBinder binder) {
            if (binder == null) return null;
            // A binder from another process has no local interface, so the lookup yields nothing
            // and the call throws IllegalArgumentException rather than building a proxy; a null
            // binder returns null instead.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof VoiceCall) return (VoiceCall) local;
            throw new IllegalArgumentException("VoiceCall is served in this process only");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
