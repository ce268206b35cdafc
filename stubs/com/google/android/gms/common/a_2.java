// Stand-in for play-services-basement's ConnectionResult (obfuscated name; the _2 is a decompiler rename).
package com.google.android.gms.common;

public class a_2 {
}
