/*
 * Defines a Binder contract with two calls: read an integer service status, and hand over a
 * feedback report. Stub is the service side: it receives transaction codes in onTransact, checks
 * the interface token, unpacks the arguments and calls the abstract methods. Proxy is the client
 * side: it packs arguments into a Parcel, calls transact on the remote binder and reads the reply.
 * Both sides must use the same layout. The interface token comes first, then for a report a 1/0
 * presence flag, then the report's own parcel data, and the reply is an exception header followed
 * by any result.
 */
package com.miui.bugreport.service;

public interface IFeedbackManager extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.miui.bugreport.service.IFeedbackManager {
        private static final java.lang.String DESCRIPTOR = "com.miui.bugreport.service.IFeedbackManager";
        /**
         * Codes must be identical in Proxy and Stub, since the code alone selects the branch in
         * onTransact.
         */
        static final int TRANSACTION_getServiceStatus = 1;
        static final int TRANSACTION_submitFeedbackReport = 2;

        private static class Proxy implements com.miui.bugreport.service.IFeedbackManager {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public int getServiceStatus() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    // The stub's enforceInterface checks this token before reading anything else.
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getServiceStatus, data, reply, 0);
                    // Rethrows any exception the service wrote with writeException; it must come
                    // before readInt because the reply starts with that header.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void submitFeedbackReport(com.miui.bugreport.model.FeedbackReport feedbackReport) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (feedbackReport != null) {
                        // Writes 1 before the report and 0 for null, so the stub can tell a
                        // missing report from an empty one and decode null.
                        data.writeInt(1);
                        feedbackReport.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_submitFeedbackReport, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static com.miui.bugreport.service.IFeedbackManager asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself is returned and called directly without
            // parceling; across processes a Proxy wraps the binder.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof com.miui.bugreport.service.IFeedbackManager)) ? new com.miui.bugreport.service.IFeedbackManager.Stub.Proxy(iBinder) : (com.miui.bugreport.service.IFeedbackManager) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case TRANSACTION_getServiceStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int serviceStatus = getServiceStatus();
                    reply.writeNoException();
                    reply.writeInt(serviceStatus);
                    return true;
                case TRANSACTION_submitFeedbackReport:
                    data.enforceInterface(DESCRIPTOR);
                    // The flag read here mirrors the one the proxy wrote; with 0 the service
                    // receives null.
                    submitFeedbackReport(data.readInt() != 0 ? com.miui.bugreport.model.FeedbackReport.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                // Answers the standard descriptor query with the same string the token check uses.
                case android.os.IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    int getServiceStatus() throws android.os.RemoteException;

    void submitFeedbackReport(com.miui.bugreport.model.FeedbackReport feedbackReport) throws android.os.RemoteException;
}
