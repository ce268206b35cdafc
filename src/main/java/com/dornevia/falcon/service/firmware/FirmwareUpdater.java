/*
 * Updates one side's device firmware as a chain of request and response steps. It reads the
 * firmware asset, asks whether the device is ready and at what offset to resume, announces the
 * total length, and sends 16-byte chunks. After each run of eight accepted chunks it checks the
 * acknowledged offset, and at the end it asks whether the write is complete. Every step sets
 * pendingCallback before sending its request, and onStatus hands the next WriteStatus to it, so
 * each handler decides the following step. Outcomes are broadcast as state intents, progress goes
 * to the messenger, and the static per-side fields point at the updater until a successful
 * completion clears them.
 */
package com.dornevia.falcon.service.firmware;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dornevia.util.StreamUtils;
import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ServiceApi;
import com.dornevia.falcon.service.device.DeviceLink;
import com.dornevia.falcon.service.logging.Logger;

import java.io.IOException;
import java.util.Arrays;

/**
 * Manages the firmware update of the device on one side.
 */
public class FirmwareUpdater implements StatusListener {
    private static final String tag = FirmwareUpdater.class.getSimpleName();
    private final Context context;
    private final DeviceLink connection;
    private final String address;
    private final Messenger messenger;
    private final Side side;
    /**
     * Set by the constructor from the side; any side other than Left, including Both, takes the
     * right slot.
     */
    public static FirmwareUpdater leftUpdater, rightUpdater;

    private byte[] firmwareBytes;
    /**
     * Byte position of the next chunk; it is replaced by the device's reported progress when the
     * write resumes or is confirmed.
     */
    private int offset = 0;
    /**
     * Counts accepted chunks since the last progress check; reaching 8 triggers confirmProgress
     * instead of a write.
     */
    private int chunkCount = 0;
    /**
     * Read by writeNextChunk, which stops the chain when it is false; volatile so a stop issued
     * from another thread is seen by the chain.
     */
    private volatile boolean running;
    private boolean paused = false;
    /**
     * Set once the completion check answers, success or not, so continueUpdate then does nothing
     * until startUpdate clears it.
     */
    private boolean finished = false;
    private FirmwareUpdateState state = FirmwareUpdateState.IDLE;
    /**
     * Handler for the next WriteStatus; each step replaces it, and it is not cleared after use.
     */
    private ResponseCallback pendingCallback = null;

    /**
     * @param connection instance for device interactions.
     * @param address address of the device.
     * @param messenger for progress updates.
     */
    public FirmwareUpdater(ServiceApi serviceAPi, DeviceLink connection, String address, Side side, Messenger messenger) {
        // The ServiceApi instance must also be a Context, which is used for assets and broadcasts,
        // or the cast throws.
        this.context = (Context)serviceAPi;
        this.connection = connection;
        this.address = address;
        this.messenger = messenger;
        this.side = side;
        if (this.side.equals(Side.Left)) {
            leftUpdater = this;
        } else {
            rightUpdater = this;
        }
    }

    private void sendProgress(int percentComplete) {
        Message msg = Message.obtain();
        // Message codes for left and right progress.
        msg.arg1 = (Side.Left.equals(this.side)? 22 : 23);
        msg.arg2 = percentComplete;
        try {
            // A RemoteException is only printed, and the update carries on.
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void broadcastState(FirmwareUpdateState state) {
        Intent intent = new Intent("ActionFwUpdateNotification");
        intent.putExtra("ExtraSide", side.name());
        intent.putExtra("ExtraFwUpdateState", state.toString());
        context.sendBroadcast(intent);
        this.state = state;
    }

    private static void releaseInstance(FirmwareUpdater firmwareUpdater) {
        if (firmwareUpdater != null) {
            // Clears the slot for this updater's side without checking that the slot still holds
            // this instance.
            if (firmwareUpdater.side == Side.Left) {
                leftUpdater = null;
            } else {
                rightUpdater = null;
            }
        }
    }

    /**
     * Asks whether the device is ready for a write.
     */
    private void checkWriteReady() {
        pendingCallback = new ResponseCallback() {
            @Override
            public void handle(WriteStatus writeStatus) {
                if (writeStatus.ready) {
                    Logger.logInfo(tag, "checkWriteReady.handle(" + address + ",true)");
                    // Resumes from the device's progress, so a restarted update skips bytes the
                    // device already reports as written.
                    offset = writeStatus.progress;
                    requestWrite();
                } else {
                    Logger.logInfo(tag, "checkWriteReady.handle(" + address + ",false NOT_READY)");
                    // No further request is sent, so the chain ends here until continueUpdate is
                    // called again.
                    broadcastState(FirmwareUpdateState.NOT_READY);
                }
            }
        };
        // send it
        connection.checkReadyWrite(address);
    }

    /**
     * Requests the acknowledged progress.
     * Response handler also responsible for calling writeNextChunk().
     */
    private void confirmProgress() {
        pendingCallback = new ResponseCallback() {
            @Override
            public void handle(WriteStatus writeStatus) {
                // A progress of zero or less counts as a failed check.
                if (writeStatus.progress > 0) {
                    offset = writeStatus.progress;
                    Logger.logDebug(tag, "confirmProgress("+ side.name() + ", "+ offset + ") OK");
                    // The ack'ed offset should be valid; initiate the next chunk.
                    writeNextChunk();
                } else {
                    Logger.logDebug(tag, "confirmProgress("+ side.name() + ", "+ offset + ") FAILED");
                    try {
                        // Blocks whichever thread delivered this status for 100 ms before the
                        // resend.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Logger.logDebug(tag, "confirmProgress("+ side.name() + ", "+ offset + ") COULD NOT PAUSE");
                    }
                    // Step back to resend the last 128 bytes.
                    offset -= 128;
                    // Restart counting chunks until the next progress check.
                    chunkCount = 0;
                    writeNextChunk();
                }
            }
        };
        // Send it
        connection.confirmProgress(address);
    }

    /**
     * Asks whether the write is complete.
     */
    private void checkWriteComplete() {
        pendingCallback = new ResponseCallback() {
            @Override
            public void handle(WriteStatus writeStatus) {
                // Set before the result is checked, so even a failed write keeps continueUpdate
                // from restarting the chain.
                finished = true;
                if (writeStatus.writeComplete) {
                    Logger.logInfo(tag, "checkWriteComplete(" + side.name() + ") SUCCEEDED");
                    broadcastState(FirmwareUpdateState.SUCCEEDED);
                    paused = false;
                    // Only a completed write releases this side and marks it as updated.
                    releaseInstance(FirmwareUpdater.this);
                    com.dornevia.falcon.service.FirmwareUpdateState.onFirmwareUpdateComplete();
                } else {
                    Logger.logInfo(tag, "checkWriteComplete(" + side.name() + ") WRITE_FAILED");
                    broadcastState(FirmwareUpdateState.WRITE_FAILED);
                }
            }
        };

        // Give the device a moment before requesting the status.

        try {
            // Blocks the thread running the chain for 200 ms before the request goes out.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Logger.logError(tag, "checkWriteComplete("+ address + ")", e);
        }

        // Request it
        connection.checkWriteCompleted(address);
    }

    public FirmwareUpdateState getState() {
        return state;
    }

    @Override
    // Delegate response solely to current callback handler.
    public void onStatus(WriteStatus writeStatus) {
        // A status that arrives before any step has set a handler is dropped; a repeated status
        // re-runs the current handler.
        if (pendingCallback != null) {
            pendingCallback.handle(writeStatus);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Reset state, read firmware update data, proceed to continueUpdate().
     */
    public void startUpdate() {
        Logger.logDebug(tag, "startUpdate() | " + side.name() + ", new firmware: " + com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware.toString());

        finished = false;
        try {
            // Loads the whole asset into memory; requestWrite and writeNextChunk read these bytes,
            // so the chain must be started through startUpdate.
            firmwareBytes = StreamUtils.readBytes(context
                    .getAssets().open(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware.getAsset(), AssetManager.ACCESS_STREAMING));
        } catch (IOException e) {
            Logger.logError(tag, "startUpdate("+ side.name() + ") WRITE_FAILED", e);
            broadcastState(FirmwareUpdateState.WRITE_FAILED);
            return;
        }
        continueUpdate();
    }

    public void stopUpdate() {
        Logger.logInfo(tag, "stopUpdate(" + side.name() + ")");
        // paused marks a resumable stop, unlike killUpdate; both leave running false, so the next
        // writeNextChunk returns without sending.
        running = false;
        paused = true;
    }


    public void killUpdate() {
        Logger.logInfo(tag, "killUpdate(" + side.name() + ")");
        running = false;
        paused = false;
    }

    public void continueUpdate() {
        Logger.logInfo(tag, "continueUpdate(" + side.name() + ")");
        // Once the completion check has answered, this is a no-op.
        if (!finished) {
            running = true;
            paused = false;
            // The first request runs on a new thread so the caller does not block; later steps run
            // on whichever thread calls onStatus.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    checkWriteReady();
                }
            }).start();
        }
    }

    /**
     * Informs the device of the total firmware length.
     */
    public void requestWrite() {
        // The device must accept the total length before any chunk is sent; acceptance broadcasts
        // WRITE_PROGRESS and starts at the offset taken in checkWriteReady.
        pendingCallback = new ResponseCallback() {
            @Override
            public void handle(WriteStatus writeStatus) {
                if (writeStatus.requestAccepted) {
                    Logger.logInfo(tag, "requestWrite(" + address + ", true)");
                    broadcastState(FirmwareUpdateState.WRITE_PROGRESS);
                    // Begin sending the binary data.
                    writeNextChunk();
                } else {
                    Logger.logInfo(tag, "requestWrite(" + address + ", false) WRITE_FAILED");
                    broadcastState(FirmwareUpdateState.WRITE_FAILED);
                }
            }
        };
        // Send it
        connection.requestWrite(address, firmwareBytes.length);
    }

    public void writeNextChunk() {
        // When running is false the method returns without sending anything, which is how stop and
        // kill end the chain.
        if (running) {
            // Once offset reaches or passes the end, for example 1008 for a 1000-byte image, the
            // completion check replaces another write.
            if (offset >= firmwareBytes.length) {
                checkWriteComplete();
            } else {
                pendingCallback = new ResponseCallback() {
                    @Override
                    public void handle(WriteStatus writeStatus) {
                        if (writeStatus.chunkAccepted) {
                            // Uses the offset before this chunk is counted: a 1000-byte image at
                            // offset 480 reports round(48.0) = 48.
                            int percentComplete = (int) Math
                                    .round(100.0 * offset / firmwareBytes.length);
                            Logger.logDebug(tag, "writeFirmwareChunk("+ side.name() + ", " + percentComplete + ")");
                            sendProgress(percentComplete);
                            // Advances by the full chunk size even after a short last chunk, so
                            // the next call sees offset at or past the end.
                            offset += 16;
                            chunkCount++;
                            writeNextChunk();
                        } else {
                            Logger.logDebug(tag, "writeFirmwareChunk("+ side.name() + ") NOT WRITTEN WRITE_FAILED");
                            broadcastState(FirmwareUpdateState.WRITE_FAILED);
                        }
                    }
                };

                // Compute the byte[] for this chunk. Might be shorter than normal.
                int to = Math.min(firmwareBytes.length, offset+16);
                // For a 1000-byte image at offset 992, `to` is 1000 and the last chunk holds 8
                // bytes.
                byte[] chunk = Arrays.copyOfRange(firmwareBytes, offset, to);

                // After 8 accepted chunks (128 bytes), the handler just set is replaced by
                // confirmProgress's, and the chunk is recomputed from the confirmed offset once
                // the check answers.
                if (chunkCount >= 8) {
                    chunkCount = 0;
                    try {
                        // Pause briefly, then check the acknowledged progress.
                        Thread.sleep(50);
                        confirmProgress();
                    } catch (InterruptedException e) {
                        Logger.logError(tag, "writeFirmwareChunk("+ side.name() + ") FAILED", e);
                    }
                } else {
                    // A false return ends the update with a failure state, since no status will
                    // arrive for it.
                    if (!connection.writeFirmwareChunk(address, offset, chunk)) {
                        Logger.logDebug(tag, "writeFirmwareChunk("+ side.name() + ") FAILED");
                        broadcastState(FirmwareUpdateState.WRITE_FAILED);
                    }
                }
            }
        }
    }

    /**
     * Handles a single WriteStatus; each step supplies its own implementation.
     */
    private interface ResponseCallback {
        void handle(WriteStatus writeStatus);
    }
}
