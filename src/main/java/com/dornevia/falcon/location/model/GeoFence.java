/*
 * Stores a position and label for one hearing program, with key, index, sort order and a flag.
 * load works out the storage key from the program settings, fetches a stored instance from the
 * app-wide state, and builds a fresh keyed instance when none is found. equals and hashCode cover
 * all six fields.
 */
package com.dornevia.falcon.location.model;

import com.google.android.gms.maps.model.LatLng;
import com.dornevia.falcon.DorneviaBeyondApp;
import com.dornevia.falcon.service.ProgramSettings;

public class GeoFence {
    public static final String TAG = GeoFence.class.getSimpleName();

    private String key;
    private LatLng position;
    private String label;
    private Integer index;
    private Integer sortOrder;
    /**
     * All fields are boxed, so any of them can be null on a loaded instance.
     */
    private Boolean flagged;

    public static GeoFence load(final ProgramSettings programSettings) {
        final String key;

        // A non-primary program whose legacy level is not -100 gets a per-level key, so level 3
        // maps to "program_preferences_object_key_3". Every other program shares the single
        // directional focus key.
        if (programSettings.getLegacyLevel() != -100 && !programSettings.isPrimaryProgram()) {
            key = prefKeyFor(programSettings.getLegacyLevel());
        } else {
            key = directionalFocusKey();
        }

        GeoFence geoFence = DorneviaBeyondApp.getInstance().getFalconState().getObject3(key, GeoFence.class);
        // A stored instance keeps its saved flag. Only a newly created one gets the flag computed
        // here, from the same test that chose the key.
        if (geoFence == null) {
            geoFence = new GeoFence();
            geoFence.setKey(key);
            // only programs that have a level and are not primary are flagged
            geoFence.setFlagged(programSettings.getLegacyLevel() != -100 && !programSettings.isPrimaryProgram());
        }
        return geoFence;
    }

    public static String prefKeyFor(final int legacyLevel) {
        return "program_preferences_object_key_" + legacyLevel;
    }

    public static String directionalFocusKey() {
        return "program_preferences_object_key_DIRECTIONAL_FOCUS";
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setFlagged(final boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Returns the boxed value, which is null if it was never set. Unboxing it directly would then
     * throw.
     */
    public Boolean isFlagged() {
        return flagged;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public Integer getIndex() {
        return index;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final GeoFence geoFence = (GeoFence) o;

        // Each field is compared null-safely, and two nulls match. hashCode mixes the same six
        // fields, so equal instances hash alike.
        if (key != null ? !key.equals(geoFence.key) : geoFence.key != null) return false;
        if (index != null ? !index.equals(geoFence.index) : geoFence.index != null) return false;
        if (sortOrder != null ? !sortOrder.equals(geoFence.sortOrder) : geoFence.sortOrder != null)
            return false;
        if (position != null ? !position.equals(geoFence.position) : geoFence.position != null)
            return false;
        if (flagged != null ? !flagged.equals(geoFence.flagged) : geoFence.flagged != null)
            return false;
        return label != null ? label.equals(geoFence.label) : geoFence.label == null;

    }

    @Override
    public int hashCode() {
        int result = key != null ? key.hashCode() : 0;
        result = 31 * result + (index != null ? index.hashCode() : 0);
        result = 31 * result + (sortOrder != null ? sortOrder.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (flagged != null ? flagged.hashCode() : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
