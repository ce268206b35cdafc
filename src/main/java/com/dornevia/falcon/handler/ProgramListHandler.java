/*
 * Handles three program message types for a ProgramListener, reading Parcelables from the message
 * bundle. Type 11 delivers the full program list, type 12 the selected program and type 30 a
 * changed program. The list is sorted by priority before delivery, and its size is sent as an
 * analytics event.
 */
package com.dornevia.falcon.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dornevia.falcon.analytics.FalconEvent;
import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.service.ProgramSettings;

import java.util.Collections;
import java.util.List;

public class ProgramListHandler extends Handler {
  private static final String TAG = ProgramListHandler.class.getSimpleName();

  private final ServiceClient.ProgramListener listener;

  public ProgramListHandler(ServiceClient.ProgramListener listener) {
    this.listener = listener;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);

    final Bundle data = msg.getData();
    if (11 == msg.arg1) {
      List<ProgramSettings> listOfPrograms = data.getParcelableArrayList("ExtraProgramList");
      if (listOfPrograms != null) {
        // The list taken from the bundle is sorted in place, so the listener receives it in
        // PRIORITY_COMPARATOR order.
        Collections.sort(listOfPrograms, ProgramSettings.PRIORITY_COMPARATOR);
        listener.onProgramsReceived(listOfPrograms);
        // The event is tracked only for non-null lists, after the listener returns, with the size
        // sent as text, for example "4".
        FalconEvent.maxNumberPrograms(String.valueOf(listOfPrograms.size())).track();
      }
    } else if (12 == msg.arg1) {
      ProgramSettings program = data.getParcelable("ExtraProgram");
      // A missing parcel reads as null and produces no callback, both here and for type 30.
      if (program != null) {
        listener.onProgramSelected(program);
      }
    }else if (30 == msg.arg1) {
      ProgramSettings program = data.getParcelable("ExtraProgram");
      if (program != null) {
        listener.onProgramChanged(program);
      }
    }

  }
}
