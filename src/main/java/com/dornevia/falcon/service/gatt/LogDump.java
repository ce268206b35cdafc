package com.dornevia.falcon.service.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

/**
 * Log dump characteristic. Reports readiness, write completion and the read offset.
 */
public class LogDump extends Characteristic {

    public static final GattUuid CHARACTERISTIC_TYPE = GattUuid.LOGDUMP_CHARACTERISTIC;
    private static final String TAG = LogDump.class.getSimpleName();

    /**
     * Creates an instance of the {@link LogDump}. The offset is only available
     * while {@link #isReady()} returns true
     * @param characteristic underlying gatt characteristic
     */
    public LogDump(BluetoothGattCharacteristic characteristic) {
        super(characteristic);
    }

    /**
     * Gets is ready.
     *
     * @return the is ready
     */
    public boolean isReady() {
        // Adding 256 maps a negative byte into 128..255, so 0xFF becomes 255; a non-negative byte
        // becomes 256 or more and never matches.
        int byte0 = characteristic.getValue()[0] + 256;
        int byte1 = characteristic.getValue()[1] + 256;
        // Ready when the first two bytes are FF FF or FF F9; needs at least two bytes.
        return (byte0 == 0xff && (byte1 == 0xff || byte1 == 0xf9));
    }
    
    /**
     * Gets is write completed.
     *
     * @return the is write completed
     */
    public boolean isWriteCompleted() {
        int byte0 = characteristic.getValue()[0] + 256;
        int byte1 = characteristic.getValue()[1] + 256;
        Log.d(TAG,"getWriteCompleted() " + byte0 + " " + byte1);
        // FF F6 marks a completed write.
        return byte0 == 0xff && byte1 == 0xf6;
    }

    /**
     * Gets the offset.
     *
     * @return the offset
     */
    public int getOffset() {
        int offset = 0;
        // The offset is read only from a ready, exactly four-byte value; otherwise 0 is returned.
        if (isReady() && characteristic.getValue().length == 4) {
            int byte0 = characteristic.getValue()[0] + 256;
            int byte1 = characteristic.getValue()[1] + 256;
            // Unsigned conversion of byte 2, so 0xFF reads as 255 rather than -1.
            int byte2 = (characteristic.getValue()[2] < 0 ? 256 : 0) + characteristic.getValue()[2];
            int byte3 = (characteristic.getValue()[3] < 0 ? 256 : 0) + characteristic.getValue()[3];
            // Byte 2 counts 1024-unit blocks and byte 3 counts 4-unit steps; bytes 02 10 give
            // 2*1024 + 16*4 = 2112.
            offset = byte2 * 1024 + byte3 * 4;
        }
        return offset;
    }
}
