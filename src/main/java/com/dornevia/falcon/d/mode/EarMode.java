package com.dornevia.falcon.d.mode;

/**
 * Fitting mode of a hearing aid: one of a pair, or a single device. HaDevice parcels the ordinal.
 */
public enum EarMode {
    Binaural,
    Monaural
}
