/*
 * Declares the three-call Binder contract to the terminal's controller service, together with its
 * marshalling. Every call starts with the interface token and the client id, followed by one
 * argument. registerListener passes a listener binder, sendSync passes a request and returns a
 * response, and print hands over a PrintRequest. Stub reads incoming transactions and calls the
 * implementation. Proxy writes the same arguments in the same order on the caller side, so any
 * change to one side's order or codes must be mirrored on the other.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import app.model.ControllerSyncRequest;
import app.model.ControllerSyncResponse;
import app.printing.PrintRequest;

/**
 * Binder interface (written as AIDL would generate it) of the payment terminal's controller
 * service. Every call carries the client id given at registerListener; asynchronous responses
 * go to the listener registered under that id.
 */
public interface IPrintService extends IInterface {

    void registerListener(long clientId, ControllerResponseListener listener)
            throws RemoteException;

    ControllerSyncResponse sendSync(long clientId, ControllerSyncRequest request)
            throws RemoteException;

    void print(long clientId, PrintRequest request) throws RemoteException;

    abstract class Stub extends Binder implements IPrintService {

        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so client and service must use the same value.
         */
        private static final String DESCRIPTOR = "app.service.IPrintService";

        /**
         * The codes run consecutively from FIRST_CALL_TRANSACTION, and both ends must agree on
         * them; inserting a method means renumbering every later code on both sides.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_sendSync = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_print = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface returns it directly within
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the service runs in this process, otherwise a proxy to it.
         */
        public static IPrintService asInterface(IBinder obj) {
            // A null binder gives null, so callers must check the result before use.
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrintService) {
                return (IPrintService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the arguments in the order Proxy.registerListener writes them: token,
                    // client id, then the listener binder.
                    long clientId = data.readLong();
                    // The binder is wrapped by ControllerResponseListener.Stub.asInterface, so a
                    // listener from another process becomes a Proxy and a null binder becomes
                    // null.
                    registerListener(clientId,
                            ControllerResponseListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendSync: {
                    data.enforceInterface(DESCRIPTOR);
                    long clientId = data.readLong();
                    // The presence flag comes first: non-zero means a request follows and is
                    // rebuilt through CREATOR, and zero passes null.
                    ControllerSyncRequest request = data.readInt() != 0
                            ? ControllerSyncRequest.CREATOR.createFromParcel(data) : null;
                    ControllerSyncResponse response = sendSync(clientId, request);
                    // The exception marker must come before the result, because Proxy.sendSync
                    // calls readException before reading the presence flag and the response.
                    reply.writeNoException();
                    if (response != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the response it is being written as
                        // a return value.
                        response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_print: {
                    data.enforceInterface(DESCRIPTOR);
                    long clientId = data.readLong();
                    // Rebuilt through PrintRequest.CREATOR, which reads the bitmap and then the
                    // properties string.
                    PrintRequest request = data.readInt() != 0
                            ? PrintRequest.CREATOR.createFromParcel(data) : null;
                    // print returns nothing, so the reply carries only the exception marker.
                    print(clientId, request);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPrintService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerListener(long clientId, ControllerResponseListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(clientId);
                    // A null listener is sent as a null binder, which the service side turns back
                    // into null through asInterface.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ControllerSyncResponse sendSync(long clientId, ControllerSyncRequest request)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(clientId);
                    if (request != null) {
                        data.writeInt(1);
                        // Requests are written with flags 0, unlike the return-value flag used for
                        // the response on the service side.
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Blocks until the service's sendSync returns and its result has been written
                    // to reply.
                    remote.transact(TRANSACTION_sendSync, data, reply, 0);
                    reply.readException();
                    // Reads the presence flag written by onTransact: zero yields null, otherwise
                    // CREATOR rebuilds the response.
                    return reply.readInt() != 0
                            ? ControllerSyncResponse.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // The return expression is fully evaluated before this finally runs, so the
                    // response has been read out before reply is recycled.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void print(long clientId, PrintRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(clientId);
                    if (request != null) {
                        data.writeInt(1);
                        // The bitmap is written into the transaction parcel along with the
                        // properties, so its size counts toward the Binder transaction buffer
                        // limit.
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The call waits only until the service's print method returns; the print
                    // result arrives later through the registered ControllerResponseListener.
                    remote.transact(TRANSACTION_print, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
