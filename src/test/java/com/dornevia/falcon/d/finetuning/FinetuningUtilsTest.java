/*
 * Round-trips three bands through FinetuningUtils. Conversion keeps their order, scaleUp turns
 * {-3, 0, 5} into {-6, 0, 10}, scaleDown undoes it, and a null input gives three zeros.
 */
package com.dornevia.falcon.d.finetuning;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FinetuningUtilsTest {

    @Test
    public void bandsKeepLowMidHighOrderAndScaleToDeviceUnitsAndBack() {
        int[] bands = {-3, 0, 5};

        assertArrayEquals(bands, FinetuningUtils.toArray(FinetuningUtils.fromArray(bands)));
        assertArrayEquals(new int[]{-6, 0, 10}, FinetuningUtils.toArray(FinetuningUtils.scaleUp(FinetuningUtils.fromArray(bands))));
        assertArrayEquals(bands, FinetuningUtils.toArray(FinetuningUtils.scaleDown(FinetuningUtils.scaleUp(FinetuningUtils.fromArray(bands)))));
        assertArrayEquals(new int[3], FinetuningUtils.toArray(FinetuningUtils.fromArray(null)));
    }
}
