/*
 * Debounces volume changes for the left and right device into broadcasts with the action
 * ActionVolumeChanged. add2 pushes an entry onto its side's stack and restarts a 200 ms timer on
 * the main looper. When the timer fires, the newest entry per side is kept and the rest are
 * dropped. If both sides have an entry, one broadcast with side Both carries both volumes under
 * separate extras; otherwise a single-side broadcast carries one volume.
 */
package com.dornevia.falcon.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.logging.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class VolumeEventDispatcher {
    private static final String TAG = VolumeEventDispatcher.class.getSimpleName();
    private final Context context;
    private Handler handler;

    private Map<Side, Stack<VolumeEntry>> stacksBySide = new HashMap<Side, Stack<VolumeEntry>>();
    private Stack<VolumeEntry> leftStack = new Stack<VolumeEntry>();
    private Stack<VolumeEntry> rightStack = new Stack<VolumeEntry>();
    private boolean pending = false;
    /**
     * Runs on the main looper; with both stacks empty it sends nothing.
     */
    private Runnable dispatchTask = new Runnable() {

        @Override public void run() {
            VolumeEntry left = null;
            VolumeEntry right = null;

            //Flush stacks
            if (leftStack.size() > 0) {
                // pop takes the most recently added entry and clear discards the older ones, so
                // only the last value per side in a burst is sent.
                left = leftStack.pop();
                leftStack.clear();
            }

            if (rightStack.size() > 0) {
                right = rightStack.pop();
                rightStack.clear();
            }

            pending = false;

            if (left != null && right != null) {
                Intent intent = new Intent("ActionVolumeChanged");
                intent.putExtra("ExtraDeviceSide", Side.Both.name());
                intent.putExtra("ExtraMainVolumeLeft", left.getVolume());
                intent.putExtra("ExtraMainVolumeRight", right.getVolume());
                context.sendBroadcast(intent);
                Logger.logDebug(TAG, "sent merged volume event");
            } else if (left != null) {
                Intent intent = new Intent("ActionVolumeChanged");
                intent.putExtra("ExtraDeviceSide", Side.Left.name());
                intent.putExtra("ExtraMainVolume", left.getVolume());
                context.sendBroadcast(intent);
                Logger.logDebug(TAG, "sent left volume event | expected side:" + left.getSide().name());
            } else if (right != null) {
                Intent intent = new Intent("ActionVolumeChanged");
                intent.putExtra("ExtraDeviceSide", Side.Right.name());
                intent.putExtra("ExtraMainVolume", right.getVolume());
                context.sendBroadcast(intent);
                Logger.logDebug(TAG, "sent right volume event | expected side:" + right.getSide().name());
            }
        }
    };

    public VolumeEventDispatcher(Context context) {
        this.context = context;
        stacksBySide.put(Side.Left, leftStack);
        stacksBySide.put(Side.Right, rightStack);
        // Posts an initial dispatch, which sends nothing unless entries arrive within 200 ms.
        scheduleDispatch();
    }

    public void add2(VolumeEntry v) {
        Logger.logDebug(TAG, "add(" + v.getSide().name() + ")");
        // Only Left and Right have stacks; an entry with any other side gets null here, and push
        // throws NullPointerException.
        Stack<VolumeEntry> stack = stacksBySide.get(v.getSide());
        stack.push(v);
        scheduleDispatch();
    }

    /**
     * Each call cancels the pending post and reposts it, so adds spaced less than 200 ms apart
     * keep postponing the broadcast. Example: adds at 0, 150 and 300 ms produce one broadcast at
     * 500 ms.
     */
    private void scheduleDispatch() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper() );
        } else {
            handler.removeCallbacks(dispatchTask);
        }
        handler.postDelayed(dispatchTask, 200);
    }


    public static class VolumeEntry {
        private Side side;
        private int volume;

        public Side getSide() {
            return side;
        }

        public void setSide(Side side) {
            this.side = side;
        }

        public int getVolume() {
            return volume;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }
    }
}
