/*
 * Implements g on top of an IBinder given to the constructor. Each method takes a Parcel from f_()
 * and writes its arguments in parameter order. It then hands the Parcel and an integer code to b
 * when nothing is returned, or to a when a reply Parcel must be read. Codes 1 through 30 each
 * belong to exactly one method, and methods with the same parameter types differ only by that
 * code. Getters read one value from the reply and then recycle it.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.b.ft;
import com.google.android.gms.b.fv;
import com.google.android.gms.maps.model.LatLng;

public final class i extends ft implements g {
    i(IBinder iBinder) {
        // The descriptor string is the same for every instance; only the IBinder varies.
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void a() throws RemoteException {
        // With no arguments, the Parcel from f_() goes out with code 1 unchanged, and nothing is
        // read back.
        b(1, f_());
    }

    @Override
    public final void a(float value) throws RemoteException {
        Parcel data = f_();
        // This shares its float signature with b(float) and c(float); only the code, 22 here
        // against 25 and 27, separates them.
        data.writeFloat(value);
        b(22, data);
    }

    @Override
    public final void a(float first, float second) throws RemoteException {
        Parcel data = f_();
        data.writeFloat(first);
        // Parcel values are positional, so swapping these two writes swaps the meaning of the
        // floats.
        data.writeFloat(second);
        b(19, data);
    }

    @Override
    public final void a(com.google.android.gms.a.a wrapped) throws RemoteException {
        Parcel data = f_();
        // Object arguments go through fv.a rather than a Parcel write method; the same pattern is
        // used for LatLng, boolean and g arguments.
        fv.a(data, wrapped);
        b(18, data);
    }

    @Override
    public final void a(LatLng position) throws RemoteException {
        Parcel data = f_();
        fv.a(data, position);
        b(3, data);
    }

    @Override
    public final void a(String text) throws RemoteException {
        Parcel data = f_();
        data.writeString(text);
        b(5, data);
    }

    @Override
    public final void a(boolean flag) throws RemoteException {
        Parcel data = f_();
        fv.a(data, flag);
        b(9, data);
    }

    @Override
    public final boolean a(g other) throws RemoteException {
        Parcel data = f_();
        fv.a(data, other);
        // Methods that return a value call a instead of b and get a reply Parcel back.
        Parcel reply = a(16, data);
        boolean result = fv.a(reply);
        // The result is taken out before recycle, because a recycled Parcel may be reused and its
        // contents no longer belong to this call.
        reply.recycle();
        return result;
    }

    @Override
    public final String b() throws RemoteException {
        Parcel reply = a(2, f_());
        // Parcel.readString can return null, and that null is passed to the caller.
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void b(float value) throws RemoteException {
        Parcel data = f_();
        data.writeFloat(value);
        b(25, data);
    }

    @Override
    public final void b(float first, float second) throws RemoteException {
        Parcel data = f_();
        data.writeFloat(first);
        data.writeFloat(second);
        b(24, data);
    }

    @Override
    public final void b(com.google.android.gms.a.a wrapped) throws RemoteException {
        Parcel data = f_();
        fv.a(data, wrapped);
        b(29, data);
    }

    @Override
    public final void b(String text) throws RemoteException {
        Parcel data = f_();
        data.writeString(text);
        b(7, data);
    }

    @Override
    public final void b(boolean flag) throws RemoteException {
        Parcel data = f_();
        fv.a(data, flag);
        b(14, data);
    }

    @Override
    public final LatLng c() throws RemoteException {
        Parcel reply = a(4, f_());
        // fv.a receives LatLng.CREATOR, the Parcelable creator for LatLng, together with the
        // reply.
        LatLng latLng = fv.a(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final void c(float value) throws RemoteException {
        Parcel data = f_();
        data.writeFloat(value);
        b(27, data);
    }

    @Override
    public final void c(boolean flag) throws RemoteException {
        Parcel data = f_();
        fv.a(data, flag);
        b(20, data);
    }

    @Override
    public final String d() throws RemoteException {
        Parcel reply = a(6, f_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final String e() throws RemoteException {
        Parcel reply = a(8, f_());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final boolean f() throws RemoteException {
        Parcel reply = a(10, f_());
        boolean result = fv.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final void g() throws RemoteException {
        // Like a(), g and h send only the f_() Parcel, with codes 11 and 12, and read no reply.
        b(11, f_());
    }

    @Override
    public final void h() throws RemoteException {
        b(12, f_());
    }

    @Override
    public final boolean i() throws RemoteException {
        Parcel reply = a(13, f_());
        boolean result = fv.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final boolean j() throws RemoteException {
        Parcel reply = a(15, f_());
        boolean result = fv.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int k() throws RemoteException {
        Parcel reply = a(17, f_());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final boolean l() throws RemoteException {
        Parcel reply = a(21, f_());
        boolean result = fv.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final float m() throws RemoteException {
        Parcel reply = a(23, f_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final float n() throws RemoteException {
        Parcel reply = a(26, f_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final float o() throws RemoteException {
        Parcel reply = a(28, f_());
        float readFloat = reply.readFloat();
        reply.recycle();
        return readFloat;
    }

    @Override
    public final com.google.android.gms.a.a p() throws RemoteException {
        Parcel reply = a(30, f_());
        // The reply holds a binder reference rather than a plain value; it is read with
        // readStrongBinder and handed to a_2.a before the reply is recycled.
        com.google.android.gms.a.a result = com.google.android.gms.a.a.a_2.a(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
