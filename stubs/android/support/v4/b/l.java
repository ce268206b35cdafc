// Stand-in for the obfuscated name of the support library's DialogFragment; hands every call on to the real android.support.v4.app.DialogFragment.
package android.support.v4.b;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class l extends DialogFragment {

    // The real callbacks call the obfuscated ones, whose defaults call the real library's code.

    @Override
    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return c(savedInstanceState);
    }

    /** onCreateDialog */
    public Dialog c(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /** setArguments */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** getActivity */
    public final c k() {
        return (c) getActivity();
    }

    /** getDialog */
    public final Dialog b() {
        return getDialog();
    }

    /** dismiss */
    public final void a() {
        dismiss();
    }

    /** isAdded */
    public final boolean o() {
        return isAdded();
    }
}
