/*
 * Defines a one-method Binder callback through which another process delivers
 * ControllerASyncResponse objects. On the receiving side, Stub takes incoming transactions and
 * dispatches them to onControllerResponse. On the sending side, Proxy marshals the same call.
 * asInterface picks between the local object and a Proxy. The adapter is an empty implementation
 * to subclass.
 */
package app.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.model.ControllerASyncResponse;

/**
 * Binder interface (written as AIDL would generate it) through which the payment terminal's
 * controller service sends its asynchronous responses: print results and barcode scans.
 */
public interface ControllerResponseListener extends IInterface {

    void onControllerResponse(ControllerASyncResponse controllerASyncResponse)
            throws RemoteException;

    abstract class Stub extends Binder implements ControllerResponseListener {

        /**
         * Proxy writes this string as the interface token and onTransact checks it with
         * enforceInterface, so both processes must use the same value.
         */
        private static final String DESCRIPTOR = "app.service.ControllerResponseListener";

        /**
         * Proxy and onTransact must agree on this code for the call to be dispatched.
         */
        static final int TRANSACTION_onControllerResponse = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // returns it directly within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, otherwise a proxy to it.
         */
        public static ControllerResponseListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ControllerResponseListener) {
                return (ControllerResponseListener) local;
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
                    // Answers the framework's query for the interface descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onControllerResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks presence: non-zero means a parcelled response follows,
                    // and zero means null. This matches what Proxy writes.
                    ControllerASyncResponse response = data.readInt() != 0
                            ? ControllerASyncResponse.CREATOR.createFromParcel(data) : null;
                    onControllerResponse(response);
                    // The no-exception marker is what the caller's readException reads as success.
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled here fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ControllerResponseListener {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onControllerResponse(ControllerASyncResponse controllerASyncResponse)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (controllerASyncResponse != null) {
                        data.writeInt(1);
                        controllerASyncResponse.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call, which blocks until the other side's
                    // onTransact returns.
                    remote.transact(TRANSACTION_onControllerResponse, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A listener binder that ignores every response; subclasses override what they need.
     */
    class ControllerResponseListenerAdapter extends Stub {

        /**
         * The body is empty, so responses are ignored unless a subclass overrides this method.
         */
        @Override
        public void onControllerResponse(ControllerASyncResponse controllerASyncResponse) {
        }
    }
}
