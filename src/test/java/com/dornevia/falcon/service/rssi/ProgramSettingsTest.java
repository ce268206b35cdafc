/*
 * Checks that the rssi ProgramSettings survives a Parcel round trip with a primary slot set, the
 * secondary slot left null and four sizes set. equals must hold, and the null slot must come back
 * null rather than as an empty slot.
 */
package com.dornevia.falcon.service.rssi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramSettingsTest {

    @Test
    public void parcelRoundTripKeepsSlotsNullSlotsAndSizes() {
        ProgramSettings settings = new ProgramSettings();
        settings.setPrimary(new ProgramSlot(true, 3));
        settings.setOffset(1);
        settings.setLength(2);
        settings.setWidth(3);
        settings.setHeight(4);

        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Rewinds to the start so CREATOR reads what was just written.
        parcel.setDataPosition(0);
        ProgramSettings read = ProgramSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(settings, read);
        assertEquals(new ProgramSlot(true, 3), read.getPrimary());
        assertNull(read.getSecondary());
    }
}
