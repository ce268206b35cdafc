/*
 * Moves a pair of volume levels one unit at a time until the signed difference of their deviations
 * from two reference levels reaches a target. computeOffset measures that difference, and locate
 * walks there from a start pair while keeping both levels in range.
 */
package com.dornevia.falcon.service.mixer;

public class Coord {

    int row;
    int column;

    public Coord(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /**
     * Example: soundIn 6, mic 2, references 5 and 3 give 6-5-(2-3) = 2; raising soundIn or
     * lowering mic each adds exactly one.
     */
    public static int computeOffset(int soundInVol, int micVol, int hStart, int hEnd) {
        return soundInVol - hStart - (micVol - hEnd);
    }

    public static Coord locate(int offset, int soundInVol, int micVol, int soundInMax, int micMax,
                                int hStart, int hEnd) {
        return search(offset, soundInVol, micVol, soundInMax, micMax, hStart, hEnd);
    }

    private static Coord search(int offset, int soundInVol, int micVol, int soundInMax,
            int micMax, int hStart, int hEnd) {
        int anOffset = offset - computeOffset(soundInVol, micVol, hStart, hEnd);
        while (anOffset != 0) {
            if (anOffset > 0) {
                // Both levels sit at the limits that raise the offset, so the walk stops and
                // returns the nearest reachable pair.
                if (soundInVol == soundInMax && micVol == 0) {
                    break;
                }
                // Moves whichever level deviates less so both deviations grow evenly; from 5,3
                // with references 5,3 toward offset 2, mic first drops to 2, then soundIn rises to
                // 6.
                if (soundInVol - hStart < hEnd - micVol) {
                    if (soundInVol == soundInMax) {
                        micVol--;
                    } else {
                        soundInVol++;
                    }
                } else if (micVol == 0) {
                    soundInVol++;
                } else {
                    micVol--;
                }
                anOffset--;
            } else {
                if (micVol == micMax && soundInVol == 0) {
                    break;
                }
                if (hStart - soundInVol > micVol - hEnd) {
                    if (micVol == micMax) {
                        soundInVol--;
                    } else {
                        micVol++;
                    }
                } else if (soundInVol == 0) {
                    micVol++;
                } else {
                    soundInVol--;
                }
                anOffset++;
            }
        }
        return new Coord(soundInVol, micVol);
    }
}
