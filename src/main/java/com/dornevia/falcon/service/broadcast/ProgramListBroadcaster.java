/*
 * Broadcasts a list of program settings under the same "ActionProgramChanged" action that
 * ProgramBroadcaster uses, so receivers of that action may get either payload.
 */
package com.dornevia.falcon.service.broadcast;

import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.service.ProgramSettings;

import java.util.ArrayList;

public class ProgramListBroadcaster extends BroadcasterBase {

    final Intent intent;

    private ArrayList<ProgramSettings> programList;

    public ProgramListBroadcaster(Context context, ArrayList<ProgramSettings> programList) {
        // No device is attached, so getDevice() returns null for this broadcaster.
        super(context, null);
        intent = new Intent("ActionProgramChanged");
        this.programList = programList;
    }

    public void send() {
        intent.putExtra("ExtraProgramList", programList);
        getContext().sendBroadcast(intent);
    }
}
