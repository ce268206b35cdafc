package com.dornevia.falcon.d.mode;

/**
 * State of a firmware update on one hearing aid. Sent with toString() and read back with
 * fromValue(String).
 */
public enum FirmwareUpdateState {
    IDLE,
    NOT_READY,
    WRITE_PROGRESS,
    WRITE_FAILED,
    SUCCEEDED;

    /**
     * @return the state with the given name, or null for null or an unknown name
     */
    public static FirmwareUpdateState fromValue(String value) {
        for (FirmwareUpdateState state : values()) {
            if (state.toString().equals(value)) {
                return state;
            }
        }
        return null;
    }
}
