/*
 * TextView subclass holding a device side and two public holders, sideLabel and volumeValue;
 * setSide stores the side and passes its text to sideLabel's a method.
 */
package com.dornevia.falcon.controls.volumecontrol;

import android.a.h;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dornevia.falcon.d.mode.Side;

public class VolumeMeter extends TextView {


    public VolumeMeter(Context context) {
        super(context);

    }

    public VolumeMeter(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VolumeMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public VolumeMeter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * Device side
     */
    private Side side;

    public void setSide(Side side) {
        this.side = side;
        // A null side throws here from toString, after the field has already been assigned.
        sideLabel.a(side.toString());
    }

    /**
     * Both holders are built with the instance from fixed starting values, so they are never null.
     */
    public h<String> sideLabel = new h<>("");
    public h<Integer> volumeValue = new h<>(0);
}
