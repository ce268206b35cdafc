/*
 * Holds the latest integer set for the left and right sides, each forgotten 300 ms after that
 * side's most recent set. setPending stores the value and restarts that side's reset timer on the
 * main looper; when the timer fires, the side's entry is removed. Lookups go through a device's
 * side, so callers can ask whether a value is still pending or differs from the pending one. clear
 * drops both sides and cancels both timers at once.
 */
package com.dornevia.falcon.service.debounce;

import android.os.Handler;
import android.os.Looper;

import com.dornevia.falcon.d.mode.Side;
import com.dornevia.falcon.service.device.HaDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers the most recently set value per side until a short delay after it was set.
 */
public class LegacySideDebouncer {
    /**
     * Keys are only ever Side.Left or Side.Right, so a device whose side is Both finds no pending
     * value.
     */
    private Map<Side, Integer> pendingValues;
    private Handler leftHandler;
    private Handler rightHandler;
    private Runnable leftReset;
    private Runnable rightReset;
    private final int delayMillis;

    public LegacySideDebouncer() {
        delayMillis = 300;
        pendingValues = new HashMap<Side, Integer>(2);
        leftHandler = new Handler(Looper.getMainLooper());
        rightHandler = new Handler(Looper.getMainLooper());

        // One runnable per side lets removeCallbacks cancel just that side's timer.
        leftReset = new Runnable() {
            @Override
            public void run() {
                clearSide(Side.Left);
            }
        };

        rightReset = new Runnable() {
            @Override
            public void run() {
                clearSide(Side.Right);
            }
        };
    }

    public Integer getPendingValue(HaDevice device) {
        return pendingValues.get(device.getSide());
    }

    public void clear() {
        leftHandler.removeCallbacks(leftReset);
        rightHandler.removeCallbacks(rightReset);
        pendingValues.remove(Side.Left);
        pendingValues.remove(Side.Right);
    }

    public void clearSide(Side side) {
        pendingValues.remove(side);
    }

    /**
     * Cancelling before posting restarts the window: sets at 0 ms and 200 ms keep the value until
     * 500 ms. Both writes the same value and restarts both timers.
     */
    public void setPending(Side side, int volume) {
        switch (side) {
            case Left:
                leftHandler.removeCallbacks(leftReset);
                leftHandler.postDelayed(leftReset, delayMillis);
                pendingValues.put(Side.Left, volume);
                break;
            case Right:
                rightHandler.removeCallbacks(rightReset);
                rightHandler.postDelayed(rightReset, delayMillis);
                pendingValues.put(Side.Right, volume);
                break;
            case Both:
                leftHandler.removeCallbacks(leftReset);
                leftHandler.postDelayed(leftReset, delayMillis);
                rightHandler.removeCallbacks(rightReset);
                rightHandler.postDelayed(rightReset, delayMillis);
                pendingValues.put(Side.Left, volume);
                pendingValues.put(Side.Right, volume);
                break;
        }
    }

    public boolean hasChanged(HaDevice device, int volume) {
        // False when nothing is pending for the side; with Left pending 5, a volume of 7 gives
        // true and 5 gives false.
        return (pendingValues.get(device.getSide()) != null) && (volume != pendingValues.get(device.getSide()));
    }
}
