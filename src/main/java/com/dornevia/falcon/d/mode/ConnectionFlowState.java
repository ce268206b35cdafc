package com.dornevia.falcon.d.mode;

/**
 * Steps of the connection flow, in the order they are passed through; callers compare ordinals
 * (a state after AttemptingToConnect means a link is being set up or is up). Sent by name().
 */
public enum ConnectionFlowState {
    NotConnected,
    NoHearingAids,
    AttemptingToConnect,
    Connecting,
    Connected,
    ConnectedAndInitialized,
    HaUpdateNeeded,
    AppUpdateNeeded,
    INSTALL_COMPLEMENTARY_APP;

    /**
     * @return the state with the given name, or null for null or an unknown name
     */
    public static ConnectionFlowState fromName(String name) {
        for (ConnectionFlowState state : values()) {
            if (state.name().equals(name)) {
                return state;
            }
        }
        return null;
    }

    public static ConnectionFlowState fromValue(String value) {
        return fromName(value);
    }

    public static ConnectionFlowState fromString(String value) {
        return fromName(value);
    }
}
