/*
 * Maps a device's current or program-stored sound-in and mic volumes to one signed offset, to a
 * 0..100 percent, and back to a level pair. offset and positionAt go through Coord, with the
 * reference levels as origin and each level count minus one as maximum. getPercent and
 * percentToOffset scale the positive and negative sides separately, so offset zero is 50 percent.
 */
package com.dornevia.falcon.service.mixer;

import com.dornevia.falcon.service.device.DeviceProgram;
import com.dornevia.falcon.service.device.HaDevice;

public class ProgramPosition {
    int startRow;
    int startColumn;

    int totalRows;
    int firstRow;

    int totalColumns;
    int firstColumn;

    public ProgramPosition() {
    }

    public ProgramPosition(HaDevice haDevice) {
        this.startRow = haDevice.getVolumeSettings().getSoundInVolume();
        this.startColumn = haDevice.getVolumeSettings().getMicVolume();

        this.totalRows = haDevice.getAudioSettings().getSoundInReference();
        this.firstRow = haDevice.getAudioSettings().getMicReference();

        this.totalColumns = haDevice.getAudioSettings().getSoundInLevels();
        this.firstColumn = haDevice.getAudioSettings().getMicLevels();
    }

    public ProgramPosition(HaDevice haDevice, DeviceProgram deviceProgram) {
        this.startRow = deviceProgram.getSoundInVolume();
        this.startColumn = deviceProgram.getMicVolume();

        this.totalRows = haDevice.getAudioSettings().getSoundInReference();
        this.firstRow = haDevice.getAudioSettings().getMicReference();

        this.totalColumns = haDevice.getAudioSettings().getSoundInLevels();
        this.firstColumn = haDevice.getAudioSettings().getMicLevels();
    }

    public int offset() {
        return Coord.computeOffset(this.startRow, this.startColumn, this.totalRows, this.firstRow);
    }

    /**
     * The walk starts from the stored volumes, so the result stays as near to them as the target
     * allows.
     */
    public MixerLevels positionAt(int offset) {
        Coord anOffset = Coord.locate(offset, this.startRow, this.startColumn,
                this.totalColumns - 1, this.firstColumn - 1, this.totalRows, this.firstRow);
        return new MixerLevels(anOffset.row, anOffset.column);
    }

    public int getPercent() {
        double percent;
        double percentOfUpperOffset;
        int offset = this.offset();
        if (offset >= 0) {
            // Largest offset, reached with soundIn at its top level and mic at 0; with 10 levels
            // each and references 5 and 3 it is 9-5+3 = 7, so offset 7 gives 100.
            percentOfUpperOffset = this.totalColumns - 1 - this.totalRows + this.firstRow;
            // scale the upper offset part to [0..+50]; 50 percent is the center between slider extremes
            percent = offset / (percentOfUpperOffset / 50d);
            percent += 50;
        } else {
            // magnitude of the lowest offset value, which maps to 0 percent
            double lowestOffsetValue = this.firstColumn - 1 - this.firstRow + this.totalRows;
            // With the same numbers the lowest offset is -11: -11 gives 0, and -5 gives 6/0.22 =
            // 27.27, rounded to 27.
            percent = (offset + lowestOffsetValue) / (lowestOffsetValue / 50d);
        }
        return (int)Math.round(percent);
    }

    public int percentToOffset(int percent) {
        // again, range of 0..100 percent is meaning range of -50..+50
        int offset = 0;
        if (percent >= 50) {
            // first take the percentage of upper offset part of range
            double percentOfUpperOffset = this.totalColumns - 1 - this.totalRows + this.firstRow;
            offset = (int) Math.round(percentOfUpperOffset / 50d * (percent - 50));
        } else {
            // the same for lower offset
            double percentOfLowerOffset = this.firstColumn - 1 - this.firstRow + this.totalRows;
            // Inverse of getPercent: 27 percent with a lower span of 11 gives round(5.94) - 11 =
            // -5, the offset it came from.
            offset = (int) Math.round(percentOfLowerOffset / 50d * percent) - (int) percentOfLowerOffset;
        }
        return offset;
    }
}
