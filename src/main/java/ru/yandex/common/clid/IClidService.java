/*
 * Defines a Binder interface with a single call, getClids, which returns a list of ClidItem,
 * following the stub and proxy pattern of Android AIDL interfaces. The serving side extends Stub,
 * which unpacks incoming transactions and calls getClids. Clients turn an IBinder into the
 * interface with asInterface, getting the Stub itself when it lives in the same process and
 * otherwise a Proxy that packs the call into Parcels. Both sides must agree on DESCRIPTOR and on
 * transaction code 1.
 */
package ru.yandex.common.clid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IClidService extends IInterface {

    List<ClidItem> getClids() throws RemoteException;

    abstract class Stub extends Binder implements IClidService {

        private static final String DESCRIPTOR = "ru.yandex.common.clid.IClidService";

        static final int TRANSACTION_getClids = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub constructor attached itself under DESCRIPTOR, so queryLocalInterface finds it
         * when caller and service share a process and the call skips parceling. A null binder
         * gives null.
         */
        public static IClidService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin != null && iin instanceof IClidService
                    ? (IClidService) iin
                    : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * INTERFACE_TRANSACTION replies with the descriptor. For getClids, a no-exception marker
         * is written before the list to match Proxy's readException followed by
         * createTypedArrayList. Unknown codes go to the Binder default.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getClids: {
                    // Throws SecurityException if the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    final List<ClidItem> _result = this.getClids();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IClidService {

            private IBinder mRemote;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the interface token and makes a blocking call, since the flags are 0.
             * readException rethrows any exception the service reported, and both Parcels are
             * recycled in the finally block whether or not the call fails.
             */
            @Override
            public List<ClidItem> getClids() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                final List<ClidItem> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getClids, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ClidItem.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
