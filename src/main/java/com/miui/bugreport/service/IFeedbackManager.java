package com.miui.bugreport.service;

/**
 * Binder interface with two calls. The transaction codes, the interface token and the parcel
 * layout are shared by Proxy and Stub, so a change on one side must be made on the other.
 */
public interface IFeedbackManager extends android.os.IInterface {
    public static abstract class Stub extends android.os.Binder implements com.miui.bugreport.service.IFeedbackManager {
        private static final java.lang.String DESCRIPTOR = "com.miui.bugreport.service.IFeedbackManager";
        /**
         * These codes are the wire contract with remote callers. Renumbering them breaks any peer
         * built against the current values.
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
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    // The reply is read only after readException, so a remote failure is rethrown
                    // here rather than being read as the status int. Both parcels are recycled in
                    // finally even when transact throws.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public java.lang.String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void submitFeedbackReport(com.miui.bugreport.model.FeedbackReport feedbackReport) throws android.os.RemoteException {
                android.os.Parcel obtain = android.os.Parcel.obtain();
                android.os.Parcel obtain2 = android.os.Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading int marks whether a report follows: 1 then the report's fields, or
                    // 0 for null. onTransact reads the same flag before creating the report, so
                    // the two must change together.
                    if (feedbackReport != null) {
                        obtain.writeInt(1);
                        feedbackReport.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.mRemote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A same-process binder that already implements the
         * interface is returned as is; any other binder is wrapped in a Proxy.
         */
        public static com.miui.bugreport.service.IFeedbackManager asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof com.miui.bugreport.service.IFeedbackManager)) ? new com.miui.bugreport.service.IFeedbackManager.Stub.Proxy(iBinder) : (com.miui.bugreport.service.IFeedbackManager) queryLocalInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, android.os.Parcel parcel, android.os.Parcel parcel2, int i2) throws android.os.RemoteException {
            switch (i) {
                case 1:
                    // enforceInterface rejects a parcel whose token does not match DESCRIPTOR
                    // before any argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    int serviceStatus = getServiceStatus();
                    parcel2.writeNoException();
                    parcel2.writeInt(serviceStatus);
                    return true;
                case 2:
                    parcel.enforceInterface(DESCRIPTOR);
                    submitFeedbackReport(parcel.readInt() != 0 ? com.miui.bugreport.model.FeedbackReport.CREATOR.createFromParcel(parcel) : null);
                    parcel2.writeNoException();
                    return true;
                // Answers descriptor queries. Any other unknown code falls through to Binder's
                // default handling.
                case android.os.IBinder.INTERFACE_TRANSACTION /*1598968902*/:
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(i, parcel, parcel2, i2);
            }
        }
    }

    int getServiceStatus() throws android.os.RemoteException;

    void submitFeedbackReport(com.miui.bugreport.model.FeedbackReport feedbackReport) throws android.os.RemoteException;
}
