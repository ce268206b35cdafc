package com.dornevia.falcon.d.mode;

/**
 * Which of the expected hearing aids are connected: "LeftOfTwo" means only the left one of a pair,
 * "LeftOfOne" a single (monaural) left device. Sent by name().
 */
public enum ConnectionState {
    Disconnected,
    LeftOfOne,
    LeftOfTwo,
    RightOfOne,
    RightOfTwo,
    TwoOfTwo;

    /**
     * @return the state with the given name, or null for null or an unknown name
     */
    public static ConnectionState fromName(String name) {
        for (ConnectionState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }

    public static ConnectionState fromValue(String value) {
        return fromName(value);
    }

    public static ConnectionState fromString(String value) {
        return fromName(value);
    }
}
