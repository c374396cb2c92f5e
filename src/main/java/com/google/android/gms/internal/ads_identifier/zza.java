/*
 * Wraps a remote binder for client-side calls. obtainAndWriteInterfaceToken starts a request
 * parcel carrying the descriptor. transactAndReadException then sends it, rethrows any exception
 * the remote side reported, and returns the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza implements IInterface {

    public final IBinder remote;

    public final String descriptor;

    public zza(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override // android.os.IInterface
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Starts a request parcel headed by the interface token; pass it to transactAndReadException,
     * which always recycles it.
     */
    public final Parcel obtainAndWriteInterfaceToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    /**
     * The request parcel is recycled on every exit. The reply is recycled only when a
     * RuntimeException escapes; on success the caller owns the returned reply and must recycle it.
     */
    public final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
