/*
 * Drives FirmwareUpdater against a DeviceLink made as a dynamic proxy. The proxy records requests,
 * copies each chunk into written and answers with a WriteStatus through updater.onStatus. setUp
 * resets the static state that is shared across tests, and tearDown resets part of it. Tests wait
 * by polling the request list with sleeps and do not run a looper.
 */
package com.dornevia.falcon.service.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import com.dornevia.falcon.d.mode.FirmwareUpdateState;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.HaDeviceService;
import com.dornevia.falcon.service.device.AssetVersion;
import com.dornevia.falcon.service.device.DeviceLink;
import com.dornevia.util.StreamUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FirmwareUpdater against a device that answers its requests: the image goes out in 16-byte
 * chunks, and only a completed write marks the side as updated.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {

    /**
     * Written out in full because the imported FirmwareUpdateState is the d.mode type that holds
     * the states SUCCEEDED and WRITE_FAILED.
     */
    private static final AssetVersion NEW_FIRMWARE = com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_5_12_1;
    private static final AssetVersion OLD_FIRMWARE = com.dornevia.falcon.service.FirmwareUpdateState.FIRMWARE_4_12_1;

    private HaDeviceService service;
    private FirmwareUpdater updater;
    /** What the device was asked, in order. */
    private final List<String> requests = new ArrayList<>();
    /**
     * written is allocated at the length announced in requestWrite, and received is the end offset
     * of the last chunk written.
     */
    private byte[] written;
    private int received;
    /**
     * When false, checkWriteCompleted reports the write as incomplete even after every byte has
     * arrived.
     */
    private boolean reportComplete = true;
    private final List<Integer> chunkSizes = new ArrayList<>();

    @Before
    public void setUp() {
        service = Robolectric.buildService(HaDeviceService.class).create().get();
        com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware = new AssetVersion(NEW_FIRMWARE);
        // NEW_FIRMWARE becomes current and OLD_FIRMWARE is passed to leftListeners; the tests
        // later compare leftListeners.b() against these two values.
        com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.a(new AssetVersion(OLD_FIRMWARE));
        // Both static updater slots are cleared so that an updater from an earlier test cannot
        // satisfy the slot asserts in this one.
        FirmwareUpdater.leftUpdater = null;
        FirmwareUpdater.rightUpdater = null;
        updater = new FirmwareUpdater(service, device(), "left-id", Side.Left,
                new Messenger(new Handler(Looper.getMainLooper())));
    }

    @After
    public void tearDown() {
        com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware = new AssetVersion(OLD_FIRMWARE);
        FirmwareUpdater.leftUpdater = null;
    }

    @Test
    public void writesTheImageInChunksAndReleasesTheSideWhenComplete() throws Exception {
        // Reads the same asset the updater sends, so the bytes the device received can be compared
        // byte for byte.
        byte[] image = StreamUtils.readBytes(service.getAssets().open(NEW_FIRMWARE.getAsset()));

        updater.startUpdate();
        waitForEnd();

        assertEquals(FirmwareUpdateState.SUCCEEDED, updater.getState());
        // Exactly one recorded request comes before requestWrite, which announces the full image
        // length.
        assertEquals("requestWrite " + image.length, requests.get(1));
        assertArrayEquals(image, written);
        for (int size : chunkSizes) {
            assertTrue(size <= 16);
        }
        assertTrue(requests.contains("confirmProgress"));
        // Success clears the left slot and makes leftListeners.b() equal the current firmware.
        assertNull(FirmwareUpdater.leftUpdater);
        // The side now reports the firmware that is current after the update.
        assertEquals(com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware,
                com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b());
    }

    @Test
    public void anIncompleteWriteFailsAndLeavesTheSideNotUpdated() throws Exception {
        reportComplete = false;

        updater.startUpdate();
        waitForEnd();

        assertEquals(FirmwareUpdateState.WRITE_FAILED, updater.getState());
        // After a failure the updater stays in the left slot, and neither firmware value moves.
        assertSame(updater, FirmwareUpdater.leftUpdater);
        assertEquals(NEW_FIRMWARE, com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware);
        assertEquals(OLD_FIRMWARE, com.dornevia.falcon.service.FirmwareUpdateState.leftListeners.b());
    }

    @Test
    public void aMissingImageFailsWithoutWriting() throws Exception {
        // Version 9.9.9 names an asset that is not there, so the updater must fail before it sends
        // the device any request.
        com.dornevia.falcon.service.FirmwareUpdateState.currentFirmware = new AssetVersion(9, 9, 9, "missing.eep");

        updater.startUpdate();
        // There is no checkWriteCompleted to wait for here, so the test sleeps for a fixed time
        // instead.
        Thread.sleep(300);

        assertEquals(FirmwareUpdateState.WRITE_FAILED, updater.getState());
        assertTrue(requests.toString(), requests.isEmpty());
    }

    /**
     * Polls up to 100 times every 50 ms, about 5 s in all, for checkWriteCompleted, then waits 100
     * ms more so the status that answers it is handled. If the request never comes, it still
     * returns and the asserts fail.
     */
    private void waitForEnd() throws InterruptedException {
        for (int i = 0; i < 100 && !requests.contains("checkWriteCompleted"); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    /** A device that takes the write as the simulated pair does and answers each request. */
    private DeviceLink device() {
        // requestWrite and writeFirmwareChunk answer from inside the call and return early, so
        // chunk writes are never added to requests. The other known methods fall through to record
        // their name and report status.
        return (DeviceLink) Proxy.newProxyInstance(DeviceLink.class.getClassLoader(), new Class<?>[]{DeviceLink.class},
                (proxy, method, args) -> {
                    WriteStatus status = new WriteStatus();
                    switch (method.getName()) {
                        case "checkReadyWrite":
                            // Reports ready with the bytes received so far, which is 0 before the
                            // first chunk.
                            status.ready = true;
                            status.progress = received;
                            break;
                        case "requestWrite":
                            // args[1] is the image length; the buffer is sized to match so every
                            // chunk can be copied into it.
                            written = new byte[(int) args[1]];
                            requests.add("requestWrite " + args[1]);
                            status.requestAccepted = true;
                            updater.onStatus(status);
                            return null;
                        case "writeFirmwareChunk":
                            // For a 16-byte chunk at offset 32, received becomes 48, while the
                            // reported progress stays at the chunk's start of 32.
                            int offset = (int) args[1];
                            byte[] chunk = (byte[]) args[2];
                            chunkSizes.add(chunk.length);
                            System.arraycopy(chunk, 0, written, offset, chunk.length);
                            received = offset + chunk.length;
                            status.chunkAccepted = true;
                            status.progress = offset;
                            updater.onStatus(status);
                            // The true result tells the updater the chunk was taken.
                            return true;
                        case "confirmProgress":
                            status.progress = received;
                            break;
                        case "checkWriteCompleted":
                            // Complete only when reportComplete is set and the last chunk ended
                            // exactly at the announced length.
                            status.writeComplete = reportComplete && received == written.length;
                            break;
                        default:
                            // Other methods get false if they return boolean and null otherwise.
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                    requests.add(method.getName());
                    updater.onStatus(status);
                    return null;
                });
    }
}
