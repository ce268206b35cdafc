package com.dornevia.falcon.service.firmware;

/**
 * Receives write status responses.
 */
public interface StatusListener {
    /**
     * Called once per device response; the implementer decides which pending request it answers.
     */
    void onStatus(WriteStatus writeStatus);
}
