/*
 * Holds a major.minor.patch version with an optional asset string, which can be ranked, printed as
 * fixed-width text and sent through an Android Parcel. compareTo uses only the three numbers, but
 * equals and hashCode also include the asset, so two versions can rank as 0 and still be unequal.
 * The Parcel constructor reads the fields in the same order that writeToParcel writes them: major,
 * minor, patch, asset.
 */
package com.dornevia.falcon.service.device;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class AssetVersion implements Parcelable {

    /**
     * Simple class name, used as the prefix of the toString output.
     */
    public final static String TAG = AssetVersion.class.getSimpleName();

    private int major;
    private int minor;
    private int patch;
    private String asset;

    public AssetVersion(int major, int minor, int patch) {
        // Delegates with a null asset, so a version built this way equals only versions whose
        // asset is also null.
        this(major, minor, patch, null);
    }

    public AssetVersion(int major, int minor, int patch, String asset) {
        setMajor(major);
        setMinor(minor);
        setPatch(patch);
        setAsset(asset);
    }

    /**
     * Copies all fields; a null asset stays null, so the copy is equal to its source.
     */
    public AssetVersion(AssetVersion assetVersion) {
        setMajor(assetVersion.major);
        setMinor(assetVersion.minor);
        setPatch(assetVersion.patch);
        setAsset(assetVersion.asset);
    }

    public int getMajor() {
        return major;
    }

    // returns 1 if this version is newer (or the other is null), 2 if older, 0 if equal
    public int compareTo(AssetVersion assetVersion) {
        if (assetVersion == null) {
            return 1;
        } else if (getMajor() - assetVersion.getMajor() > 0) {
            return 1;
        } else if (getMajor() - assetVersion.getMajor() < 0) {
            return 2;
        } else if (getMinor() - assetVersion.getMinor() > 0) {
            return 1;
        } else if (getMinor() - assetVersion.getMinor() < 0) {
            return 2;
        } else if (getPatch() - assetVersion.getPatch() > 0) {
            return 1;
        } else if (getPatch() - assetVersion.getPatch() < 0) {
            return 2;
        } else {
            return 0;
        }
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getPatch() {
        return patch;
    }

    public void setPatch(int patch) {
        this.patch = patch;
    }

    public String getAsset() {
        return asset;
    }

    // builds a formatted version String from major, minor
    // and patch string e.g. 02.15.0003
    public String formatVersion() {
        return String.format(Locale.GERMAN, "%02d.%02d.%04d", getMajor(), getMinor(), getPatch());
    }

    // --- Parcelable -----------------

    protected AssetVersion(Parcel in) {
        major = in.readInt();
        minor = in.readInt();
        patch = in.readInt();
        asset = in.readString();
    }

    public static final Creator<AssetVersion> CREATOR = new Creator<AssetVersion>() {
        @Override
        public AssetVersion createFromParcel(Parcel in) {
            return new AssetVersion(in);
        }

        @Override
        public AssetVersion[] newArray(int size) {
            return new AssetVersion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AssetVersion assetVersion = (AssetVersion) o;

        if (major != assetVersion.major) {
            return false;
        }
        if (minor != assetVersion.minor) {
            return false;
        }
        if (patch != assetVersion.patch) {
            return false;
        }
        // Null-safe asset comparison: two null assets are equal, and null against non-null is not.
        return asset != null ? asset.equals(assetVersion.asset) : assetVersion.asset == null;
    }

    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + patch;
        // Uses the same four fields as equals, so equal versions hash equally; a null asset adds
        // 0.
        result = 31 * result + (asset != null ? asset.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Example: (1, 2, 3) with no asset prints as "AssetVersion[ version: 01.02.0003, asset:
        // null ]".
        return String.format(Locale.US, "%s[ version: %s, asset: %s ]", TAG, formatVersion(), getAsset());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(patch);
        dest.writeString(asset);
    }
}
