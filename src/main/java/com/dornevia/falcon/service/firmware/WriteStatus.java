package com.dornevia.falcon.service.firmware;

/**
 * Status values reported in response to a firmware write request.
 */
public class WriteStatus {
    public boolean ready;
    public boolean requestAccepted;
    public boolean chunkAccepted;
    public boolean writeComplete;
    /**
     * Byte offset the device reports as acknowledged; FirmwareUpdater treats zero or less as a
     * failed check.
     */
    public int progress;
}
