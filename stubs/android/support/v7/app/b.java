// Stand-in for the obfuscated name of the support library's AlertDialog and its Builder (b.a); hands on to the real android.support.v7.app.AlertDialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

public class b extends AlertDialog {

    protected b(Context context) {
        super(context);
    }

    public static class a extends AlertDialog.Builder {

        public a(Context context) {
            super(context);
        }

        /** setTitle */
        public a a(int titleId) {
            setTitle(titleId);
            return this;
        }

        /** setMessage */
        public a b(int messageId) {
            setMessage(messageId);
            return this;
        }

        /** setPositiveButton */
        public a a(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(textId, listener);
            return this;
        }

        /** setAdapter */
        public a a(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            setAdapter(adapter, listener);
            return this;
        }

        /** setView */
        public a b(View view) {
            setView(view);
            return this;
        }

        /** create */
        public AlertDialog b() {
            return create();
        }

        /** show */
        public AlertDialog c() {
            return show();
        }
    }
}
