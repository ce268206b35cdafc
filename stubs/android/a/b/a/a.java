// Stand-in for the obfuscated name of data binding's generated callback OnClickListener and its Listener (a_2): routes a click to the binding with its source id.
package android.a.b.a;

import android.view.View;

public final class a implements View.OnClickListener {

    private final a_2 listener;
    private final int sourceId;

    public a(a_2 listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.a(sourceId, view);
    }

    public interface a_2 {
        void a(int sourceId, View callbackArg_0);
    }
}
