/*
 * A minimal binder for a remote integer callback interface: it answers interface queries with its
 * descriptor and acknowledges each callback without using the value.
 */
package app.headset;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class IntCallbackStub extends Binder implements IInterface {
    public IntCallbackStub() {
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.pvr.tobservice.interfaces.IIntCallback");
            return true;
        }
        data.enforceInterface("com.pvr.tobservice.interfaces.IIntCallback");
        data.readInt();
        reply.writeNoException();
        return true;
    }
}
