package com.dornevia.falcon.d.mode;

/**
 * Hearing aid side. Sent between service and app by name(); HaDevice parcels the ordinal, so the
 * order of the constants must stay.
 */
public enum Side {
    Left,
    Right,
    Both;

    /**
     * @return the side with the given name, or null for null or an unknown name
     */
    public static Side fromName(String name) {
        for (Side side : values()) {
            if (side.name().equals(name)) {
                return side;
            }
        }
        return null;
    }

    public static Side fromValue(String value) {
        return fromName(value);
    }
}
