// Stand-in for Play services' obfuscated IObjectWrapper (a) and its Stub (a_2, a decompiler rename): a wrapped remote object.
package com.google.android.gms.a;

import android.os.IBinder;
import android.os.IInterface;

public interface a extends IInterface {

    final class a_2 {

        private static final String DESCRIPTOR = "com.google.android.gms.dynamic.IObjectWrapper";

        private a_2() {
        }

        /** asInterface: the local object when the binder is in this process, else a proxy for it. */
        public static a a(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a) {
                return (a) local;
            }
            return new a() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
