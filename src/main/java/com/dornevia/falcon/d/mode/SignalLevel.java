package com.dornevia.falcon.d.mode;

/**
 * Battery level of a hearing aid in bands. The value of a band is its lowest battery percentage;
 * FULL.getValue() is also the level a firmware update needs.
 */
public enum SignalLevel {
    UNKNOWN(-1),
    CRITICAL(0),
    LOW(5),
    FULL(10);

    private final int value;

    SignalLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the band that holds the battery level; UNKNOWN for null or a negative (unread) level
     */
    public static SignalLevel fromValue(Integer level) {
        if (level == null || level < 0) {
            return UNKNOWN;
        }
        if (level >= FULL.value) {
            return FULL;
        }
        return level >= LOW.value ? LOW : CRITICAL;
    }
}
