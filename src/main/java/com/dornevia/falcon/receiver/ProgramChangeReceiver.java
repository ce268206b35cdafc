/*
 * Checks each extra group of an "ActionProgramChanged" broadcast independently and in a fixed
 * order: selected program, program list, volume, mute, equalizer, then mixer percentage. So one
 * intent can fire no callbacks or several. Intents with any other action are only logged.
 */
package com.dornevia.falcon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevia.falcon.client.ServiceClient;
import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.ProgramSettings;
import com.dornevia.falcon.service.logging.IntentFormatter;
import com.dornevia.falcon.service.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Unpacks a program-change broadcast into several ProgramListener callbacks. The volume extras are
 * only read when "ExtraMainVolume" is present; the mute, equalizer and mixer extras whenever they
 * are present.
 */
public class ProgramChangeReceiver extends BroadcastReceiver {
  private static final String TAG = ProgramChangeReceiver.class.getSimpleName();

  private final ServiceClient.ProgramListener listener;

  public ProgramChangeReceiver(ServiceClient.ProgramListener listener) {
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Every intent is logged at debug level before its action is examined, including intents that
    // are then ignored.
    Logger.logDebug(TAG, "ProgramChangeReceiver.onReceive() | " + IntentFormatter.describeIntent(intent));
    switch (intent.getAction()) {
      case "ActionProgramChanged":
        if (intent.hasExtra("ExtraProgram")) {
          ProgramSettings program = intent.getParcelableExtra("ExtraProgram");
          listener.onProgramSelected(program);
        }

        if (intent.hasExtra("ExtraProgramList")) {
          ArrayList<ProgramSettings> listOfPrograms = intent.getParcelableArrayListExtra("ExtraProgramList");
          // The list is put in PRIORITY_COMPARATOR order before delivery, the same order that
          // ProgramListHandler delivers.
          Collections.sort(listOfPrograms, ProgramSettings.PRIORITY_COMPARATOR);
          listener.onProgramsReceived(listOfPrograms);
        }

        if (intent.hasExtra(("ExtraMainVolume"))) {
          Side side = null;
          if (intent.hasExtra("ExtraDeviceSide")) {
            side = Side.fromValue(intent.getStringExtra("ExtraDeviceSide"));
          }

          // Missing or unknown side means no volume callback.
          int volume = intent.getIntExtra("ExtraMainVolume", 0);
          // Left and Right use ExtraMainVolume and put -1 in the other slot, for example Right
          // with 7 gives onVolumeChanged(Right, -1, 7). Both ignores ExtraMainVolume and reads
          // ExtraVolumeLeft and ExtraVolumeRight, each defaulting to 0.
          if (side != null) {
            switch (side) {
              case Left:
                listener.onVolumeChanged(side, volume, -1);
                break;
              case Right:
                listener.onVolumeChanged(side, -1, volume);
                break;
              case Both:
                int mainVolumeLeft = intent.getIntExtra("ExtraVolumeLeft", 0);
                int mainVolumeRight = intent.getIntExtra("ExtraVolumeRight", 0);
                listener.onVolumeChanged(side, mainVolumeLeft, mainVolumeRight);
            }
          }
        }

        // Both flags present and equal collapse into one Both call. Otherwise each flag present is
        // reported for its own side, so differing flags give a Left call then a Right call, and a
        // single flag gives only its own side.
        if (intent.hasExtra("ExtraLeftMutedState")
            && intent.hasExtra("ExtraRightMutedState")
            && (intent.getBooleanExtra("ExtraLeftMutedState", false) == intent.getBooleanExtra("ExtraRightMutedState", false))) {
          boolean muted = intent.getBooleanExtra("ExtraLeftMutedState", false);
          listener.onMuteChanged(Side.Both, muted);
        } else {
          if (intent.hasExtra("ExtraLeftMutedState")) {
            boolean mutedLeft = intent.getBooleanExtra("ExtraLeftMutedState", false);
            listener.onMuteChanged(Side.Left, mutedLeft);
          }

          if (intent.hasExtra("ExtraRightMutedState")) {
            boolean mutedRight = intent.getBooleanExtra("ExtraRightMutedState", false);
            listener.onMuteChanged(Side.Right, mutedRight);
          }
        }

        // The array goes to onLeftEqualizerChanged, as in EqValuesReceiver.
        if (intent.hasExtra("ExtraEqValues")) {
          int[] eqValues = intent.getIntArrayExtra("ExtraEqValues");
          if (eqValues != null) {
            listener.onLeftEqualizerChanged(eqValues);
          }
        }

        if (intent.hasExtra("ExtraSoundMixerPercentage")) {
          // -1 acts as the absent marker, so an extra that holds -1 or a non-int value produces no
          // callback.
          int soundMixerPercentage = intent.getIntExtra("ExtraSoundMixerPercentage", -1);
          if (soundMixerPercentage != -1) {
            listener.onProgramIdChanged(soundMixerPercentage);
          }
        }
        break;
    }
  }
}
