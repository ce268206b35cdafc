package com.dornevia.falcon.service.gatt;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CharacteristicParsingTest {

    private static BluetoothGattCharacteristic characteristic(GattUuid type, byte... value) {
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(type.getUuid(), 0, 0);
        ch.setValue(value);
        return ch;
    }

    @Test
    public void availableProgramsReadsCountedPairsAndStopsAtTheLastCompletePair() {
        AvailablePrograms programs = new AvailablePrograms(characteristic(
                AvailablePrograms.CHARACTERISTIC_TYPE, (byte) 3, (byte) 1, (byte) 0, (byte) 2, (byte) 1, (byte) 5));

        assertEquals(3, programs.getCount());
        assertEquals(Arrays.asList(1, 2), programs.getIds());
        assertEquals(Arrays.asList(0, 1), programs.getFlags());
    }
}
