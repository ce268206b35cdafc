// Stand-in for the obfuscated name of Glide 3.7.0's MediaStoreSignature; the real com.bumptech.glide.signature.MediaStoreSignature does the work.
package com.bumptech.glide.h;

import com.bumptech.glide.signature.MediaStoreSignature;

public class b extends MediaStoreSignature {

    public b(String mimeType, long dateModified, int orientation) {
        super(mimeType, dateModified, orientation);
    }
}
