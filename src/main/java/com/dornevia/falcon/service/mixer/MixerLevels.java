package com.dornevia.falcon.service.mixer;

/**
 * Sound-in and microphone levels for one sound mixer position.
 */
public class MixerLevels {

    private final int soundInLevel;
    private final int micLevel;

    public MixerLevels(int soundInLevel, int micLevel) {
        this.soundInLevel = soundInLevel;
        this.micLevel = micLevel;
    }

    public int getSoundInLevel() {
        return soundInLevel;
    }

    public int getMicLevel() {
        return micLevel;
    }
}
