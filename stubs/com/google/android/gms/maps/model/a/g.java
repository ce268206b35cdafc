// Stand-in for Play services maps' obfuscated IMarkerDelegate (g), the remote side of a Marker.
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public interface g extends IInterface {
    void a() throws RemoteException;

    void a(float value) throws RemoteException;

    void a(float first, float second) throws RemoteException;

    void a(com.google.android.gms.a.a wrapped) throws RemoteException;

    void a(LatLng position) throws RemoteException;

    void a(String text) throws RemoteException;

    void a(boolean flag) throws RemoteException;

    boolean a(g other) throws RemoteException;

    String b() throws RemoteException;

    void b(float value) throws RemoteException;

    void b(float first, float second) throws RemoteException;

    void b(com.google.android.gms.a.a wrapped) throws RemoteException;

    void b(String text) throws RemoteException;

    void b(boolean flag) throws RemoteException;

    LatLng c() throws RemoteException;

    void c(float value) throws RemoteException;

    void c(boolean flag) throws RemoteException;

    String d() throws RemoteException;

    String e() throws RemoteException;

    boolean f() throws RemoteException;

    void g() throws RemoteException;

    void h() throws RemoteException;

    boolean i() throws RemoteException;

    boolean j() throws RemoteException;

    int k() throws RemoteException;

    boolean l() throws RemoteException;

    float m() throws RemoteException;

    float n() throws RemoteException;

    float o() throws RemoteException;

    com.google.android.gms.a.a p() throws RemoteException;
}
