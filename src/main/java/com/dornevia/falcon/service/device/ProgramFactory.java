/*
 * Turns a ProgramId code into a new DeviceProgram for the four focus ids and eight listed source
 * ids, and returns null for every other id. Each built program uses the id code as both location
 * and program key, with an icon from ProgramType: each focus id uses its matching ProgramType, and
 * the source ids all share ProgramType.DEX.
 */
package com.dornevia.falcon.service.device;

import com.dornevia.falcon.d.program.ProgramId;
import com.dornevia.falcon.d.program.ProgramType;

public class ProgramFactory {

    public static DeviceProgram createProgram(int programId) {
        DeviceProgram program;
        ProgramId pid = ProgramId.fromCode(programId);
        // Callers must handle null, which the default branch returns for every id not listed
        // below.
        switch (pid) {
            case FrontFocus: {
                int locationCode = ProgramId.FrontFocus.getCode();
                int icon = ProgramType.FrontFocus.getCode();
                program = buildProgram(locationCode, icon, false, 4, true);
                break;
            }
            case LeftFocus: {
                int locationCode = ProgramId.LeftFocus.getCode();
                int icon = ProgramType.LeftFocus.getCode();
                program = buildProgram(locationCode, icon, false, 4, true);
                break;
            }
            case RightFocus: {
                int locationCode = ProgramId.RightFocus.getCode();
                int icon = ProgramType.RightFocus.getCode();
                program = buildProgram(locationCode, icon, false, 4, true);
                break;
            }
            case BackFocus: {
                int locationCode = ProgramId.BackFocus.getCode();
                int icon = ProgramType.BackFocus.getCode();
                program = buildProgram(locationCode, icon, false, 4, true);
                break;
            }
            case LineInMusic:
            case MusicMFi:
            case PhoneDex:
            case TVStereo:
            case TVMono:
            case LineInSpeec:
            case Tele:
            // All eight ids share one icon; only location and key differ, both taken from pid.
            case FM: {
                int locationCode = pid.getCode();
                int icon = ProgramType.DEX.getCode();
                program = buildProgram(locationCode, icon, false, 4, true);
                break;
            }
            default: {
                program = null;
                break;
            }
        }
        return program;
    }

    /**
     * Template -1 sets programType to ProgramMode.fromCode(-1); smartSpeakA repeats the icon, so
     * getProgramId returns it, and micOn is stored as 1 or 0. Fields left unset keep the
     * no-argument constructor's values: zero volumes, mute, ppStack and basedOnProgramKey, and
     * finetuning {0, 0, 0}.
     */
    private static DeviceProgram buildProgram(int location, int icon, boolean longKeyProgram, int vcMode, boolean micOn) {
        DeviceProgram program = new DeviceProgram();
        program.setLocation(location);
        program.setIcon(icon);
        program.setProgramKey(location);
        program.setProgramTemplate(-1);
        program.setLongKey(longKeyProgram);
        program.setSmartSpeakA(icon);
        program.setSmartSpeakB(0);
        program.setVcMode(vcMode);
        program.setMicOn(micOn ? 1 : 0);
        return program;
    }
}
