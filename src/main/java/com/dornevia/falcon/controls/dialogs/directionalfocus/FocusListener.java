/*
 * Callback through which DirectionalFocusLeafs reports each resolved tap, EmptyClick included.
 */
package com.dornevia.falcon.controls.dialogs.directionalfocus;

public interface FocusListener {
    void onFocusChanged(DirectionalFocusLeafs.FocusArea focusArea);
}
