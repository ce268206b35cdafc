package com.dornevia.falcon.controls.dialogs;

import android.support.v4.app.DialogFragment;

/**
 * custom dialog base class, with default behavior
 */
public class BaseDialog extends DialogFragment {

}
