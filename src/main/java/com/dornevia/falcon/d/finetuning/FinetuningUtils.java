package com.dornevia.falcon.d.finetuning;

/**
 * Conversions of {@link Finetuning}: to and from {low, mid, high} arrays, and between the app's
 * band steps and the hearing aid's units.
 */
public class FinetuningUtils {

    /** Hearing aid units per app step. */
    private static final int DEVICE_SCALE = 2;

    public static Finetuning fromArray(int[] values) {
        return new Finetuning(values);
    }

    public static int[] toArray(Finetuning finetuning) {
        return new int[]{finetuning.first, finetuning.second, finetuning.third};
    }

    /**
     * App steps to hearing aid units.
     */
    public static Finetuning scaleUp(Finetuning finetuning) {
        Finetuning result = new Finetuning();
        result.first = finetuning.first * DEVICE_SCALE;
        result.second = finetuning.second * DEVICE_SCALE;
        result.third = finetuning.third * DEVICE_SCALE;
        return result;
    }

    /**
     * Hearing aid units to app steps; the inverse of scaleUp.
     */
    public static Finetuning scaleDown(Finetuning finetuning) {
        Finetuning result = new Finetuning();
        result.first = finetuning.first / DEVICE_SCALE;
        result.second = finetuning.second / DEVICE_SCALE;
        result.third = finetuning.third / DEVICE_SCALE;
        return result;
    }

    /**
     * A raw band byte of the hearing aid is a signed value.
     */
    public static int toByte(byte value) {
        return value;
    }
}
