/*
 * Binder interface for asking a remote service for install-referrer data as a Bundle.
 * Stub.asInterface turns an IBinder into an implementation. A same-process object is returned
 * directly. Otherwise a Proxy wraps the binder and marshals each call into parcels. The descriptor
 * string must match the remote service's descriptor, because it is both the local lookup key and
 * the token the Proxy writes first.
 */
package installreferrer.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInstallReferrerService extends IInterface {
    Bundle getInstallReferrer(Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IInstallReferrerService {

        public static IInstallReferrerService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The local object is used only if it is registered under this descriptor and
            // implements this interface. Otherwise calls go through Proxy.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            if (queryLocalInterface != null && (queryLocalInterface instanceof IInstallReferrerService)) {
                return (IInstallReferrerService) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        static final class Proxy implements IInstallReferrerService {
                private IBinder remote;

                Proxy(IBinder iBinder) {
                    this.remote = iBinder;
                }

                @Override
                public IBinder asBinder() {
                    return this.remote;
                }

                @Override
                public Bundle getInstallReferrer(Bundle bundle) throws RemoteException {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
                        // A leading int marks presence: 1 followed by the bundle, or 0 for null.
                        // The reply is decoded the same way below.
                        if (bundle != null) {
                            obtain.writeInt(1);
                            bundle.writeToParcel(obtain, 0);
                        } else {
                            obtain.writeInt(0);
                        }
                        // Transaction code 1 selects getInstallReferrer on the remote side. Flags
                        // 0 make it a blocking call that waits for the reply.
                        this.remote.transact(1, obtain, obtain2, 0);
                        // Rethrows any exception the remote side wrote into the reply, before the
                        // result is read.
                        obtain2.readException();
                        return obtain2.readInt() != 0 ? Bundle.CREATOR.createFromParcel(obtain2) : null;
                    } finally {
                        // Both parcels come from a pool and are returned to it whether or not the
                        // call succeeds.
                        obtain2.recycle();
                        obtain.recycle();
                    }
                }
            }
        }
    }
